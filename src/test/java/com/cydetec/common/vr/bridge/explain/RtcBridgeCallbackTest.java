/*
 * Exercises the RTC module, VrSdk.getRtcModule, as a page creates, joins and quits voice rooms
 * through action URLs. A room URL of type 1 makes the module send a sign request to the server set
 * up by RtcEndpoints, enter the room through TRtcSdkManager, broadcast VrSdk's enter and quit
 * actions and update RoomStatus. Every answer is JSON with an errno code. A room of another type
 * is passed to the host, and a room already held by the guideroom route is reused without signing.
 * tearDown quits the room, destroys the manager, clears RoomStatus and re-registers the right app
 * key, because some tests register a wrong one.
 */
package com.cydetec.common.vr.bridge.explain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.rtc.RoomStatus;
import com.cydetec.common.vr.trtc.TRtcSdkManager;
import com.cydetec.router2.GuideroomRouteTableHelper;
import com.cydetec.router2.Router;
import com.tencent.trtc.StandInTRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.RtcEndpoints;
import testsupport.RtcPage;

/**
 * Live calls driven from the page through the RTC module, with the TRTC stand-in and the stand-in
 * sign server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RtcPage.RecordingWebView.class)
public class RtcBridgeCallbackTest {
    /**
     * Filled with the action path and the room id. type=1 selects the built-in RTC, while the
     * type=0 URL in roomOfAnotherTypeGoesToTheHost goes to the host.
     */
    private static final String ROOM = "cydetec://vrrtc/%s?type=1&version=3&uid=u1&rid=%d&token=page-token";

    private RtcPage page;

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            // The quit is sent without an answer function. Idling the looper lets the posted exit
            // work finish before the manager is destroyed.
            page.action("cydetec://vrrtc/quitRoom", null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TRtcSdkManager.getInstance().onDestroy();
        RoomStatus.clearStatus();
        RtcEndpoints.registerApp(RtcPage.APP_ID, RtcPage.APP_KEY);
    }

    private JSONObject enter(String path, int room, String callback) throws Exception {
        return enter(path, room, callback, "");
    }

    /**
     * await waits for at least one answer, and the last one is returned, so reusing a function
     * name returns the newest answer.
     */
    private JSONObject enter(String path, int room, String callback, String extra) throws Exception {
        page.action(String.format(ROOM, path, room) + extra, callback);
        List<String> answers = page.await(callback, 1);
        return new JSONObject(answers.get(answers.size() - 1));
    }

    /**
     * Actions of every broadcast the application has sent so far, including those from earlier
     * steps.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void pageCreatesAndJoinsRooms() throws Exception {
        page = new RtcPage("token-1");
        JSONObject created = enter("createRtcRoom", 1234, "onCreate");
        // errno 1 marks a created room. The room id and uid are echoed back from the URL.
        assertEquals(1, created.getInt("errno"));
        assertEquals(1234, created.getInt("roomID"));
        assertEquals("u1", created.getString("identifier"));
        assertEquals(1234, ((RtcBridgeCallback) VrSdk.getRtcModule()).getRoomId());
        assertTrue(broadcasts().contains(VrSdk.enterRoomAction));
        assertEquals("{\"roomId\":\"1234\",\"isConnect\":true}", RoomStatus.getVoiceStatus());

        page.action("cydetec://vrrtc/quitRoom", "onQuit");
        // The quit is answered with errno 9 and broadcasts the quit action.
        assertEquals(9, new JSONObject(page.await("onQuit", 1).get(0)).getInt("errno"));
        assertTrue(broadcasts().contains(VrSdk.quitRoomAction));

        JSONObject joined = enter("joinRtcRoom", 1235, "onJoin");
        // Joining is answered with errno 4, distinct from creating.
        assertEquals(4, joined.getInt("errno"));
        assertEquals(1235, joined.getInt("roomID"));
    }

    @Test
    public void refusedSignAndMissingTokenAnswerTheirCodes() throws Exception {
        page = new RtcPage("token-1");
        // With a different key the sign request is refused. The answer is errno 3, and the
        // server's codes appear inside errorJson.
        RtcEndpoints.registerApp(RtcPage.APP_ID, "another-key");
        JSONObject refused = enter("createRtcRoom", 1234, "onCreate");
        assertEquals(3, refused.getInt("errno"));
        assertEquals("50", refused.getJSONObject("errorJson").getString("errCode"));
        assertEquals("40103", refused.getJSONObject("errorJson").getString("networkErrCode"));

        RtcEndpoints.registerApp(RtcPage.APP_ID, RtcPage.APP_KEY);
        // A page built with a null token is refused with errno 300 and errCode "53", as the
        // assertions below check.
        page = new RtcPage(null);
        JSONObject noToken = enter("joinRtcRoom", 1234, "onJoin");
        assertEquals(300, noToken.getInt("errno"));
        assertEquals("53", noToken.getJSONObject("errorJson").getString("errCode"));
    }

    @Test
    public void roomOfAnotherTypeGoesToTheHost() throws Exception {
        page = new RtcPage("token-1");
        page.action("cydetec://vrrtc/joinRtcRoom?type=0&version=3&uid=u1&rid=3&token=t", "onJoin");
        page.action("cydetec://vrrtc/getMicState", "onMicState");
        // setGlobalCallback is expected first, although this test sends only the two actions, and
        // nothing reaches the built-in manager.
        assertEquals(java.util.Arrays.asList("setGlobalCallback", "joinRtcRoom", "getMicState"), page.hostCalls);
        assertTrue(TRtcSdkManager.getInstance().isRoomInactive());
    }

    @Test
    public void secondEntryWhileEnteringIsRefusedWithTheState() throws Exception {
        page = new RtcPage("token-1");
        // No answer is awaited, so the join arrives while the create is still entering.
        page.action(String.format(ROOM, "createRtcRoom", 901), "onCreate");
        JSONObject refused = enter("joinRtcRoom", 902, "onJoin");
        assertEquals(6, refused.getInt("errno"));
        assertEquals("56", refused.getJSONObject("errorJson").getString("errCode"));
        assertEquals("eLiveEntering", refused.getJSONObject("errorJson").getString("networkErrMsg"));
        // The refused join does not disturb the first entry, which still succeeds.
        assertEquals(1, new JSONObject(page.await("onCreate", 1).get(0)).getInt("errno"));
    }

    @Test
    public void roomControlsAndEventsReachThePage() throws Exception {
        page = new RtcPage("token-1");
        // Registers onEvent as the function that receives room events, collected at the end.
        page.action("cydetec://vrrtc/setGlobalCallback", "onEvent");
        page.action(String.format(ROOM, "createRtcRoom", 4321), "onCreate");
        // Asked while the sign request is out, it reaches the built-in RTC the room was made with.
        page.action("cydetec://vrrtc/setUserVoiceVolume?interval=200", "onVolume");
        page.await("onCreate", 1);

        page.action("cydetec://vrrtc/enableMic?isMute=1", "onMic");
        page.action("cydetec://vrrtc/getMicState", "onMicState");
        // Muted, getMicState answers 12. After unmuting it answers 11, and the second enableMic
        // answer is 7.
        assertEquals(12, new JSONObject(page.await("onMicState", 1).get(0)).getInt("errno"));
        page.action("cydetec://vrrtc/enableMic?isMute=0", "onMic");
        page.action("cydetec://vrrtc/getMicState", "onMicState");
        assertEquals(11, new JSONObject(page.await("onMicState", 2).get(1)).getInt("errno"));
        assertEquals(7, new JSONObject(page.await("onMic", 2).get(1)).getInt("errno"));

        page.action("cydetec://vrrtc/enableSpeaker?enable=0", "onSpeaker");
        assertEquals(10, new JSONObject(page.await("onSpeaker", 1).get(0)).getInt("errno"));
        // Turning the speaker off is answered with 10 and leaves the manager out of speaker mode.
        assertFalse(TRtcSdkManager.getInstance().isSpeakerMode());

        page.action("cydetec://vrrtc/requestLogin?id=h1&type=41", "onLogin");
        assertTrue(page.hostCalls.contains("requestLogin"));
        // type=41 is used as the activity request code. Delivering RESULT_OK for 41 answers the
        // login with "1".
        VrSdk.onActivityResult(41, android.app.Activity.RESULT_OK, null);
        assertEquals("1", page.await("onLogin", 1).get(0));

        // The agent joins the room from another device.
        StandInTRTCCloud agent = new StandInTRTCCloud(RuntimeEnvironment.getApplication());
        agent.setListener(new TRTCCloudListener() {
        });
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = 1400240464;
        params.roomId = 4321;
        params.userId = "agent";
        params.userSig = "sig";
        agent.startLocalAudio();
        agent.enterRoom(params, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        JSONObject volumes = new JSONObject(page.await("onVolume", 1).get(0));
        assertEquals(2, volumes.getJSONArray("userVolumes").length());

        agent.exitRoom();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped and then restored, with two seconds of looper time after each, so
        // the module reports the disconnect and the reconnect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        List<Integer> events = new ArrayList<>();
        for (String event : page.calls("onEvent")) {
            events.add(new JSONObject(event).getInt("errno"));
        }
        // Only presence is checked, since the events may arrive in any order or more than once.
        for (int code : new int[]{101, 103, 104, 102, 106, 107, 108}) {
            assertTrue(code + " in " + events, events.contains(code));
        }
    }

    @Test
    public void reusedRoomIsEnteredWithoutSignAndKeptOnQuit() throws Exception {
        page = new RtcPage("token-1");
        // Registering the guideroom module with room "777" marked connected lets a create for that
        // room reuse it.
        Router.registerModules("guideroom");
        GuideroomRouteTableHelper.roomId = "777";
        GuideroomRouteTableHelper.connected = true;
        // A sign request would now be refused, so an entered room shows that none was made.
        RtcEndpoints.registerApp(RtcPage.APP_ID, "another-key");

        JSONObject reused = enter("createRtcRoom", 777, "onCreate", "&channel=5");
        // errno 1 despite the refused key shows that no new sign request was made.
        assertEquals(1, reused.getInt("errno"));
        assertEquals("{\"roomId\":\"777\",\"isConnect\":true}", RoomStatus.getVoiceStatus());
        page.action("cydetec://vrrtc/quitRoom", "onQuit");
        page.await("onQuit", 1);
        // Quitting a reused room leaves its status in place.
        assertEquals("{\"roomId\":\"777\",\"isConnect\":true}", RoomStatus.getVoiceStatus());

        JSONObject changed = enter("createRtcRoom", 777, "onChange", "&channel=5&changeRoom=1");
        // changeRoom=1 asks for a new room, which needs a sign request, so the wrong key makes it
        // fail with errno 3.
        assertEquals(3, changed.getInt("errno"));
        RoomStatus.toClearStatus();
        // toClearStatus resets the status to an empty room id, not connected.
        assertEquals("{\"roomId\":\"\",\"isConnect\":false}", RoomStatus.getVoiceStatus());
    }
}
