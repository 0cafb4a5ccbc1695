package com.cydetec.common.vr.bridge.explain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cydetec.common.vr.api.ImApi;
import com.cydetec.common.vr.api.ResultCallback;
import com.cydetec.common.vr.api.VRApi2;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.VRIMMsg;
import com.cydetec.common.vr.bridge2.FileCallback;
import com.cydetec.common.vr.bridge2.MessageCallback;
import com.cydetec.common.vr.bridge2.RtcBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import testsupport.RtcPage;

/**
 * The explainer record/playback bridge, the simple record bridge, the IM voice bridge and the
 * common device bridge, each driven by the page through the host interface it uses.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplainBridgesTest {
    private final List<String> asked = new ArrayList<>();

    private final RtcBridge.ActionCallback permissions = new RtcBridge.ActionCallback() {
        @Override
        public void requestPermission(String[] permissions, int requestCode) {
            asked.add(permissions[0] + "/" + requestCode);
        }

        @Override
        public void requestAction(String functionName, String argument, RtcBridge.StateCallback callback) {
            asked.add("action " + functionName);
        }
    };

    /** The host's media API: each call answers its callback with state 1 and the call's name. */
    private VRApi2 hostMedia(final String wave) {
        return (VRApi2) Proxy.newProxyInstance(VRApi2.class.getClassLoader(), new Class<?>[]{VRApi2.class}, (p, method, args) -> {
            asked.add(method.getName());
            Object last = args == null ? null : args[args.length - 1];
            if (last instanceof VRApi2.ErrorCallback) {
                ((VRApi2.ErrorCallback) last).onErrorMessage(1, "subscribeRoom".equals(method.getName()) ? wave : method.getName());
            } else if (last instanceof VRApi2.RoomCallback) {
                ((VRApi2.RoomCallback) last).onSuccess();
            } else if (last instanceof ResultCallback) {
                ((ResultCallback) last).onError(7);
            }
            return null;
        });
    }

    @Test
    public void explainerRecordsAndPlaysThroughTheHostMediaApi() throws Exception {
        RtcPage page = new RtcPage("token-1");
        VrSdk.dispatchMessage(hostMedia("[3, 5,8]"));
        String base = "cydetec://vrExplain/";
        VrSdk.getLiveModule().doRtcActionUrl(page.activity, page.webView, base + "startAudioPlay?startTime=3", "onPlay", permissions);
        assertEquals(0, new JSONObject(page.await("onPlay", 1).get(0)).getInt("state"));

        VrSdk.getLiveModule().doRtcActionUrl(page.activity, page.webView, base + "prepareAudioRecord?houseID=h1&typeID=t1", "onPrepare", permissions);
        VrSdk.getLiveModule().doRtcActionUrl(page.activity, page.webView, base + "startAudioPlay?startTime=3", "onPlay", permissions);
        JSONObject playing = new JSONObject(page.await("onPlay", 2).get(1));
        assertEquals(1, playing.getInt("state"));
        assertEquals("startRoom", playing.getString("value"));

        VrSdk.getLiveModule().doRtcActionUrl(page.activity, page.webView, base + "getWave", "onWave", permissions);
        JSONArray wave = new JSONObject(page.await("onWave", 1).get(0)).getJSONArray("value");
        assertEquals("[3,5,8]", wave.toString());

        VrSdk.dispatchMessage(hostMedia("[]"));
        VrSdk.getLiveModule().doRtcActionUrl(page.activity, page.webView, base + "getWave", "onWave", permissions);
        assertEquals(0, new JSONObject(page.await("onWave", 2).get(1)).getJSONArray("value").length());
    }

    @Test
    public void simpleRecordAndCommonBridgesGetTheUnroutedUrls() throws Exception {
        RtcPage page = new RtcPage("token-1");
        VrSdk.dispatchMessage(hostMedia("[]"));
        VrSdk.getRtcModule().doRtcActionUrl(page.activity, page.webView, "cydetec://startRecord?maxSeconds=30", "onRecord", permissions);
        assertTrue(asked.contains(Manifest.permission.RECORD_AUDIO + "/101"));
        VrSdk.dispatchPermissionResult(101, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED}, false);
        assertEquals("0", page.await("onRecord", 1).get(0));
        assertTrue(asked.contains("registerRoomCallback"));

        VrSdk.getRtcModule().doRtcActionUrl(page.activity, page.webView, "cydetec://stopRecord?uploadURL=https%3A%2F%2Fup.example", "onStop", permissions);
        assertEquals("7", page.await("onStop", 1).get(0));

        VrSdk.getRtcModule().doRtcActionUrl(page.activity, page.webView, "cydetec://vrcommon/requestPermission?permission=CAMERA", "onPermission", permissions);
        assertTrue(asked.toString(), asked.contains(Manifest.permission.CAMERA + "/99"));
        VrSdk.getRtcModule().doRtcActionUrl(page.activity, page.webView, "cydetec://vrcommon/uploadDataToNative?msg=oom", "onUpload", permissions);
        assertEquals("1", page.await("onUpload", 1).get(0));
    }

    @Test
    public void imVoiceBridgeAnswersThroughTheHostImApi() throws Exception {
        RtcPage page = new RtcPage("token-1");
        VrSdk.dispatchNotice(new ImApi() {
            @Override
            public void sendIMMessage(Context context, VRIMMsg msg, FileCallback callback) {
                callback.onFileReady(null);
            }

            @Override
            public void loginIM(Context context, String ucode, String appid, String token, com.cydetec.common.vr.bridge2.ResultCallback callback) {
                callback.onStatus(1, ucode);
            }

            @Override
            public void registerIMListener(String cid, MessageCallback callback) {
            }

            @Override
            public void unregisterIMListener(String cid, com.cydetec.common.vr.bridge2.ResultCallback callback) {
                callback.onStatus(3, "sent " + cid);
            }

            @Override
            public void joinGroup(String cid) {
            }

            @Override
            public void logout() {
            }
        });
        String base = "cydetec://vrIM/";
        VrSdk.getCallModule().doRtcActionUrl(page.activity, page.webView, base + "VoiceMsgRecordStartCommand?ucid=c9&source=vr&username=guide", "onStart", permissions);
        JSONObject started = new JSONObject(page.await("onStart", 1).get(0));
        assertEquals(1, started.getInt("state"));
        VrSdk.getCallModule().doRtcActionUrl(page.activity, page.webView, base + "VoiceMsgRecordStopCommand", "onStop", permissions);
        assertEquals("sent c9", new JSONObject(page.await("onStop", 1).get(0)).getString("value"));
        VrSdk.getCallModule().doRtcActionUrl(page.activity, page.webView, base + "VoiceMsgPlayStartCommand?msg=%7B%22convId%22%3A%22c9%22%2C%22msgId%22%3A%22m1%22%7D", "onPlay", permissions);
        assertEquals(6, new JSONObject(page.await("onPlay", 1).get(0)).getInt("state"));
    }
}
