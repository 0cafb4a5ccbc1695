/*
 * Drives two annotated Activities through a lifecycle in which page_a pauses before page_b starts,
 * both stop, and page_b then comes back. It checks the count of upload broadcasts seen by a local
 * receiver and the events listed under "5" and "6". The assertions fix the order: "5" holds three
 * events with statuses 1, 0 and 1, the last marked resumeFromBackground, and "6" holds five page
 * events, each checked for uiCode and status, and for refererUiCode where it is known.
 */
package com.cydetec.sdk.analytics.internal.page.tracker;

import static org.junit.Assert.assertEquals;
import static testsupport.AnalyticsTestSupport.data;
import static testsupport.AnalyticsTestSupport.events;
import static testsupport.AnalyticsTestSupport.idleMain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydetec.sdk.analytics.annotation.PageName;
import com.google.gson.JsonObject;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LifecycleMonitorTest {

    @After
    public void tearDown() throws Exception {
        AnalyticsTestSupport.settle();
    }

    @PageName("page_a")
    public static class PageA extends Activity {
    }

    @PageName("page_b")
    public static class PageB extends Activity {
    }

    @Test
    public void activityLifecyclesGivePageAndAppEventsAndTheUploadBroadcast() {
        AnalyticsTestSupport.init();
        // A one-element array lets the anonymous receiver increment a count that the test method
        // reads afterwards; a plain local int could not be changed from inside it.
        final int[] uploadBroadcasts = {0};
        Context app = RuntimeEnvironment.getApplication();
        PluginLocalBroadcastManager.registerReceiver(PluginLocalBroadcastManager.getInstance(app),
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        uploadBroadcasts[0]++;
                    }
                }, new IntentFilter("sdk_cydetec_dig_upload_event_action"));

        ActivityController<PageA> a = Robolectric.buildActivity(PageA.class).setup();
        a.pause();
        ActivityController<PageB> b = Robolectric.buildActivity(PageB.class).setup();
        // page_a stops only after page_b has started, as when one Activity opens another, so the
        // only status "0" event under "5" is expected with uiCode page_b, after b stops.
        a.stop();
        b.pause().stop();
        // Runs pending main-looper work before counting, so any broadcast posted there has been
        // delivered; exactly one is expected once both pages have stopped.
        idleMain();
        assertEquals(1, uploadBroadcasts[0]);
        b.restart().resume();

        List<JsonObject> app5 = events("5");
        assertEquals(3, app5.size());
        // Statuses are expected in order: "1" first, "0" with page_b when it stops, and "1" again
        // with resumeFromBackground set to "1" after restart().
        assertEquals("1", data(app5.get(0)).get("status").getAsString());
        assertEquals("0", data(app5.get(1)).get("status").getAsString());
        assertEquals("page_b", app5.get(1).get("uiCode").getAsString());
        assertEquals("1", data(app5.get(2)).get("status").getAsString());
        assertEquals("1", app5.get(2).get("resumeFromBackground").getAsString());

        List<JsonObject> pages = events("6");
        assertEquals(5, pages.size());
        // the page before page_a comes from whatever ran earlier; back from the background
        // page_b is still the page after page_a
        String[][] expected = {{"page_a", "1", null}, {"page_a", "0", null}, {"page_b", "1", "page_a"},
                {"page_b", "0", "page_a"}, {"page_b", "1", "page_a"}};
        // refererUiCode is checked only where expected[i][2] is set, because the first two page_a
        // events carry a referer left by whatever ran earlier.
        for (int i = 0; i < expected.length; i++) {
            JsonObject page = pages.get(i);
            assertEquals(expected[i][0], page.get("uiCode").getAsString());
            assertEquals(expected[i][1], data(page).get("status").getAsString());
            if (expected[i][2] != null) {
                assertEquals(expected[i][2], page.get("refererUiCode").getAsString());
            }
        }
    }
}
