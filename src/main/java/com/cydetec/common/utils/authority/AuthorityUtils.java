/*
 * Records in the private "config" SharedPreferences whether the permission request has been made,
 * and checks a package name against two fixed names. The stored flag is inverted: it holds true
 * while the first request is still to come, so hasAppliedAuthority negates it, and a missing key
 * or any failure reads as not yet applied.
 */
package com.cydetec.common.utils.authority;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class AuthorityUtils {
    private static final String FIRST_APPLY_KEY = "key_authority_first_apply";

    public static final String PRIREVIO_PACKAGE = "com.cydetec.prirevio";
    public static final String HOMELINK_PACKAGE = "com.homelink.android";

    /**
     * 是否已经请求过权限
     */
    public static boolean hasAppliedAuthority(@NonNull Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
            return !sp.getBoolean(FIRST_APPLY_KEY, true);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 保存是否为首次请求权限
     */
    public static boolean saveAppliedAuthority(@NonNull Context ctx, boolean firstApply) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FIRST_APPLY_KEY, firstApply);
            // commit writes synchronously and reports success; passing false here is what makes
            // hasAppliedAuthority return true afterwards.
            return editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isKnownAppPackage(String pack) {
        if (TextUtils.isEmpty(pack)) {
            return false;
        }
        return PRIREVIO_PACKAGE.equals(pack) || HOMELINK_PACKAGE.equals(pack);
    }

}
