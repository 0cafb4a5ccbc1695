/*
 * Serves general-purpose requests from a WebView page, choosing the action by URL path. It reports
 * device values (memory, status bar height, orientation and stream volumes), forwards error data
 * to ErrorReporter, runs a single permission request and relays the host's lifecycle events. Every
 * answer goes back by loading a javascript: URL that calls the page's function with one quoted
 * string argument. doRtcActionUrl must run first, because it stores the WebView, the action
 * callback and the function names that the lifecycle methods and onRequestPermissionsResult use
 * later. Request code 99 ties a permission request to its result.
 */
package com.cydetec.common.vr.bridge.explain;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.bridge2.BridgeHandler;
import com.cydetec.common.vr.bridge2.RtcBridge;
import com.cydetec.common.vr.util.AudioUtils;
import com.cydetec.common.vr.util.DisplayUtil;
import com.cydetec.common.vr.util.ErrorReporter;
import com.cydetec.common.vr.util.MemoryUtil;
import com.cydetec.common.vr.util.ScreenUtil;
import com.cydetec.common.vr.util.StatusBarUtils;

/**
 * 常用js交互
 */
public class VrCommonBridge implements BridgeHandler {
    public static final String TAG="VrCommonWithCallback";
    //权限回调接口
    private RtcBridge.ActionCallback permissionCallback;
    //当前交互的webview
    private WebView webView;
    /**
     * Function name of the most recent action; every doRtcActionUrl call overwrites it.
     */
    private String jsCallback;
    /**
     * Title and description for the rationale dialog, taken from the title and des query values of
     * /requestPermission, or empty when those values are absent.
     */
    private String permissionTitle;
    private String permissionDesc;


    //生命周期回调
    private String stateCallback;
    /**
     * Callback of the last /requestPermission call. It is kept apart from jsCallback so that a
     * later action cannot redirect the permission answer.
     */
    private String pendingCallback;

    @Override
    public void onStart() {
        sendState("onStart");
    }

    @Override
    public void onStop() {
        sendState("onStop");
    }

    @Override
    public void onPause() {
        sendState("onPause");
    }

    @Override
    public void onResume() {
        sendState("onResume");
    }

    @Override
    public void onDestroyView() {
        sendState("onDestroyView");
    }

    @Override
    public void release(Activity activity) {
        sendState("onDestory");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sendState("onActivityResult");
    }

    /**
     * Calls the function registered through /webViewState with the event name. For example,
     * stateCallback onState and str onPause load javascript:onState('onPause'). Events are dropped
     * before that registration or while there is no WebView.
     */
    private void sendState(String str){
        if (webView!=null && !TextUtils.isEmpty(stateCallback)){
            webView.loadUrl("javascript:" + stateCallback + "('" +str + "')");
        }
    }

    @Override
    public boolean doRtcActionUrl(Activity activity, final WebView webView, String url, final String callback, RtcBridge.ActionCallback permissionCallback) {

        // Both checks return false before any field is touched, so a rejected call keeps the
        // WebView and callbacks from the previous call.
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        if (activity == null) {
            return false;
        }

        // These fields are replaced before the path is examined, so even an unhandled path changes
        // where later lifecycle and permission replies go.
        jsCallback = callback;
        this.webView=webView;
        this.permissionCallback=permissionCallback;
        if (TextUtils.equals( "/requestPermission",uri.getPath())) {
            pendingCallback = callback;
            String permissionType=uri.getQueryParameter("permission");
            // The permission query value is substituted into the cl_android_permission string
            // resource to build the permission name. Code 99 is the value that
            // onRequestPermissionsResult matches.
            permissionCallback.requestPermission(new String[]{DisplayUtil.format(activity.getString(AppResources.StringRes.cl_android_permission), new Object[]{permissionType}).toString()}, 99);
            // Title and description are only stored here. They are shown later if the result is a
            // denial with rationale.
            permissionDesc=uri.getQueryParameter("des");
            if (permissionDesc==null){
                permissionDesc="";
            }
            permissionTitle=uri.getQueryParameter("title");
            if (permissionTitle==null){
                permissionTitle="";
            }
            return true;
        } else if (TextUtils.equals( "/webViewState",uri.getPath())) {
            // Registers the page's function for lifecycle events; nothing is answered now.
            stateCallback=jsCallback;
            return true;
        }else if (TextUtils.equals("/memoryTotal",uri.getPath())){
            //总内存
            if (webView!=null){
                // Each query answer wraps the value in single quotes, so the page always receives
                // a string, for example '1' or '0' from /isPortrait.
                webView.loadUrl("javascript:" + jsCallback + "('" + MemoryUtil.getTotalMemory(activity) + "')");
            }
        }else if (TextUtils.equals( "/memoryNow",uri.getPath())){
            //可用内存
            if (webView!=null){
                webView.loadUrl("javascript:" + jsCallback + "('" + MemoryUtil.getAvailableMemory(activity) + "')");
            }
        }else if (TextUtils.equals( "/statusBarHeight",uri.getPath())){
            //状态栏高度
            if (webView!=null){
                webView.loadUrl("javascript:" + jsCallback + "('" + StatusBarUtils.getStatusBarHeight(activity)+ "')");
            }
        }else if (TextUtils.equals("/isPortrait", uri.getPath())) {
            //横竖屏
            if (webView!=null){
                webView.loadUrl("javascript:" + jsCallback + "('" + (ScreenUtil.isPortrait(activity) ? 1 : 0) + "')");
            }
        }else   if (TextUtils.equals("/getVoiceMaxVolume", uri.getPath())) {
            if (webView != null) {
                // The volume paths pass a fixed first argument to AudioUtils: 0 for Voice, 1 for
                // System, 2 for Ring, 3 for Music and 4 for Alarm, each with a maximum and a
                // current variant.
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getMaxVolume(0,activity) + "')");
            }
        } else  if (TextUtils.equals("/getVoiceVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getCurrentVolume(0,activity) + "')");
            }
        } else  if (TextUtils.equals("/getSystemMaxVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getMaxVolume(1,activity) + "')");
            }
        } else  if (TextUtils.equals("/getSystemVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getCurrentVolume(1,activity) + "')");
            }
        }else  if (TextUtils.equals("/getRingMaxVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getMaxVolume(2,activity) + "')");
            }
        }else  if (TextUtils.equals("/getRingVolume" , uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getCurrentVolume(2,activity) + "')");
            }
        } else  if (TextUtils.equals("/getMusicMaxVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getMaxVolume(3,activity) + "')");
            }
        } else  if (TextUtils.equals("/getMusicVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getCurrentVolume(3,activity) + "')");
            }
        }else if (TextUtils.equals("/getAlarmMaxVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getMaxVolume(4,activity) + "')");
            }
        } else if (TextUtils.equals("/getAlarmVolume", uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + jsCallback + "('" + AudioUtils.getCurrentVolume(4,activity) + "')");
            }
        } else  if (TextUtils.equals("/uploadDataToNative", uri.getPath())) {
            // A missing or empty msg or info is replaced by an empty string before reporting.
            String msg=uri.getQueryParameter("msg");
            if (TextUtils.isEmpty(msg)){
                msg="";
            }
            String info=uri.getQueryParameter("info");
            if (TextUtils.isEmpty(info)){
                info="";
            }
            // The report always uses the same two fixed labels, whatever page sent it.
            ErrorReporter.report("onRenderOutOfMemory","VrWebviewActivity",msg,info);


            // The '1' acknowledgement is sent only when a callback name was given.
            if (webView != null && !TextUtils.isEmpty(jsCallback)) {
                webView.loadUrl("javascript:" + jsCallback + "('1')");
            }
        } else {
            // Returning false marks the path as not handled by this bridge.
            return false;
        }
        // Matched query paths report true even when there was no WebView to answer.
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults, boolean shouldShowRequestPermissionRationale) {
        // Only results for the request made by /requestPermission are handled; other codes are
        // ignored.
        if (requestCode == 99) {
            // Only the first entry is checked, because one permission is requested. An empty
            // result array counts as a denial.
            if (grantResults != null  && (grantResults.length == 0  || (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_DENIED))) {

                if (shouldShowRequestPermissionRationale){
                    // With rationale, the stored title and description are shown first, and '0' is
                    // sent whatever state the dialog reports.
                    permissionCallback.requestAction(permissionTitle,permissionDesc,new RtcBridge.StateCallback() {
                        @Override
                        public void onStateChanged(int state) {
                            if (webView!=null){
                                webView.loadUrl("javascript:" + pendingCallback + "('0"+"')");
                            }
                        }
                    });
                }else{
                    if (webView != null) {
                        webView.loadUrl("javascript:" + pendingCallback + "('0"+"')");
                    }
                }

            } else if (grantResults != null && grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (webView != null) {
                    webView.loadUrl("javascript:" + pendingCallback + "('1')");
                }
            } else {
                // Any other outcome, including a null result array, answers '0'.
                if (webView!=null){
                    webView.loadUrl("javascript:" + pendingCallback + "('0"+"')");
                }
            }
        }
    }
}
