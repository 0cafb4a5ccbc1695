/*
 * Drives four page bridges through RtcPage. The page sends action URLs together with the name of
 * the function that should receive the answer, and await(function, n) waits until that function
 * has n answers. hostMedia installs a VRApi2 dynamic proxy with VrSdk.setVrApi; it records each
 * call in asked and answers its callback at once. The IM test supplies an anonymous ImApi. The
 * same asked list also gathers the permission and action requests made through the permissions
 * callback, so tests read the latest host call from its end.
 */
package com.cydetec.common.vr.bridge.explain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import testsupport.RtcPage;

/**
 * The explainer record/playback bridge, the simple record bridge, the IM voice bridge and the
 * common device bridge, each driven by the page's calls (callAndBack) through the host interface it
 * uses, answering the page's function.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RtcPage.RecordingWebView.class)
public class ExplainBridgesTest {
    /**
     * Host calls and permission requests in order. The tests read its last entry or search it.
     */
    private final List<String> asked = new ArrayList<>();

    /**
     * The activity side of requests sent through doRtcActionUrl. A permission request is recorded
     * as permission name and request code, for example CAMERA with "/99".
     */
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

    /**
     * The host's media API: each call answers its callback with state 1 and the call's name; calls
     * are recorded by name, with a leading number argument.
     */
    private VRApi2 hostMedia(final String wave) {
        return (VRApi2) Proxy.newProxyInstance(VRApi2.class.getClassLoader(), new Class<?>[]{VRApi2.class}, (p, method, args) -> {
            // The first argument is appended only when it is an Integer, giving entries such as
            // "registerRoomCallback 30".
            asked.add(method.getName() + (args != null && args[0] instanceof Integer ? " " + args[0] : ""));
            // The callback is taken to be the last argument. Only the three callback types below
            // are answered.
            Object last = args == null ? null : args[args.length - 1];
            // An ErrorCallback gets state 1 and the method name, so the page sees values such as
            // "startRoom". subscribeRoom instead answers with the wave text. A ResultCallback
            // fails with 7, the "7" that stopRecord returns.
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
        VrSdk.setVrApi(hostMedia("[3, 5,8]"));
        String base = "cydetec://vrExplain/";
        page.action(base + "startAudioPlay?startTime=3", "onPlay");
        // Before prepareAudioRecord, playback answers state 0 without an answer from the host.
        assertEquals(0, new JSONObject(page.await("onPlay", 1).get(0)).getInt("state"));

        page.action(base + "prepareAudioRecord?houseID=h1&typeID=t1", "onPrepare");
        page.action(base + "startAudioPlay?startTime=3", "onPlay");
        // After the prepare, playback goes through the host, so the second onPlay answer carries
        // state 1 and the host call's name.
        JSONObject playing = new JSONObject(page.await("onPlay", 2).get(1));
        assertEquals(1, playing.getInt("state"));
        assertEquals("startRoom", playing.getString("value"));

        page.action(base + "getWave", "onWave");
        JSONArray wave = new JSONObject(page.await("onWave", 1).get(0)).getJSONArray("value");
        // The wave text "[3, 5,8]" comes back as a JSON array, so its toString drops the spaces.
        assertEquals("[3,5,8]", wave.toString());

        // the record start with the permission held: the answer comes after the request returns
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.action(base + "setVRMediaGlobalCallback", "onMedia");
        page.action(base + "startAudioRecord", "onRecord");
        // The record answer carries the name of the host call whose ErrorCallback answered it,
        // leaveRoom.
        assertEquals("leaveRoom", new JSONObject(page.await("onRecord", 1).get(0)).getString("value"));

        // With "[]" as the subscribeRoom text, the second getWave answer holds an empty array.
        VrSdk.setVrApi(hostMedia("[]"));
        page.action(base + "getWave", "onWave");
        assertEquals(0, new JSONObject(page.await("onWave", 2).get(1)).getJSONArray("value").length());
    }

    @Test
    public void simpleRecordAndCommonBridgesGetTheUnroutedUrls() throws Exception {
        RtcPage page = new RtcPage("token-1");
        VrSdk.setVrApi(hostMedia("[]"));
        // the permission is held: each start is answered after the request returns, with its own limit
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // maxSeconds reaches the host as registerRoomCallback's Integer first argument, and the
        // start is answered "0".
        page.action("cydetec://startRecord?maxSeconds=30", "onRecord");
        assertEquals("0", page.await("onRecord", 1).get(0));
        assertEquals("registerRoomCallback 30", asked.get(asked.size() - 1));
        // The second start passes its own limit of 60 rather than reusing 30.
        page.action("cydetec://startRecord?maxSeconds=60", "onRecord");
        page.await("onRecord", 2);
        assertEquals("registerRoomCallback 60", asked.get(asked.size() - 1));

        // The upload URL is percent-encoded in the query. The answer "7" is the ResultCallback
        // error that hostMedia gives.
        page.action("cydetec://stopRecord?uploadURL=https%3A%2F%2Fup.example", "onStop");
        assertEquals("7", page.await("onStop", 1).get(0));

        // Sent with doRtcActionUrl directly, so the permissions callback receives the request,
        // which asks for CAMERA with request code 99.
        VrSdk.getRtcModule().doRtcActionUrl(page.activity, page.webView, "cydetec://vrcommon/requestPermission?permission=CAMERA", "onPermission", permissions);
        assertTrue(asked.toString(), asked.contains(Manifest.permission.CAMERA + "/99"));
        page.action("cydetec://vrcommon/uploadDataToNative?msg=oom", "onUpload");
        // uploadDataToNative is answered "1" while the permission request is still open.
        assertEquals("1", page.await("onUpload", 1).get(0));
        // the answer, given after that other call, still goes to the permission's own function
        VrSdk.dispatchPermissionResult(99, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED}, false);
        // The result matched by code 99 is answered to onPermission, not to onUpload, the function
        // of the most recent call.
        assertEquals("1", page.await("onPermission", 1).get(0));
    }

    @Test
    public void imVoiceBridgeAnswersThroughTheHostImApi() throws Exception {
        RtcPage page = new RtcPage("token-1");
        VrSdk.setImApi(new ImApi() {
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
                // The status text includes the conversation id, so "sent c9" shows that the ucid
                // given at start reached unregisterIMListener.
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
        page.action(base + "VoiceMsgRecordStartCommand?ucid=c9&source=vr&username=guide", "onStart");
        // The start is answered with state 1.
        JSONObject started = new JSONObject(page.await("onStart", 1).get(0));
        assertEquals(1, started.getInt("state"));
        page.action(base + "VoiceMsgRecordStopCommand", "onStop");
        // The stop answer's value is the text that unregisterIMListener returned for c9.
        assertEquals("sent c9", new JSONObject(page.await("onStop", 1).get(0)).getString("value"));
        // msg is a percent-encoded JSON object holding convId and msgId. The play request is
        // answered with state 6.
        page.action(base + "VoiceMsgPlayStartCommand?msg=%7B%22convId%22%3A%22c9%22%2C%22msgId%22%3A%22m1%22%7D", "onPlay");
        assertEquals(6, new JSONObject(page.await("onPlay", 1).get(0)).getInt("state"));
    }
}
