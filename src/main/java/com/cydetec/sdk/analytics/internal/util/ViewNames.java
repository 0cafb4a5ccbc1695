/*
 * Produces a readable name for a View for analytics. It tries, in order, the content description,
 * then the class simple name with the TextView text, then the resource entry name of the view id,
 * and falls back to the bare simple name.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.content.res.Resources;
import android.support.annotation.AnyRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 视图名称辅助工具
 */
public class ViewNames {
    /**
     * 获取视图的名称描述
     * 典型格式： SimpleName[TextContent]
     *
     * @param view View
     * @return String
     */
    public static String describeView(@Nullable View view) {
        if (view == null) {
            return null;
        }

        CharSequence contentDescription = view.getContentDescription();
        if (!TextUtils.isEmpty(contentDescription)) {
            return contentDescription.toString();
        }

        String name = view.getClass().getSimpleName();
        // Example: a Button showing "OK" yields "Button[OK]", since Button is a TextView; a
        // TextView with empty text falls through to the id lookup.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                name = name + "[" + text + "]";
                return name;
            }
        }

        Resources res = view.getResources();
        int id = view.getId();
        if (id != View.NO_ID && isValidResId(id) && res != null) {
            try {
                return res.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    // 高 8 位为包 ID，非 0 才是资源 ID
    private static boolean isValidResId(@AnyRes int id) {
        // The unsigned shift keeps the top 8 bits: 0x7f0a0012 gives 0x7f and passes, while a small
        // id such as 5 gives 0 and is skipped before getResourceEntryName is called.
        return ((id >>> 24)) != 0;
    }

    private ViewNames() {
        throw new AssertionError("No instance");
    }
}
