/*
 * Drives a simple recording flow from a WebView page through a VRApi2 session, choosing the
 * command by URL host: startRecord, stopRecord or cancelRecord. On Android 6.0 and later,
 * startRecord only requests RECORD_AUDIO with code 101 and stores the callback, maximum length and
 * WebView; onRequestPermissionsResult then starts the recording. On older versions recording
 * starts at once. The page is answered through javascript: calls with '0' for success, an error
 * code on failure, or '1' when permission is refused. setSession must supply the session; without
 * it, every call on the session is skipped.
 */
package com.cydetec.common.vr.bridge.explain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.cydetec.common.vr.api.VRApi2;
import com.cydetec.common.vr.api.impl.BaseResultCallback;
import com.cydetec.common.vr.bridge2.RtcBridge;
import com.cydetec.common.vr.bridge2.WebBridge;

/**
 * 讲解录音相关的js交互
 */
public class VrSimpleExplainBridge implements WebBridge {
    //录音管理类
    private VRApi2 recordManager;
    //权限回调接口
    private RtcBridge.ActionCallback permissionCallback;
    //录音的webview
    private WebView webView;
    private String jsCallback;
    /**
     * Maximum recording length from the startRecord query, kept for the deferred start after the
     * permission result.
     */
    private int maxSeconds;

    private static final String TAG = "VrSimpleExplain";

    @Override
    public void setSession(VRApi2 recordManager) {
        this.recordManager = recordManager;
    }

    @Override
    public void onDestroyView() {
        // Leaving the view calls resume on the session, while cancelRecord calls pause.
        if (recordManager != null) {
            recordManager.resume();
        }
    }

    @Override
    public boolean doRtcActionUrl(final Activity activity, final WebView webView, String url, final String callback, RtcBridge.ActionCallback permissionCallback) {
        Uri uri = Uri.parse(url);
        this.permissionCallback = permissionCallback;
        if (uri == null) {
            return false;
        }

        // The command is read from the host, as in startRecord?maxSeconds=60.
        if (TextUtils.equals("startRecord", uri.getHost())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionCallback.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                this.jsCallback = callback;
                // The answer arrives in onRequestPermissionsResult under code 101. A missing or
                // non-numeric maxSeconds makes Integer.valueOf throw NumberFormatException.
                maxSeconds=Integer.valueOf(uri.getQueryParameter("maxSeconds"));
                this.webView=webView;
                return true;
            }
            // Below Android 6.0 recording is registered right away and '0' is sent immediately
            // after. The final result comes later through recordCallback.
            if (recordManager != null) {
                this.jsCallback = callback;
                recordManager.attachContext(activity.getApplicationContext());
                recordManager.registerRoomCallback(Integer.valueOf(uri.getQueryParameter("maxSeconds")), recordCallback(webView));

                //回调录音状态
                webView.loadUrl("javascript:" + callback + "('0')");
            }
            return true;
        } else if (TextUtils.equals("stopRecord", uri.getHost())) {
            if (recordManager != null) {
                // The uploadURL goes to requestToken. Success answers '0' and errors answer the
                // error code, both posted to the WebView's thread, while onResult sends nothing.
                recordManager.requestToken(uri.getQueryParameter("uploadURL"), new BaseResultCallback() {
                    @Override
                    public void onSuccess() {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                //回调录音成功
                                webView.loadUrl("javascript:" + callback + "('0')");
                            }
                        });
                    }

                    @Override
                    public void onError(final int errorCode) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                //回调录音失败
                                webView.loadUrl("javascript:" + callback + "('" + errorCode + "')");
                            }
                        });
                    }

                    @Override
                    public void onResult(int code, String msg) {
                        // 无实现
                    }
                });
            }
            return true;
        } else if (TextUtils.equals("cancelRecord", uri.getHost())) {
            if (recordManager != null) {
                // cancelRecord pauses the session and does not answer the page.
                recordManager.pause();
            }
            return true;
        }
        // Any other host is left unhandled.
        return false;
    }

    /**
     * 录音结果回调给页面（主线程）
     */
    private VRApi2.RoomCallback recordCallback(final WebView webView) {
        // jsCallback is read when the result arrives, so the answer goes to whichever callback the
        // latest startRecord stored.
        return new VRApi2.RoomCallback() {
            @Override
            public void onSuccess() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        //回调录音成功
                        webView.loadUrl("javascript:" + jsCallback + "('0')");
                    }
                });
            }

            @Override
            public void onError(final int errorCode) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        //回调录音失败
                        webView.loadUrl("javascript:" + jsCallback + "('" + errorCode + "')");
                    }
                });
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean shouldShowRequestPermissionRationale) {
        if (requestCode == 101) {
            // An empty result array shows the recording-permission dialog and still starts
            // recording, with callbacks that answer the same way recordCallback does.
            if (grantResults != null && grantResults.length == 0) {
                permissionCallback.requestAction("录音未授权", "为保证您的应用能正常使用录音功能，请前往设置—应用—权限管理中开启录音权限", null);
                if (recordManager != null && webView!=null) {
                    //请求录音功能
                    recordManager.attachContext(webView.getContext().getApplicationContext());
                    recordManager.registerRoomCallback(maxSeconds, new VRApi2.RoomCallback() {
                        @Override
                        public void onSuccess() {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //回调录音成功
                                    webView.loadUrl("javascript:" + jsCallback + "('0')");
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //回调录音失败
                                    webView.loadUrl("javascript:" + jsCallback + "('" + errorCode + "')");
                                }
                            });
                        }
                    });
                }
            } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When permission is granted, recording starts with the maxSeconds and WebView
                // stored by startRecord.
                if (recordManager != null && webView!=null) {
                    //请求录音功能，结果由录音回调给页面
                    recordManager.attachContext(webView.getContext().getApplicationContext());
                    recordManager.registerRoomCallback(maxSeconds, recordCallback(webView));
                }
            } else {
                //回调录音失败
                if (webView!=null) {
                    // Any other outcome, such as a denial, answers '1' without starting.
                    webView.loadUrl("javascript:" + jsCallback + "('1')");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(WebView webView, int keyCode, KeyEvent event) {
        // Key events are never consumed.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void release(Activity activity) {

    }
}
