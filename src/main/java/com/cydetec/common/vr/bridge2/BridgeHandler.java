/*
 * Declares the host-facing contract for a web-page bridge: activity lifecycle hooks, action URL
 * dispatch with a callback that can request permissions, activity and permission results, and
 * shared constants.
 */
package com.cydetec.common.vr.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.webkit.WebView;

public interface BridgeHandler {

    /**
     * Request code for the audio recording permission; DefaultVrExplainer passes it to
     * requestPermission and matches it in onRequestPermissionsResult.
     */
    int REQUEST_RECORD_AUDIO = 0x66;

    // 异常
    int STATUS_ERROR = 0;

    // 正常
    int STATUS_OK = 1;
    // 未知
    int STATUS_UNKNOWN = -1;

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void release(Activity context);

    boolean doRtcActionUrl(Activity context, WebView webview, String url, String callback, RtcBridge.ActionCallback actionCallback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults, boolean flag);

    void onDestroyView();

    interface PermissionCallback {

        void onPermissionResult(String[] permission, int requestCode);
    }
}
