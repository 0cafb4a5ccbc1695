/*
 * Connects a host to the VR SDK through the string keys in BridgeKeys. Calls from the host arrive
 * in onTransact, which sets the debug flag, app id or app secret, or on the init key runs initVr
 * with a Context. initVr registers three anonymous adapters with the SDK: a UrlRouter, an
 * RtcBridge and a PluginInfoProvider. Where an adapter reaches the host, it calls send with a key
 * and its arguments. The static sIsDebug is read by initVr when it runs, so set_debug must come
 * before init for initSdk to receive it; a later set_debug reaches only VrSdkManager.sIsDebug.
 */
package com.calroto.android.vrplugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydetec.common.utils.BuildEnvironment;
import com.cydetec.common.utils.debug.DebugConfig;
import com.cydetec.common.vr.base.PluginInfoProvider;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.VRDigEventBean;
import com.cydetec.common.vr.bridge.ShareEntity;
import com.cydetec.common.vr.json.util.DataParseUtil;
import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.webview.ErrorCallback;
import com.cydetec.common.vr.webview.LoadCallback;
import com.cydetec.common.vr.webview.RtcBridge;
import com.cydetec.common.vr.webview.StatusCallback;
import com.cydetec.common.vr.webview.UrlRouter;

import java.util.List;
import java.util.Map;

@Keep
public class VrServer extends PluginServer {

    private static final String TAG = "RsVrSdk";
    /**
     * Static, so every instance shares it. It is written by set_debug and read once by initVr.
     */
    private static boolean sIsDebug = false;

    @Override
    public void bind(Map<String, Object> clientMap) {
        super.bind(clientMap);
        Log.i(TAG, "bind: server =" + clientMap);
        Log.i(TAG, "bind: sdkPluginVersion =0.1.0.24");
        VrLog.d("bind sdkPluginVersion = %s", "0.1.0.24");
    }

    /**
     * Every key returns null, and unknown keys fall through to the empty default. The set_debug,
     * app id and secret branches call value.toString(), so a null value there throws
     * NullPointerException.
     */
    @Override
    protected Object onTransact(String key, Object value) {
        // the app secret is never written to the log
        Log.i(TAG, "onTransact: key = " + key + " value = "
                + (BridgeKeys.initAppSecretKey.equals(key) ? "***" : value));
        switch (key) {
            case BridgeKeys.setDebugKey:
                // parseBoolean gives true only for "true" in any letter case, so "TRUE" is true
                // while "1" or "yes" is false.
                sIsDebug = Boolean.parseBoolean(value.toString());
                VrSdkManager.sIsDebug = sIsDebug;
                break;
            case BridgeKeys.initKey:
                // A value that is not a Context throws ClassCastException here.
                initVr((Context) value);
                break;
            case BridgeKeys.initAppIdKey:
                VrSdk.setAppId(value.toString());
                break;
            case BridgeKeys.initAppSecretKey:
                // The value sent under the app secret key is stored through setAppKey.
                VrSdk.setAppKey(value.toString());
                break;
            default:
        }
        return null;
    }

    private void initVr(Context value) {
        // Reads "APPID" from the private "rsvrsdk" preferences only to log it, and falls back to
        // "unknown" when the key is absent.
        VrLog.d("initVr " + value.getSharedPreferences("rsvrsdk", Context.MODE_PRIVATE).getString("APPID", "unknown"));

        // The DebugConfig given here always reports false, whatever sIsDebug holds.
        BuildEnvironment.init(value.getApplicationContext(), new DebugConfig() {
            @Override
            public boolean isDebug() {
                return false;
            }
        });
        // initSdk gets the application context rather than the Context passed in, plus the
        // debug flag as it stands at this moment (debug selects the test server).
        VrSdkManager.initSdk(new UrlRouter() {
            @Override
            public String getStaticData() {
                // The three String getters (static data, token, cookie) return "" when send gives
                // null, so the SDK never receives null from them. Otherwise they return the
                // result's toString(), for example an Integer 5 becomes "5".
                Object data = send(BridgeKeys.getStaticDataKey, null);
                VrLog.d("getStaticData data = %s", data);
                return data == null ? "" : data.toString();
            }

            @Override
            public String getUserAgent(WebSettings webSettings) {
                // The WebSettings object is passed through as the single argument, not wrapped in
                // an array.
                Object data = send(BridgeKeys.getUserAgentKey, webSettings);
                VrLog.d("getUserAgent data = %s", data);
                return data == null ? "" : data.toString();
            }

            @Override
            public void doShare(Context mContext, ShareEntity entity) {
                // The entity is turned into JSON before sending, so the host gets a String and not
                // a ShareEntity.
                String share = DataParseUtil.toJson(entity);
                // Methods with two arguments pack them into an Object[] in parameter order, here
                // the context and then the JSON.
                Object data = send(BridgeKeys.doShareKey, new Object[]{mContext, share});
                VrLog.d("getUserAgent data = %s share = %s", data, share);
            }

            @Override
            public void doActionUrl(Context mContext, String actionUrl) {
                Object data = send(BridgeKeys.doActionUrlKey, new Object[]{mContext, actionUrl});
                VrLog.d("doActionUrl data = %s url = %s", data, actionUrl);
            }

            @Override
            public void startWebView(Context mContext, String url) {
                Object data = send(BridgeKeys.startWebViewKey, new Object[]{mContext, url});
                VrLog.d("startWebView data = %s url = %s", data, url);
            }

            @Override
            public void initSensors(WebView mWebView) {
                Object data = send(BridgeKeys.initSensorsKey, mWebView);
                VrLog.d("initSensors data = %s", data);
            }

            @Override
            public String getToken() {
                Object data = send(BridgeKeys.getTokenKey, null);
                // The log shows only whether a token came back, with "***" in place of its value.
                VrLog.d("getToken data = %s", data == null ? null : "***");
                return data == null ? "" : data.toString();
            }

            @Override
            public String getCookie() {
                Object data = send(BridgeKeys.getCookieKey, null);
                VrLog.d("getCookie data = %s", data == null ? null : "***");
                return data == null ? "" : data.toString();
            }

            @Override
            public void digEvent(VRDigEventBean mBean) {
                // Like doShare, the event bean is sent as a JSON string. It is passed as the
                // single value, not in an array.
                String dig = DataParseUtil.toJson(mBean);
                Object data = send(BridgeKeys.digEventKey, dig);
                VrLog.d("onDigEvent data = %s dig = %s", data, dig);
            }
        }, value.getApplicationContext(), sIsDebug);

        // Of these callbacks only requestLogin reaches the host. The others do nothing, and
        // rtcMakeErrorMsg answers null.
        VrSdkManager.setRtcBridge(new RtcBridge() {
            @Override
            public void rtcResume() {
            }

            @Override
            public void rtcPause() {

            }

            @Override
            public void rtcOnDestroy() {

            }

            @Override
            public void openContent(Activity activity, String decorate_id, String content_id) {
            }

            @Override
            public void openUrl(Activity activity, String url, String decorate_id, String ucode, String token, boolean isBeforePay) {
            }

            @Override
            public void openUrlWithTicket(Activity activity, String url, String decorate_id, String ucode, String ticket, boolean isBeforePay) {
            }

            @Override
            public void createRtcRoom(int version, String uid, int rid, String token, ErrorCallback callback) {
            }

            @Override
            public void joinRtcRoom(int version, String uid, int rid, String token, ErrorCallback callback) {
            }

            @Override
            public void setType(int type) {
            }

            @Override
            public void requestLogin(Activity activity, String id, int requestCode) {
                // The order is activity, id, request code. The int code is boxed to Integer.
                Object data = send(BridgeKeys.requestLoginKey, new Object[]{activity, id, requestCode});
                VrLog.d("requestLogin activity = %s data = %s " +
                        "url = %s requestCode = %s", activity, data, id, requestCode);
            }

            @Override
            public void setUserVoiceVolume(Activity activity, int intervalMs, LoadCallback callback) {
            }

            @Override
            public String rtcMakeErrorMsg(int code) {
                return null;
            }

            @Override
            public void registerStatusCallbacks(ArrayMap<String, StatusCallback> callbacks) {
            }

            @Override
            public void unregisterStatusCallbacks(ArrayMap<String, StatusCallback> callbacks) {
            }

            @Override
            public void getMicState(ErrorCallback callback) {
            }

            @Override
            public void quitRoom(ErrorCallback callback) {
            }

            @Override
            public void setGlobalCallback(Context context, ErrorCallback callback) {
            }

            @Override
            public void setIdList(List<String> decorate_ids) {
            }

            @Override
            public void enableMic(boolean isMute, ErrorCallback callback) {
            }
        });

        // Of the three adapters, only this one is set through VrSdk and not VrSdkManager.
        VrSdk.setSdkListener(new PluginInfoProvider() {

            @Override
            public String getPluginId() {
                // Sends an empty array where the no-argument getters above send null, so the host
                // sees a non-null value for this key.
                Object data = send(BridgeKeys.extDataKey, new Object[0]);
                return data == null ? "" : data.toString();
            }
        });

    }

}
