/*
 * Checks, requests and reports the draw-over-other-apps permission for an activity: the check
 * toasts and returns false when it is missing, the request opens the system settings page for this
 * package with request code 0, and onActivityResult turns the return into onSuccess or onFail.
 */
package com.cydetec.common.vr.floatview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 浮窗权限
 */
class OverlayPermission {
    /**
     * 检查权限
     */
    public static boolean checkOverlayPermission(Activity activity){
        // Below API 23 no check is made and the method returns true.
        if(Build.VERSION.SDK_INT>=23){
            if(!Settings.canDrawOverlays(activity)){
                Toast.makeText(activity,"当前无权限，请授权",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /// 授权结果回调
    public interface PermissionCallback {
        void onFail();
        void onSuccess();
    }

    /**
     * 请求权限
     */
    static void requestOverlayPermission(Activity activity){
        /// 简单的activity跳转，requestCode为0
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:"+activity.getPackageName()));
        // No NEW_TASK flag: with it the result came back at once as cancelled, before the user
        // could grant. Request code 0 must match the check in onActivityResult.
        activity.startActivityForResult(intent,0);
    }

    /**
     * 处理授权结果
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode,  Intent data, PermissionCallback callback) {
        // Other request codes are ignored. The outcome comes from asking canDrawOverlays again,
        // not from resultCode or data; below API 23 it is always success, and a null callback is
        // skipped.
        if(requestCode==0){
            if(Build.VERSION.SDK_INT>=23 && !Settings.canDrawOverlays(activity)){
                Toast.makeText(activity.getApplicationContext(),"授权失败",Toast.LENGTH_SHORT).show();
                if (callback != null) callback.onFail();
            }else{
                Toast.makeText(activity.getApplicationContext(),"授权成功",Toast.LENGTH_SHORT).show();
                if (callback != null) callback.onSuccess();
            }
        }
    }
}
