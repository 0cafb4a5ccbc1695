package com.cydetec.sdk.analytics.internal.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AnalyticsTestSupport.idleMain;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.cydetec.common.dig.DigUrls;
import com.cydetec.sdk.analytics.bridge.EventsBridge;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.EventDao;
import com.cydetec.sdk.analytics.util.ViewUtils;
import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.server.DigEndpoints;
import testsupport.AnalyticsTestSupport;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventQueueTest {

    private ActivityController<Activity> controller;
    private Button button;

    @After
    public void tearDown() throws Exception {
        AnalyticsTestSupport.settle();
    }

    /**
     * Shows a page with a button; leaving and entering it again stores what earlier tests left in
     * the buffer, so the buffer then holds just the page's enter event.
     */
    private String clickView(String itemId) throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        leavePage();
        Activity activity = controller.get();
        button = new Button(activity);
        activity.setContentView(button);
        ViewUtils.setItemId(button, itemId);
        return itemId;
    }

    /** Leaving the page stores the buffer and uploads; waits for the upload's result. */
    private void leavePage() throws Exception {
        controller.pause();
        AnalyticsTestSupport.settle();
        controller.resume();
    }

    private void click() {
        EventsBridge.trackClick(button, (View v) -> { });
        idleMain();
    }

    /** The events that are clicks on the given view. */
    private static int clicks(List<AnalyticsEventBean> events, String itemId) {
        int count = 0;
        for (AnalyticsEventBean row : events) {
            JsonElement id = row.eventData.get("item_id");
            if (id != null && !id.isJsonNull() && itemId.equals(id.getAsString())) {
                count++;
            }
        }
        return count;
    }

    /** Rows of the events table that hold clicks on the given view. */
    private static int stored(String itemId) {
        return clicks(EventDao.getInstance().getEventsSince(0), itemId);
    }

    /**
     * Waits until the clicks are in the queue's buffer: they enter it on the queue's own thread,
     * and its 10 s timer counts from there.
     */
    private static void awaitBuffered(String itemId, int count) throws Exception {
        List<AnalyticsEventBean> pending = ReflectionHelpers.getField(
                ReflectionHelpers.getField(AnalyticsEventProcessor.getInstance(), "queue"), "pendingEvents");
        Await.until(count + " clicks buffered", () -> clicks(pending, itemId) == count);
    }

    /** Clicks on the given view that reached the collector. */
    private static int collected(String itemId) {
        int count = 0;
        for (DigEndpoints.Post post : DigEndpoints.received(DigUrls.prodTrackUrl)) {
            count += post.json.split("\"" + itemId + "\"", -1).length - 1;
        }
        return count;
    }

    /** Waits until the clicks are stored and sent, running the UI thread, where results come. */
    private static void awaitSent(String itemId, int clicks) throws Exception {
        Await.until(clicks + " clicks sent", () -> collected(itemId) >= clicks && stored(itemId) == 0);
    }

    @Test
    public void bufferedEventsAreStoredPostedToTheCollectorAndDeletedOnceSent() throws Exception {
        AnalyticsTestSupport.init();
        String itemId = clickView("buy_" + System.nanoTime());

        // with the enter event, nine clicks fill the buffer of ten: before that nothing is stored
        for (int i = 0; i < 8; i++) {
            click();
        }
        awaitBuffered(itemId, 8);
        assertEquals(0, stored(itemId) + collected(itemId));
        click();
        awaitSent(itemId, 9);
        assertEquals(9, collected(itemId));
        assertEquals(0, stored(itemId));

        // a single event is stored and sent once the buffer's 10 s are up
        String later = clickView("later_" + System.nanoTime());
        click();
        awaitBuffered(later, 1);
        assertEquals(0, collected(later));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitSent(later, 1);
        assertEquals(1, collected(later));
        assertEquals(0, stored(later));
    }

    @Test
    public void eventsTheCollectorRefusesStayStoredForTheNextUpload() throws Exception {
        AnalyticsTestSupport.Config config = AnalyticsTestSupport.init();
        config.deviceType = "https://collect.analytics.example/moved.gif";
        String itemId = clickView("refused_" + System.nanoTime());
        click();
        leavePage();
        assertEquals(1, stored(itemId));

        config.deviceType = DigUrls.prodTrackUrl;
        leavePage();
        awaitSent(itemId, 1);
        assertEquals(1, collected(itemId));
        assertEquals(0, stored(itemId));
    }
}
