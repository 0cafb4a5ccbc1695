package com.cydetec.common.vr.trtc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydetec.common.vr.base.StatisticsTracker;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.sdk.trtc.stats.TrtcDigStatistics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AbFlags;
import testsupport.DigPosts;
import testsupport.RtcPage;

/**
 * A room's analytics events reach the tracker, and with their A/B switches on, its TRTC statistics
 * and volumes reach the collectors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RtcPage.RecordingWebView.class)
public class RtcReportsTest {
    private final List<String> tracked = new ArrayList<>();

    @Before
    public void setUp() {
        // The statistics reporter keeps the uploader, and with it the collector URL, of the first
        // room in the process: a new process start drops it, so this test's A/B config counts.
        ReflectionHelpers.setStaticField(TrtcDigStatistics.class, "instance", null);
    }

    @After
    public void tearDown() {
        TRtcSdkManager.getInstance().onDestroy();
    }

    @Test
    public void roomEventsReachTheTrackerAndTheCollectors() throws Exception {
        AbFlags.load(RuntimeEnvironment.getApplication(), "ab-test-exp-604", "{\"timeInterval\":\"1000\"}");
        AbFlags.load(RuntimeEnvironment.getApplication(), "ab-test-exp-684", "{\"switchOpen\":\"true\",\"timeInterval\":\"500\","
                + "\"maxUploaderCount\":\"1\",\"digUrl\":\"https://test.dig.example/live.gif\"}");
        RtcPage page = new RtcPage("token-1");
        VrSdk.setStatisticsTracker((StatisticsTracker) Proxy.newProxyInstance(StatisticsTracker.class.getClassLoader(),
                new Class<?>[]{StatisticsTracker.class}, (p, method, args) -> {
                    tracked.add(method.getName() + Arrays.toString(args));
                    return null;
                }));

        page.action("cydetec://vrrtc/createRtcRoom?type=1&version=3&uid=u1&rid=55&token=page-token", "onCreate");
        page.action("cydetec://vrrtc/setUserVoiceVolume?interval=300", "onVolume");
        page.await("onCreate", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2250));
        page.action("cydetec://vrrtc/quitRoom", "onQuit");
        page.await("onQuit", 1);

        String trackedText = tracked.toString();
        assertTrue(trackedText, trackedText.contains("reportRtcEnter[55, u1, cydetec://vrrtc/createRtcRoom"));
        assertTrue(trackedText, trackedText.contains("reportRtcEnterBack[55, u1, {"));
        assertTrue(trackedText, trackedText.contains("reportRtcQuit[55, u1, cydetec://vrrtc/quitRoom"));
        // The SDK's own room reports: the sign round trip and the entry, under the room-callback event.
        assertTrue(trackedText, trackedText.contains("reportRtcEvent[calroto_apph5, 31769"));
        assertTrue(trackedText, trackedText.contains("reportRtcEvent[calroto_apph5, 31770"));

        DigPosts.await("https://test.dig.example/live.gif", "onStatistics", "\"rtt\"");
        DigPosts.await("https://dig.example/pvoice.gif", "userVolumes", "\"userId\":\"u1\"", "\"sceneId\":55");
    }
}
