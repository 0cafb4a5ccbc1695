/*
 * Drives the grab-order push flow under Robolectric. One helper accepts an invitation over HTTP so
 * that a room counts as live, and another builds conversation JSON that carries a grab-order card.
 * The push reaches the handler through the host router's daikan_push_arrived or
 * daikan_push_clicked route, or through the first IM push listener the host registered. Each test
 * then checks the shared grab-order state, the activities started, the toasts and the analytics
 * posts. setUp and tearDown rebuild the process state, and tearDown also turns the static
 * grab-order state off so it does not carry into the next test.
 */
package com.cydetec.common.vr.daikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.activity.MsgScreenPromptActivity;
import com.cydetec.common.vr.webview.VrPageTest;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.cydetec.router2.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import example.HostExample;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import testsupport.Await;
import testsupport.DigPosts;

@RunWith(RobolectricTestRunner.class)
public class DaikanPushTest {
    /**
     * The sender id used in every card and in the room-opening request; the no-live-room test
     * depends on a different id having no room.
     */
    private static final String AGENT = "agent-7";

    @Before
    public void setUp() throws Exception {
        VrPageTest.newProcess();
        HostExample.start();
    }

    @After
    public void tearDown() throws Exception {
        DaikanPushHandler.getGrabOrderState().setEnabled(false);
        VrPageTest.newProcess();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The agent's side opens a live room: on the stand-in, a room of the agent opens with its accepted id. */
    private static void agentOpensRoom(String roomId) throws Exception {
        // The accept form is posted synchronously and the response is closed without its body
        // being read, so a push sent after this call comes from an agent whose room is already
        // open.
        new OkHttpClient().newCall(new Request.Builder()
                .url("https://test3-client.example/sdk/live/invite/accept.json")
                .post(new FormBody.Builder().add("invitation_id", roomId).add("ucid", AGENT).build()).build()).execute().close();
    }

    /** The push the host hands on: a grab-order card in the conversation JSON. */
    private static String push(String roomId, String invitationId, String action) {
        // validTime is set 60 s after now and timeoutTime is 60000 ms, so the card is still valid
        // when it arrives; the countdown check later idles 55.5 s into this window.
        String card = "{\"houseCode\":\"h-7\",\"schemeUrl\":\"https://vr.example/vr/abcdefghijklmnop?live=1\","
                + "\"room_id\":\"" + roomId + "\",\"from_user_id\":\"" + AGENT + "\",\"from_user_name\":\"Agent Li\","
                + "\"validTime\":" + (System.currentTimeMillis() + 60000) + ",\"timeoutTime\":60000,"
                + "\"invitation\":{\"id\":\"" + invitationId + "\",\"action\":\"" + action + "\"}}";
        // The card travels as a string inside the avatar field, so it is escaped JSON within JSON;
        // msgId and lastTime are fixed numbers that these tests never assert on.
        JsonObject conversation = new JsonObject();
        conversation.addProperty("avatar", card);
        conversation.addProperty("id", AGENT);
        conversation.addProperty("msgId", 42);
        conversation.addProperty("lastTime", 4242);
        return conversation.toString();
    }

    private static void arrive(String data) {
        // Sends the push along the arrived route together with the display name that the prompt
        // screen later shows.
        Router.create(HostExample.SCHEME + "://vr/daikan_push_arrived").with("data", data)
                .with("avatar", "https://vr.example/a.png").with("displayName", "Agent Li").call();
    }

    @Test
    public void anArrivedGrabOrderPromptsThenRespondWinsTheInvitationAndOpensTheTour() throws Exception {
        // The nano-time suffixes keep room and invitation ids distinct from those used by other
        // tests in the same run.
        String room = "room-" + System.nanoTime();
        agentOpensRoom(room);
        arrive(push(room, "inv-" + System.nanoTime(), "send"));
        // The prompt is raised asynchronously, so the test polls the enabled flag instead of
        // asserting at once.
        Await.until("the prompt", () -> DaikanPushHandler.getGrabOrderState().isEnabled());
        // The last entry in the host's screen-prompt log is TRUE while the prompt holds the
        // screen, and it turns FALSE once the prompt is answered.
        assertEquals(Boolean.TRUE, HostExample.SCREEN_PROMPTS.get(HostExample.SCREEN_PROMPTS.size() - 1));
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // The prompt activity is only recorded as started, so the test builds it from that intent
        // in order to inspect its views.
        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(MsgScreenPromptActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<MsgScreenPromptActivity> prompt = Robolectric.buildActivity(MsgScreenPromptActivity.class, screen).setup();
        assertEquals("Agent Li", ((TextView) prompt.get().findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(DaikanPushHandler.getGrabOrderState().isPromptRunning());
        // Idling the main looper for 55.5 s leaves about 60 − 55.5 = 4.5 s of the timeout, so the
        // countdown must read 00:0x.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(55500));
        String countdown = ((TextView) prompt.get().findViewById(R.id.tv_countdown)).getText().toString();
        assertTrue(countdown, countdown.matches("00:0[0-9]"));

        // Answering accepts the invitation: the prompt finishes and the tour opens with the card's
        // schemeUrl as its URL.
        prompt.get().findViewById(R.id.ll_response_immediately).performClick();
        Await.until("the tour", () -> prompt.get().isFinishing());
        Intent tour = shadowOf(app()).getNextStartedActivity();
        assertEquals(VrWebviewActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("https://vr.example/vr/abcdefghijklmnop?live=1", tour.getStringExtra(VrWebviewActivity.KEY_URL));
        assertFalse(DaikanPushHandler.getGrabOrderState().isEnabled());
        assertEquals(Boolean.FALSE, HostExample.SCREEN_PROMPTS.get(HostExample.SCREEN_PROMPTS.size() - 1));
        // Runs the prompt activity through the rest of its lifecycle so that it is destroyed
        // before the next test starts.
        prompt.pause().stop().destroy();
    }

    @Test
    public void expiredBusyAndTakenInvitationsAreRefused() throws Exception {
        // a push with no data is reported as one not understood
        arrive("");
        // The parse failure is posted to analytics under the host's user id with the handler's
        // parse error code.
        DigPosts.await("http://test.analytics.example/t.gif", "27305", HostExample.USER_ID,
                "\"error_no\":\"" + DaikanPushHandler.ERROR_CODE_PARSE + "\"");
        String room = "room-" + System.nanoTime();
        agentOpensRoom(room);
        // A cancel action, and then a send while the host reports a busy call, must both be
        // dropped without raising a prompt.
        arrive(push(room, "inv-cancelled", "cancel"));
        HostExample.busyCall = true;
        arrive(push(room, "inv-busy", "send"));
        // The 300 ms sleep and the looper idle give any asynchronous handling time to finish
        // before the test checks that nothing was started.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(DaikanPushHandler.getGrabOrderState().isEnabled());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // a clicked push whose invitation someone else already won: too late, back to the host's main page
        HostExample.busyCall = false;
        String taken = "inv-" + System.nanoTime();
        // Accepting this id through the room-opening request claims the invitation first, so the
        // clicked push below finds it already taken.
        agentOpensRoom(taken);
        Router.create(HostExample.SCHEME + "://vr/daikan_push_clicked").with("data", push(room, taken, "send")).call();
        Await.until("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app().getString(R.string.cl_graborder_too_late), ShadowToast.getTextOfLatestToast());
        assertEquals(HostExample.MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // the click guard lets pushes through again after 3 s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /** The host's IM listener hears a tour card from the agent. */
    private static void tourCard(String agent) {
        // The card carries only a house code and a scheme URL; the two tests below show that
        // whether it prompts depends on the sender having a live room.
        String card = "{\"houseCode\":\"h-8\",\"schemeUrl\":\"https://vr.example/vr/abcdefghijklmnop?live=1\"}";
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", 88);
        msg.addProperty("convId", 77);
        msg.addProperty("msgType", 2);
        msg.addProperty("sendTime", System.currentTimeMillis());
        msg.addProperty("msgContent", card);
        // The conversation lists the host user and the sender as members, and the sender's ucid
        // reaches the prompt as its fromUcid extra.
        JsonObject conv = com.google.gson.JsonParser.parseString("{\"convId\":77,\"members\":[{\"ucid\":\""
                + HostExample.USER_ID + "\"},{\"ucid\":\"" + agent + "\",\"name\":\"Agent Li\"}]}").getAsJsonObject();
        JsonObject push = new JsonObject();
        push.add("convBean", conv);
        push.add("msg", msg);
        // Only the first registered push listener is fed, so the host must have registered the
        // SDK's listener when it started.
        HostExample.PUSH_LISTENERS.get(0).callback(push.toString());
    }

    @Test
    public void aTourCardFromTheImListenerPromptsWhileTheAgentsRoomIsLive() throws Exception {
        agentOpensRoom("room-" + System.nanoTime());
        tourCard(AGENT);
        Await.until("the prompt", () -> DaikanPushHandler.getGrabOrderState().isEnabled());
        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(MsgScreenPromptActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(AGENT, screen.getStringExtra("fromUcid"));
    }

    @Test
    public void aTourCardFromAnAgentWithNoLiveRoomDoesNotPrompt() throws Exception {
        agentOpensRoom("room-" + System.nanoTime());
        tourCard("agent-9");
        // The refusal is posted under the sender's id, not the host user's, with the no-live error
        // code.
        DigPosts.await("http://test.analytics.example/t.gif", "27305", "agent-9", "\"error_no\":\"" + DaikanPushHandler.ERROR_CODE_NO_LIVE + "\"");
        assertFalse(DaikanPushHandler.getGrabOrderState().isEnabled());
    }

    @Test
    public void aCardRefusedWhileBusyLetsTheNextClickThrough() throws Exception {
        // A card refused while a call is busy must not leave the click guard closed, or the click
        // that follows would be swallowed.
        HostExample.busyCall = true;
        tourCard(AGENT);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HostExample.busyCall = false;
        Router.create(HostExample.SCHEME + "://vr/daikan_push_clicked").with("data", push("room-x", "inv-" + System.nanoTime(), "send")).call();
        Await.until("the click's answer", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(VrWebviewActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Idling 3 s lets the click guard reopen so that it cannot block clicks in a later test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }
}
