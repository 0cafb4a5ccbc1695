/*
 * Turns action URLs sent by a WebView page into calls on a VRApi2 session, and reports each result
 * back by running a named JavaScript function with a JSON string. doRtcActionUrl checks the scheme
 * and dispatches on the URL path to one handler. Each handler forwards the session's asynchronous
 * reply through callJs. houseId and typeId are shared state: the prepare actions set them, and
 * several other actions first check them through isSessionReady and reply state 0 if either is
 * empty. onStart, onStop, onKeyDown and onRequestPermissionsResult do nothing until
 * setVRMediaGlobalCallback has stored a JsCallback.
 */
package com.cydetec.common.vr.bridge.explain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.cydetec.common.vr.api.VRApi2;
import com.cydetec.common.vr.api.impl.BaseResultCallback;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bridge2.RtcBridge;
import com.cydetec.common.vr.bridge2.WebBridge;
import com.cydetec.common.vr.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultVrExplainer implements WebBridge {

    private static final String TAG = "DefaultVrExplaina";
    /**
     * Shared target ids. prepareAudioRecord sets them, and so does preparePublishAudioRecord on a
     * state-1 reply. While either is empty, isSessionReady rejects the actions that use them.
     */
    private String typeId;
    private String houseId;
    private VRApi2 session;
    private TelephonyManager telephonyManager;
    /**
     * Page-wide JS callback created by setVRMediaGlobalCallback. While it is null, onStart,
     * onStop, onKeyDown and onRequestPermissionsResult skip their work.
     */
    private JsCallback callback;
    /**
     * Last value parsed by queryInterruptState, or -1 when unknown or unparsable. Apart from that
     * it is only written to logs.
     */
    private int state = -1;
    /**
     * JS callback name that startAudioRecord saves while the permission request is pending;
     * onRequestPermissionsResult reads it later. A second startAudioRecord overwrites it.
     */
    private String pendingCallbackName;

    /**
     * Posts to the WebView's own thread and calls jsCallbackName with the escaped argument as one
     * single-quoted string. Does nothing when the name is empty or the view is null, so a caller
     * can pass a null view to suppress the reply.
     */
    private void callJs(final WebView webview, final String jsCallbackName, final String argument) {
        if (TextUtils.isEmpty(jsCallbackName) || webview == null) {
            return;
        }
        webview.post(new Runnable() {
            @Override
            public void run() {
                String action = "javascript:" + jsCallbackName + "('" + escapeJsString(argument) + "')";
                if (VrSdk.isDebug()) {
                    Log.i(TAG, "calljs:" + action);
                }
                webview.loadUrl(action);
            }
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == ',' || c == ':' || c == '.' || c == '_' || c == '-'
                    || c == '{' || c == '}' || c == '[' || c == ']') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private String buildMd5Result(int state, String md5) {
        return buildJsonResult(state, md5, "md5");
    }

    private String buildValueResult(int state, String value) {
        return buildJsonResult(state, value, "value");
    }

    /**
     * Builds {"state":N,"<jsonName>":value}; for example, state 1 with an empty value under
     * "value" gives {"state":1,"value":""}. If JSONObject throws, a query-style string is returned
     * instead.
     */
    private String buildJsonResult(int state, String value, String jsonName) {
        JSONObject result = new JSONObject();
        try {
            result.put("state", state);
            result.put(jsonName, value);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "state=" + state + "&value=" + value;
        }
    }

    /**
     * Serialises the wave list as a JSON int array; for example, state 1 and [3, 5, 7] give
     * {"state":1,"value":[3,5,7]}.
     */
    private String buildListResult(int state, List<Integer> values) {
        JSONObject result = new JSONObject();
        try {
            result.put("state", state);
            JSONArray valueArray = new JSONArray();
            for (Integer value : values) {
                valueArray.put(value.intValue());
            }
            result.put("value", valueArray);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "state=" + state + "&value=";
        }
    }

    @Override
    public void setSession(VRApi2 session) {
        this.session = session;
    }

    /**
     * Consumes the back key only to step back in the WebView's history, and only once a global
     * callback is registered. Otherwise it returns false so the host handles the key.
     */
    @Override
    public boolean onKeyDown(WebView v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && callback != null) {
            if (v.canGoBack()) {
                v.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Re-reads the interrupt state when the host starts, but only after setVRMediaGlobalCallback
     * has run.
     */
    @Override
    public void onStart() {
        if (callback != null) {
            queryInterruptState();
        }
        if (VrSdk.isDebug()) {
            Log.i(TAG, "onStart:" + state);
        }
    }

    @Override
    public void onStop() {
        if (VrSdk.isDebug()) {
            Log.i(TAG, "onStop:" + state);
        }
        if (callback != null) {
            releaseAudio();
        }
    }

    @Override
    public void onPause() {
        if (VrSdk.isDebug()) {
            Log.i(TAG, "onpause:" + state);
        }
    }

    /**
     * Makes the same session calls as pauseAudioPlay and pauseAudioRecord, cancelErrorCallback
     * then clearErrorCallback, but with empty callbacks, so no reply reaches the page.
     */
    private void releaseAudio() {
        if (session != null) {
            session.cancelErrorCallback(new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {

                }
            });
            session.clearErrorCallback(new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        if (VrSdk.isDebug()) {
            Log.i(TAG, "onResume:" + state);
        }
    }

    /**
     * When both ids are set, it calls unsubscribeRoom, stores the reply text parsed as an int in
     * state, and pushes that value to the global callback with the action interruptEnd. With an id
     * missing, it only resets state to -1.
     */
    private void queryInterruptState() {
        // The null view turns isSessionReady's failure reply into a no-op in callJs, so this check
        // sends nothing to the page.
        if (!isSessionReady(null, "") && session != null) {
            session.unsubscribeRoom(houseId, typeId, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String msg) {
                    // Example: reply "2" sets state to 2, while an empty or non-numeric reply such
                    // as "x" sets -1, before the global callback fires.
                    if (TextUtils.isEmpty(msg)) {
                        DefaultVrExplainer.this.state = -1;
                    } else {
                        try {
                            DefaultVrExplainer.this.state = Integer.parseInt(msg);
                        } catch (Exception e) {
                            DefaultVrExplainer.this.state = -1;
                        }
                    }
                    if (callback != null) {
                        callback.onErrorMessage(DefaultVrExplainer.this.state, "interruptEnd");
                    }
                }
            });
        } else {
            this.state = -1;
            return;
        }
    }

    /**
     * Passes null to the session's releaseCallback; the ids, the global callback and the pending
     * name are left as they are.
     */
    @Override
    public void release(Activity activity) {
        if (session != null) {
            session.releaseCallback(null);
        }
    }

    @Override
    public boolean doRtcActionUrl(Activity context, final WebView webview, String actionUrl, String callbackName, RtcBridge.ActionCallback bridgeCallback) {
        if (VrSdk.isDebug()) {
            Log.i(TAG, "doRtcActionUrl:" + actionUrl + ";callback:" + callbackName);
        }
        final String callbackFinalName = callbackName;
        Uri uri = Uri.parse(actionUrl);
        if (uri == null) {
            return true;
        }

        // A missing scheme becomes empty so startsWith cannot fail. Matching is by prefix, so any
        // scheme beginning with either word is accepted, as is any scheme VrSdk.isSchemeMatched
        // approves.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        if (scheme.startsWith("cydetec") || scheme.startsWith("prirevio") || VrSdk.isSchemeMatched(uri)) {
            // Paths must match exactly, including the leading slash. An unknown path falls through
            // with no reply to the page.
            if (TextUtils.equals("/setVRMediaGlobalCallback", uri.getPath())) {
                handleSetCallback(webview, callbackFinalName);
            } else if (TextUtils.equals("/startAudioRecord", uri.getPath())) {
                if (handleStartRecord(webview, callbackFinalName, bridgeCallback)) {
                    return true;
                }
            } else if (TextUtils.equals("/pauseAudioRecord", uri.getPath())) {
                handlePauseRecord(webview, callbackFinalName);
            } else if (TextUtils.equals("/startAudioPlay", uri.getPath())) {
                if (handleStartPlay(webview, callbackFinalName, uri)) {
                    return true;
                }
            } else if (TextUtils.equals("/pauseAudioPlay", uri.getPath())) {
                handlePausePlay(webview, callbackFinalName);
            } else if (TextUtils.equals("/cutAudioRecord", uri.getPath())) {
                if (handleCut(webview, callbackFinalName, uri)) {
                    return true;
                }
            } else if (TextUtils.equals("/getWave", uri.getPath())) {
                if (handleGetWave(webview, callbackFinalName)) {
                    return true;
                }
            } else if (TextUtils.equals("/getAudioDuration", uri.getPath())) {
                if (handleGetDuration(webview, callbackFinalName)) {
                    return true;
                }
            } else if (TextUtils.equals("/delAudioRecord", uri.getPath())) {
                handleDelete(webview, callbackFinalName, uri);
            } else if (TextUtils.equals("/prepareAudioRecord", uri.getPath())) {
                handlePrepare(webview, callbackFinalName, uri);
            } else if (TextUtils.equals("/publishAudioRecord", uri.getPath())) {
                handlePublish(webview, callbackFinalName, uri);
            } else if (TextUtils.equals("/checkAudioRecord", uri.getPath())) {
                handleCheck(webview, callbackFinalName, uri);
            } else if (TextUtils.equals("/downloadAudioRecord", uri.getPath())) {
                handleDownload(webview, callbackFinalName, uri);
            } else if (TextUtils.equals("/stopMedia", uri.getPath())) {
                handleStop(webview, callbackFinalName);
            } else if (TextUtils.equals("/exitMedia", uri.getPath())) {
                handleExit(webview, callbackFinalName);
            } else if (TextUtils.equals("/uploadAudioRecord", uri.getPath())) {
                handleUpload(webview, callbackFinalName, uri);
            } else if (TextUtils.equals("/preparePublishAudioRecord", uri.getPath())) {
                handlePreparePublish(webview, callbackFinalName, uri);
            }
            return true;
        }
        return true;
    }

    /**
     * Reads the houses parameter as a JSON array, remembers the first element's houseID, and
     * passes the whole raw array text to queryRoomStatus. Only a state-1 reply stores that id as
     * both houseId and typeId.
     */
    private void handlePreparePublish(final WebView webview, final String callbackFinalName, Uri uri) {
        String actionUrl = uri.getQueryParameter("houses");
        final String firstHouseId;
        try {
            JSONArray array = new JSONArray(actionUrl);
            // An empty array is answered with state 0 without calling the session.
            if (array == null || array.length() <= 0) {
                callJs(webview, callbackFinalName, buildValueResult(0, ""));
                return;
            }
            firstHouseId = ((JSONObject) array.get(0)).getString("houseID");
        } catch (JSONException e) {
            e.printStackTrace();
            callJs(webview, callbackFinalName, buildValueResult(0, ""));
            return;
        }
        if (session != null) {
            session.queryRoomStatus(actionUrl, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    if (state == 1) {
                        // Example: houses [{"houseID":"h1"}] with a state-1 reply sets both
                        // houseId and typeId to h1, which the later id-based actions then use.
                        houseId = firstHouseId;
                        typeId = firstHouseId;
                    }
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
    }

    /**
     * Takes houseID and typeID from the URL rather than the stored fields, so it needs no prepare
     * step. When offline it replies state -1 at once; otherwise the session's result comes back
     * under the md5 key.
     */
    private void handleUpload(final WebView webview, final String callbackFinalName, Uri uri) {
        String inHouseId = uri.getQueryParameter("houseID");
        String inTypeId = uri.getQueryParameter("typeID");
        String url = uri.getQueryParameter("uploadUrl");
        if (!NetworkUtil.isConnected(webview.getContext())) {
            callJs(webview, callbackFinalName, buildValueResult(-1, ""));
            return;
        }
        if (session != null) {
            session.subscribeWithToken(inHouseId, inTypeId, url, new BaseResultCallback() {

                @Override
                public void onResult(int state, String msg) {
                    callJs(webview, callbackFinalName, buildMd5Result(state, msg));
                }
            });
        }
    }

    /**
     * Forwards the setMicCallback reply unchanged; it neither checks nor clears the stored ids.
     */
    private void handleExit(final WebView webview, final String callbackFinalName) {
        if (session != null) {
            session.setMicCallback(new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
    }

    /**
     * Returns true once it has replied state 0 for a missing id; doRtcActionUrl ignores this
     * return value.
     */
    private boolean handleStop(final WebView webview, final String callbackFinalName) {
        if (isSessionReady(webview, callbackFinalName)) {
            return true;
        }
        if (session != null) {
            session.notifyPeer(houseId, typeId, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
        return false;
    }

    /**
     * Uses the URL ids, as uploadAudioRecord does. Replies -1 when offline, and otherwise forwards
     * sendMessage's reply under value.
     */
    private void handleDownload(final WebView webview, final String callbackFinalName, Uri uri) {
        String myHouseId = uri.getQueryParameter("houseID");
        String myTypeId = uri.getQueryParameter("typeID");
        String url = uri.getQueryParameter("downloadUrl");
        if (!NetworkUtil.isConnected(webview.getContext())) {
            callJs(webview, callbackFinalName, buildValueResult(-1, ""));
            return;
        }
        if (session != null) {
            session.sendMessage(myHouseId, myTypeId, url, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
    }

    /**
     * Uses the URL ids and reports the kickUser reply under the md5 key rather than value.
     */
    private void handleCheck(final WebView webview, final String callbackFinalName, Uri uri) {
        String inHouseId = uri.getQueryParameter("houseID");
        String inTypeId = uri.getQueryParameter("typeID");
        if (session != null) {
            session.kickUser(inHouseId, inTypeId, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String md5) {
                    callJs(webview, callbackFinalName, buildMd5Result(state, md5));
                }
            });
        }
    }

    /**
     * The id check runs before the network check, so a missing id gives state 0 even when offline;
     * only after that does an offline device get -1. The stored ids, not the URL ones, go to
     * sendMessageWithToken.
     */
    private void handlePublish(final WebView webview, final String callbackFinalName, Uri uri) {
        String url = uri.getQueryParameter("uploadUrl");
        if (isSessionReady(webview, callbackFinalName)) {
            return;
        }
        if (!NetworkUtil.isConnected(webview.getContext())) {
            callJs(webview, callbackFinalName, buildValueResult(-1, ""));
            return;
        }
        if (session != null) {
            session.sendMessageWithToken(houseId, typeId, url, new BaseResultCallback() {

                @Override
                public void onResult(int state, String value) {
                    callJs(webview, callbackFinalName, buildMd5Result(state, value));
                }
            });
        }
    }

    /**
     * Stores the URL ids unconditionally, so a missing parameter leaves the field null. Replies
     * state 1 at once without contacting the session.
     */
    private void handlePrepare(final WebView webview, final String callbackFinalName, Uri uri) {
        String inHouseId = uri.getQueryParameter("houseID");
        String inTypeId = uri.getQueryParameter("typeID");
        this.houseId = inHouseId;
        this.typeId = inTypeId;
        callJs(webview, callbackFinalName, buildValueResult(1, ""));
    }

    /**
     * Uses the URL ids and forwards the muteRemote reply under value.
     */
    private void handleDelete(final WebView webview, final String callbackFinalName, Uri uri) {
        String inHouseId = uri.getQueryParameter("houseID");
        String inTypeId = uri.getQueryParameter("typeID");
        if (session != null) {
            session.muteRemote(inHouseId, inTypeId, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
    }

    /**
     * Calls unsubscribeRoom with the stored ids. Returns true only after replying state 0 for a
     * missing id.
     */
    private boolean handleGetDuration(final WebView webview, final String callbackFinalName) {
        if (isSessionReady(webview, callbackFinalName)) {
            return true;
        }
        if (session != null) {
            session.unsubscribeRoom(houseId, typeId, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
        return false;
    }

    /**
     * Calls subscribeRoom with the stored ids and turns a bracketed, comma-separated reply into a
     * JSON int array. A reply shorter than two characters is passed on as plain text.
     */
    private boolean handleGetWave(final WebView webview, final String callbackFinalName) {
        if (isSessionReady(webview, callbackFinalName)) {
            return true;
        }
        if (session != null) {
            session.subscribeRoom(houseId, typeId, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    if (TextUtils.isEmpty(value) || value.length() < 2) {
                        callJs(webview, callbackFinalName, buildValueResult(state, value));
                    } else {
                        // Example: "[3, 5,7]" loses its first and last characters, splits into
                        // "3", " 5" and "7", and after trimming becomes [3,5,7]. "[]" splits into
                        // one empty piece, which is skipped, giving an empty array.
                        String[] wave = value.substring(1, value.length() - 1).split(",");
                        List<Integer> intWave = new ArrayList<>();
                        for (int i = 0; i < wave.length; i++) {
                            if (wave[i] != null && !wave[i].trim().isEmpty()) {
                                intWave.add(Integer.parseInt(wave[i].trim()));
                            }
                        }
                        callJs(webview, callbackFinalName, buildListResult(state, intWave));
                    }
                }
            });
        }
        return false;
    }

    /**
     * Parses duration before the id check, so a missing or non-numeric duration replies state 0
     * even when the ids are set. The catch also covers any exception thrown synchronously by the
     * updateRoom call.
     */
    private boolean handleCut(final WebView webview, final String callbackFinalName, Uri uri) {
        String start = uri.getQueryParameter("duration");
        try {
            int intStart = Integer.parseInt(start);
            if (isSessionReady(webview, callbackFinalName)) {
                return true;
            }
            if (session != null) {
                session.updateRoom(houseId, typeId, intStart, new VRApi2.ErrorCallback() {
                    @Override
                    public void onErrorMessage(int state, String value) {
                        callJs(webview, callbackFinalName, buildValueResult(state, value));
                    }
                });
            }
        } catch (Exception e) {
            callJs(webview, callbackFinalName, buildValueResult(0, ""));
        }
        return false;
    }

    /**
     * Passes a forwarding callback to cancelErrorCallback; onStop makes the same call with an
     * empty callback.
     */
    private void handlePausePlay(final WebView webview, final String callbackFinalName) {
        if (session != null) {
            session.cancelErrorCallback(new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
    }

    /**
     * Same order as cutAudioRecord: startTime is parsed first, and a parse failure is logged in
     * debug builds and replied as state 0. After the id check, startRoom runs with the stored ids.
     */
    private boolean handleStartPlay(final WebView webview, final String callbackFinalName, Uri uri) {
        String start = uri.getQueryParameter("startTime");
        try {
            int intStart = Integer.parseInt(start);
            if (isSessionReady(webview, callbackFinalName)) {
                return true;
            }
            if (session != null) {
                session.startRoom(houseId, typeId, intStart, new VRApi2.ErrorCallback() {
                    @Override
                    public void onErrorMessage(int state, String value) {
                        callJs(webview, callbackFinalName, buildValueResult(state, value));
                    }
                });
            }
        } catch (Exception e) {
            if (VrSdk.isDebug()) {
                Log.e(TAG, "startAudioPlay error : " + e.getMessage());
            }
            callJs(webview, callbackFinalName, buildValueResult(0, ""));
        }
        return false;
    }

    /**
     * Passes a forwarding callback to clearErrorCallback; onStop makes the same call with an empty
     * callback.
     */
    private void handlePauseRecord(final WebView webview, final String callbackFinalName) {
        if (session != null) {
            session.clearErrorCallback(new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
    }

    /**
     * From API 23 on, it asks for the audio permission through bridgeCallback, which therefore
     * must not be null there. It saves the callback name, and leaveRoom runs later in
     * onRequestPermissionsResult. Below API 23, it calls leaveRoom at once.
     */
    private boolean handleStartRecord(final WebView webview, final String callbackFinalName, RtcBridge.ActionCallback bridgeCallback) {
        if (isSessionReady(webview, callbackFinalName)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bridgeCallback.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            this.pendingCallbackName = callbackFinalName;
            return true;
        } else if (session != null) {
            session.leaveRoom(houseId, typeId, new VRApi2.ErrorCallback() {
                @Override
                public void onErrorMessage(int state, String value) {
                    callJs(webview, callbackFinalName, buildValueResult(state, value));
                }
            });
        }
        return false;
    }

    /**
     * Binds a JsCallback to this view and callback name, initialises the session with the
     * application context, and registers the callback for session events. Calling it again
     * replaces the previous callback.
     */
    private void handleSetCallback(final WebView webview, final String callbackFinalName) {
        this.callback = new JsCallback(webview, callbackFinalName);
        if (session != null) {
            session.init(webview.getContext().getApplicationContext());
            session.setErrorCallback(callback);
        }
    }

    // houseId 或 typeId 为空时回调失败状态并返回 true
    private boolean isSessionReady(final WebView webview, final String callbackFinalName) {
        // A null or empty id counts as missing. With a null view or empty name, the method still
        // returns true but sends nothing.
        if (TextUtils.isEmpty(houseId) || TextUtils.isEmpty(typeId)) {
            callJs(webview, callbackFinalName, buildValueResult(0, ""));
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Acts only on REQUEST_RECORD_AUDIO and only while a global callback exists. Replies go to
     * that callback's WebView under pendingCallbackName and are dropped if the view has been
     * collected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean flag) {
        if (VrSdk.isDebug()) {
            Log.i(TAG, "onRequestPermissionsResult:" + requestCode);
        }
        if (callback == null) {
            return;
        }
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty results array takes the same leaveRoom path as a grant.
            if (grantResults != null && grantResults.length == 0) {
                if (session != null) {
                    session.leaveRoom(houseId, typeId, new VRApi2.ErrorCallback() {
                        @Override
                        public void onErrorMessage(int state, String value) {
                            if (callback != null && callback.getWebView() != null && callback.getWebView().get() != null) {
                                callJs(callback.getWebView().get(), pendingCallbackName, buildValueResult(state, value));
                            }
                        }
                    });
                }
            } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (session != null) {
                    session.leaveRoom(houseId, typeId, new VRApi2.ErrorCallback() {
                        @Override
                        public void onErrorMessage(int state, String value) {
                            if (callback != null && callback.getWebView() != null && callback.getWebView().get() != null) {
                                callJs(callback.getWebView().get(), pendingCallbackName, buildValueResult(state, value));
                            }
                        }
                    });
                }
            } else {
                // A denial replies state 0 without calling the session.
                if (callback != null && callback.getWebView() != null && callback.getWebView().get() != null) {
                    callJs(callback.getWebView().get(), pendingCallbackName, buildValueResult(0, ""));
                }
            }
        }

    }

    @Override
    public void onDestroyView() {

    }

    /**
     * Session event listener that holds its WebView only through a weak reference, so a registered
     * callback does not keep the view alive. It delivers each event as
     * {"action":...,"value":"<state>"} to the stored JS function.
     */
    static class JsCallback implements VRApi2.ErrorCallback {
        WeakReference<WebView> webViewRef;
        String jsCallbackName;

        public JsCallback(WebView webView, String jsCallbackName) {
            this.webViewRef = new WeakReference<>(webView);
            this.jsCallbackName = jsCallbackName;
        }

        public WeakReference<WebView> getWebView() {
            return this.webViewRef;
        }

        @Override
        public void onErrorMessage(final int mediaState, final String action) {
            // Checked here and again inside run, because the view can be collected between posting
            // and running.
            if (webViewRef == null || webViewRef.get() == null) {
                return;
            }
            webViewRef.get().post(new Runnable() {
                @Override
                public void run() {
                    if (webViewRef != null && webViewRef.get() != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", action);
                            // The state is sent as a string here, unlike the numeric state in
                            // buildValueResult replies; for example, state 2 with the action
                            // interruptEnd gives {"action":"interruptEnd","value":"2"}.
                            json.put("value", String.valueOf(mediaState));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String jsString = "javascript:" + jsCallbackName + "('" + escapeJsString(json.toString()) + "')";
                        if (VrSdk.isDebug()) {
                            Log.i(TAG, "global calljs:" + jsString);
                        }
                        webViewRef.get().loadUrl(jsString);
                    }
                }
            });
        }
    }

}
