/*
 * Robolectric tests of ABTestClient against flags served by DigEndpoints. init fetches the keys
 * named by getExpKey, stores them with an expiry and passes them to the callback, which appends
 * each map to results. Reads refetch only once the expiry has passed, a refused fetch keeps what
 * was stored, and the plug-in start fetches the flags an RTC room reports by. Background work is
 * awaited with Await.until, and callbacks are told apart by their index in results.
 */
package com.cydetec.common.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.cydetec.common.abtest.internal.PrefsHelper;
import com.cydetec.common.vr.trtc.TRtcSdkManager;
import com.cydetec.common.vr.webview.VrPageTest;
import com.cydetec.sdk.trtc.AbTestConfig;
import com.cydetec.sdk.trtc.stats.TrtcDigStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import example.HostExample;
import standin.server.DigEndpoints;
import testsupport.AbFlags;
import testsupport.Await;
import testsupport.DigPosts;
import testsupport.RtcPage;
import testsupport.StandIn;

/**
 * Flags fetched from the stand-in flag service, stored with their expiry, refetched once
 * expired and handed to the callback; the plug-in start asks for the flags a room reports by.
 */
@RunWith(RobolectricTestRunner.class)
public class ABTestClientTest {
    /**
     * Preferences name under which PrefsHelper keeps the stored flags and the expire time; the
     * tests use it to seed and inspect both.
     */
    private static final String PREFS = "abtest_preferences";

    private Application app;
    /**
     * Callback maps in arrival order; a CopyOnWriteArrayList lets the test thread read it while
     * another thread appends.
     */
    private final List<Map<String, String>> results = new CopyOnWriteArrayList<>();

    /**
     * Gives null for udid, token and ssid, so only the passed uuid identifies the device;
     * getExpKey names two comma-separated flags to fetch.
     */
    static class HostConfig extends DefaultConfig {
        private final String uuid;

        HostConfig(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public boolean isDebug() {
            return true;
        }

        @Override
        public String getUserAgent() {
            return "TestApp/1.0";
        }

        @Override
        public String getUdid() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getSsid() {
            return null;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getExpKey() {
            return "ab-test-exp-684,plain-flag";
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        AbFlags.noFetchOut();
        app = RuntimeEnvironment.getApplication();
        ABTestClient.setCallback(new ABTestCallback() {
            @Override
            public void onResult(Map<String, String> flags) {
                results.add(flags);
            }
        });
    }

    @Test
    public void flagsAreFetchedStoredAndRefetchedWhenExpired() throws Exception {
        DigEndpoints.putFlag("ab-test-exp-684", "{\"switchOpen\":\"true\",\"maxUploaderCount\":\"30\"}");
        DigEndpoints.putFlag("plain-flag", "1");
        DigEndpoints.putFlag("not-asked", "\"x\"");
        // An expiry of 0 marks the stored flags as stale, so init has to fetch.
        PrefsHelper.putLong(app, "expire", 0, PREFS);

        long start = System.currentTimeMillis();
        ABTestClient.init(app, new HostConfig("uuid-1"));
        Await.until("the flags", () -> results.size() == 1);
        Map<String, String> flags = results.get(0);
        // A numeric flag value comes back in decimal form, so "1" becomes "1.0". not-asked is left
        // out because getExpKey does not name it.
        assertEquals("1.0", flags.get("plain-flag"));
        assertFalse(flags.containsKey("not-asked"));
        Map<?, ?> exp = new Gson().fromJson(flags.get("ab-test-exp-684"), Map.class);
        assertEquals("true", exp.get("switchOpen"));
        long expire = PrefsHelper.getLong(app, "expire", 0, PREFS);
        // The expiry lands 1800 s (30 minutes) after the fetch. Bounding it by the times before
        // and after init allows for however long the fetch took.
        assertTrue(expire >= start + 1800 * 1000L && expire <= System.currentTimeMillis() + 1800 * 1000L);
        assertEquals(flags, ABTestClient.getFlags());
        // AbTestConfig takes its values from the ab-test-exp-684 flag's JSON, so maxUploaderCount
        // 30 shows up there as well.
        assertEquals("30", AbTestConfig.getExpConfig().get("maxUploaderCount"));

        DigEndpoints.putFlag("plain-flag", "2");
        ABTestClient.fetchFlags(false);
        // Not expired: the callback gets the stored flags and nothing is asked.
        assertEquals("1.0", results.get(1).get("plain-flag"));

        PrefsHelper.putLong(app, "expire", System.currentTimeMillis() - 1, PREFS);
        // Expired: this read still gives the stored flags and asks the service again.
        assertEquals("1.0", ABTestClient.getFlags().get("plain-flag"));
        // The stale read above triggered the refetch, so a third callback arrives carrying the new
        // value 2 as "2.0".
        Await.until("the refetch", () -> results.size() == 3);
        assertEquals("2.0", results.get(2).get("plain-flag"));
        assertEquals("2.0", ABTestClient.getFlags().get("plain-flag"));
    }

    @Test
    @Config(shadows = RtcPage.RecordingWebView.class)
    public void thePlugInStartFetchesTheFlagsARoomReportsBy() throws Exception {
        // the statistics reporter keeps the collector URL of the process's first room
        ReflectionHelpers.setStaticField(TrtcDigStatistics.class, "instance", null);
        // The room takes its intervals, uploader count and collector URL from these two experiment
        // flags.
        DigEndpoints.putFlag("ab-test-exp-604", "{\"timeInterval\":\"1000\"}");
        DigEndpoints.putFlag("ab-test-exp-684", "{\"switchOpen\":\"true\",\"timeInterval\":\"500\","
                + "\"maxUploaderCount\":\"1\",\"digUrl\":\"https://test.dig.example/live.gif\"}");
        VrPageTest.newProcess();
        try {
            HostExample.start();
            // Waits until the first callback holds both flags, so the room is created with them in
            // place.
            Await.until("the flags", () -> !results.isEmpty() && results.get(0).size() == 2);
            RtcPage page = new RtcPage("token-1");
            // Creates room 56 for user ab1, then sets a 300 ms volume interval; the page answers
            // through the callbacks named onCreate and onVolume.
            page.action("cydetec://vrrtc/createRtcRoom?type=1&version=3&uid=ab1&rid=56&token=page-token", "onCreate");
            page.action("cydetec://vrrtc/setUserVoiceVolume?interval=300", "onVolume");
            page.await("onCreate", 1);
            // Moves the main looper's clock 2250 ms so the timers the room set, at the intervals
            // from the flags and the volume call, get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2250));

            page.action("cydetec://vrrtc/quitRoom", "onQuit");
            page.await("onQuit", 1);

            // Statistics go to the digUrl that the flag named and carry roomId 56. Volume data
            // goes to the fixed volume collector, with user ab1 and scene 56.
            DigPosts.await("https://test.dig.example/live.gif", "onStatistics", "\"roomId\":\"56\"");
            DigPosts.await("https://dig.example/pvoice.gif", "userVolumes", "\"userId\":\"ab1\"", "\"sceneId\":56");
        } finally {
            // Tears down the RTC manager and resets process state even when an assertion fails, so
            // later tests start clean.
            TRtcSdkManager.getInstance().onDestroy();
            VrPageTest.newProcess();
        }
    }

    @Test
    public void aRefusedFetchKeepsTheStoredFlags() throws Exception {
        // Seeds stored flags with expiry 1, a time long past, so init has to fetch.
        PrefsHelper.putString(app, "flags", "{\"kept\":\"yes\"}", PREFS);
        PrefsHelper.putLong(app, "expire", 1, PREFS);

        // No uuid, udid or device id: the service answers code 1.
        ABTestClient.init(app, new HostConfig(null));
        Await.until("the answer", () -> results.size() == 1);
        // A refused fetch still calls back, with an empty map, and leaves both the stored flags
        // and the expiry untouched.
        assertTrue(results.get(0).isEmpty());
        assertEquals("{\"kept\":\"yes\"}", PrefsHelper.getString(app, "flags", null, PREFS));
        assertEquals(1, PrefsHelper.getLong(app, "expire", 0, PREFS));
    }
}
