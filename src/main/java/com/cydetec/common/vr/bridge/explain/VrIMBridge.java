/*
 * Connects WebView page commands to voice-message handling in an ImApi and to local playback
 * through a MediaPlayer. doRtcActionUrl accepts only URLs whose scheme starts with cydetec or
 * prirevio, or that VrSdk.isSchemeMatched accepts. It then picks the command by path and calls the
 * matching ImApi method, so setRecordCallback must supply the ImApi first or those commands do
 * nothing. Results reach the page through callJs as JSON strings: {msgId, convId} for incoming
 * messages and {state, value} for statuses. The record-start command stores the WebView, callback
 * and session values that the permission result and release reuse later, and one MediaPlayer field
 * is shared by all playback paths.
 */
package com.cydetec.common.vr.bridge.explain;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cydetec.common.vr.api.ImApi;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.VRIMMsg;
import com.cydetec.common.vr.bridge2.FileCallback;
import com.cydetec.common.vr.bridge2.MessageCallback;
import com.cydetec.common.vr.bridge2.RecordBridge;
import com.cydetec.common.vr.bridge2.ResultCallback;
import com.cydetec.common.vr.bridge2.RtcBridge;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认实现
 */
public class VrIMBridge implements RecordBridge {
    private static final String TAG = "DefaultVrIMBridge";

    //权限回调接口
    private RtcBridge.ActionCallback permissionCallback;
    //录音的webview
    private WebView webView;
    /**
     * Callback of the last record-start command. notifyRecordResult and the permission handler
     * answer through it.
     */
    private String jsCallback;
    private String stopCallback;
    private MediaPlayer mediaPlayer;
    //会话的ucid
    private String convUcid;
    /**
     * User name and source passed to loginIM, read from the record-start query.
     */
    private String userName;
    private String voiceSource;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int requestCode = 104;
    private ImApi imManager;

    @Override
    public void setRecordCallback(ImApi imApi){
        this.imManager=imApi;
    }

    @Override
    public boolean doRtcActionUrl(Activity activity,final WebView webView, String url,  final String callback, RtcBridge.ActionCallback permissionCallback) {
        {
            if (VrSdk.isDebug()){
                Log.i(TAG,"doVrIMActionUrl:"+url+";callback:"+callback);
            }
            Uri uri = Uri.parse(url);
            this.permissionCallback = permissionCallback;
            // A null scheme becomes an empty string, which matches neither prefix, so only
            // VrSdk.isSchemeMatched can accept such a URL.
            String scheme = uri.getScheme() == null ? "" : uri.getScheme();
            if (scheme.startsWith("cydetec") || scheme.startsWith("prirevio") || VrSdk.isSchemeMatched(uri)) {
                if (TextUtils.equals("/ConversationVoiceMsgCallBackSet",uri.getPath())) {
                    //设置消息接收，用来监听新语音消息
                    convUcid = uri.getQueryParameter("ucid");
                    // New messages for the ucid go to this call's callback as {msgId, convId}
                    // JSON. Listener errors are not reported to the page.
                    if(imManager!=null) {
                        imManager.registerIMListener(convUcid, new MessageCallback() {
                            @Override
                            public void onMessage(VRIMMsg message) {
                                callJs(webView, callback, buildMsgJson(message));
                            }

                            @Override
                            public void onError(int error) {

                            }
                        });
                    }
                } else if (TextUtils.equals("/ConversationVoiceMsgCallBackUnSet",uri.getPath())) {
                    if(imManager!=null) {
                        // Uses the ucid stored by an earlier Set or record-start command, not a
                        // query value of this URL.
                        imManager.joinGroup(convUcid);
                    }
                } else if (TextUtils.equals("/VoiceMsgRecordStartCommand",uri.getPath())) {
                    // These values are kept so that the permission result and notifyRecordResult
                    // can repeat this start or answer it later.
                    this.webView = webView;
                    this.jsCallback = callback;
                    convUcid = uri.getQueryParameter("ucid");
                    voiceSource = uri.getQueryParameter("source");
                    userName=uri.getQueryParameter("username");
                    startVoiceRecord(webView, callback,permissionCallback);

                } else if (TextUtils.equals("/VoiceMsgRecordStopCommand",uri.getPath())) {
                    stopCallback = callback;
                    if(imManager!=null) {
                        // The status from this ImApi call goes to this call's callback as {state,
                        // value} JSON.
                        imManager.unregisterIMListener(convUcid, new ResultCallback() {
                            @Override
                            public void onStatus(int state, String msg) {
                                callJs(webView, callback, buildStateJson(state, msg));
                            }
                        });
                    }
                }else if (TextUtils.equals("/VoiceMsgRecordCancelCommand",uri.getPath())) {
                    if(imManager!=null){
                        // Cancel calls logout and sends nothing to the page.
                        imManager.logout();
                    }
                } else if (TextUtils.equals("/VoiceMsgPlayStartCommand",uri.getPath())) {
                    // The msg query must be JSON carrying convId and msgId. An empty value or a
                    // parse failure answers state 6 with a fixed code and returns at once.
                    String jsonStr=uri.getQueryParameter("msg");
                    if(TextUtils.isEmpty(jsonStr)){
                        callJs(webView, callback, buildStateJson(6, String.valueOf(-16777215)));
                        return true;
                    }
                    VRIMMsg msg=null;
                    try {
                        JSONObject object =new JSONObject(jsonStr);
                        // optString gives an empty string for a missing key, so only malformed
                        // JSON leaves msg null.
                        msg=new VRIMMsg();
                        msg.convId=object.optString("convId");
                        msg.msgId=object.optString("msgId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(msg==null){
                        callJs(webView, callback, buildStateJson(6, String.valueOf(-16777215)));
                        return true;
                    }
                    if(imManager!=null){
                        // The ImApi hands back a file for the message. A null file answers state 6
                        // with a different fixed code; otherwise the file is played.
                        imManager.sendIMMessage(webView.getContext(), msg, new FileCallback() {
                            @Override
                            public void onFileReady(File file) {
                                if(file==null){
                                    callJs(webView, callback, buildStateJson(6, String.valueOf(-16777214)));
                                    return;
                                }
                                playVoice(webView,file.getAbsolutePath(),callback);
                            }
                        });
                    }
                }else if (TextUtils.equals("/VoiceMsgPlayStopCommand",uri.getPath())) {
                    // 停止语音播放
                    if (mediaPlayer != null){
                        // Stopping here sends nothing to the page; only completion or an error
                        // reports a state.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer=null;
                    }
                }
            }
        }

        // Every URL reports true, including ones whose scheme or path matched nothing.
        return true;
    }

    private void playVoice(final WebView webView,String path, final String callback) {
        if(path==null){
            return;
        }
        // Any earlier playback is stopped and released first, so at most one player exists at a
        // time.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            // Playback is started from the prepared listener, which is set before prepare() below.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is released and cleared, then state 5 with an empty
                    // value is sent.
                    if(mediaPlayer!=null){
                        mediaPlayer.release();
                        mediaPlayer=null;
                    }
                    callJs(webView, callback, buildStateJson(5, ""));
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (VrSdk.isDebug()){
                        Log.i(TAG,"OnErrorListener: what = " + what + "; extras = " + extra);
                    }
                    callJs(webView, callback, buildStateJson( 6, String.valueOf(what)+"_"+String.valueOf(extra)));
                    // Returning false lets MediaPlayer also call the completion listener, so state
                    // 5 can follow the state 6 report. That report carries what and extra joined
                    // by an underscore, for example what 1 and extra 5 give 1_5.
                    return false;
                }
            });

            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to open or prepare the source sends state 6 with the exception message.
            callJs(webView, callback, buildStateJson( 6, e.getMessage()));
        }

    }

    private boolean startVoiceRecord(WebView webView, String callback, RtcBridge.ActionCallback permissionCallback) {
        if(imManager!=null) {
            // Each loginIM status is forwarded to the page as {state, value}. The method returns
            // false in every case.
            imManager.loginIM(webView.getContext(), convUcid, userName, voiceSource, new ResultCallback() {
                @Override
                public void onStatus(int state, String msg) {
                    callJs(webView, callback, buildStateJson(state, msg));
                }
            });
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults, boolean shouldShowRequestPermissionRationale) {
        if (VrSdk.isDebug()){
            Log.i(TAG,"onRequestPermissionsResult:"+requestCode);
        }
        // Only the code stored in requestCode (104) is handled.
        if (requestCode == this.requestCode) {
            // An empty result array shows the recording-permission dialog and still calls loginIM
            // with the stored session values. Its statuses then go through notifyRecordResult.
            if (grantResults != null && grantResults.length == 0) {
                permissionCallback.requestAction("录音未授权", "为保证您的应用能正常使用录音功能，请前往设置—应用—权限管理中开启录音权限",null);

                if(imManager!=null) {
                    imManager.loginIM(webView.getContext(), convUcid, userName, voiceSource, new ResultCallback() {
                        @Override
                        public void onStatus(int state, String msg) {
                            notifyRecordResult(state,msg);
                        }
                    });
                }
            } else if (grantResults != null  && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if(imManager!=null) {
                    imManager.loginIM(webView.getContext(), convUcid, userName, voiceSource, new ResultCallback() {
                        @Override
                        public void onStatus(int state, String msg) {
                            notifyRecordResult(state,msg);
                        }
                    });
                }
            } else {
                // Any other outcome sends state 2 with an empty value to the record-start
                // callback.
                callJs(webView, jsCallback, buildStateJson(2, ""));
            }
        }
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
    public void onDestroyView() {

    }

    @Override
    public void release(Activity activity) {
        // Release stops playback. When a ucid is set, it also calls joinGroup with that ucid, the
        // same call the UnSet command makes.
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if(imManager!=null && convUcid!=null) {
            imManager.joinGroup(convUcid);
        }
    }

    private void notifyRecordResult(int state,String msg) {
        // Answers with the WebView and callback stored by the last record-start command.
        callJs(webView, jsCallback, buildStateJson(state,msg));
    }

    private void callJs(final WebView webView, final String callback, final String str) {
        // Nothing is sent without a callback name or a WebView.
        if (!TextUtils.isEmpty(callback) && webView != null){
            // Posting runs the script on the WebView's thread, so callbacks arriving on any thread
            // can use this method.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // 转义后作为js单引号字符串参数传入
                    String value = str == null ? null : str.replace("\\", "\\\\").replace("'", "\\'");
                    String formatString ="javascript:" + callback + "('" + value + "')";
                    if (VrSdk.isDebug()){
                        Log.i(TAG,"calljs:"+formatString);
                    }
                    // evaluateJavascript is used from API 19 on, and older versions load the
                    // javascript: URL. The script's return value is ignored either way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(formatString, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    } else {
                        webView.loadUrl(formatString);
                    }
                }
            });
        }
    }

    private String buildMsgJson(VRIMMsg msg){
        JSONObject object =new JSONObject();

        try {
            // On a JSONException, the object built so far is returned instead of failing.
            object.put("msgId",msg.msgId);
            object.put("convId",msg.convId);
            return object.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return object.toString();
        }

    }

    private String buildStateJson(int state,String msg){
        JSONObject object =new JSONObject();
        try {
            // put with a null msg leaves value out of the object. An empty msg is kept, for
            // example state 5 gives {"state":5,"value":""}.
            object.put("state",state);
            object.put("value",msg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return object.toString();
        }

    }

}
