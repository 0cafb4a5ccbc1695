/*
 * Tests how exposure, click and page events are built. One test passes views to onViewExpose
 * directly and compares the default exposure event with one whose extras set its own event id,
 * name and product; another lets the tracker layout find exposed views by itself as a page is
 * shown and then scrolled. A page that implements ItemJsonProvider is asked for extra JSON with a
 * track type for each kind of event, and a click is still recorded when that provider throws.
 */
package com.cydetec.sdk.analytics.internal.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AnalyticsTestSupport.data;
import static testsupport.AnalyticsTestSupport.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cydetec.sdk.analytics.AnalyticsResources;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.bridge.EventsBridge;
import com.cydetec.sdk.analytics.callback.ItemJsonProvider;
import com.cydetec.sdk.analytics.util.ViewUtils;
import com.google.gson.JsonObject;
import com.prirevio.viewtracker.internal.ui.TrackerFrameLayout;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventProcessorTest {

    /** A page that adds the track type it is asked for to each event. */
    public static class TypedPage extends Activity implements ItemJsonProvider {
        /**
         * When true, getItemJson throws, which lets a test check that a failing provider does not
         * stop the click event.
         */
        boolean broken;

        @Override
        public JsonObject getItemJson(int trackType) {
            if (broken) {
                throw new IllegalStateException("host bug");
            }
            JsonObject json = new JsonObject();
            json.addProperty("track", trackType);
            return json;
        }
    }

    @After
    public void tearDown() throws Exception {
        AnalyticsSdk.setSdkEnabled(false);
        // also lets the click gate open again
        AnalyticsTestSupport.settle();
    }

    /**
     * Replaces the content view with a FrameLayout holding one new Button and returns that button,
     * so after a second call only the second button is attached.
     */
    private static View addView(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        Button view = new Button(activity);
        root.addView(view);
        activity.setContentView(root);
        return view;
    }

    @Test
    public void exposedViewsGiveExposureEventsWithTheirOwnOrTheDefaultEventId() {
        AnalyticsTestSupport.init();
        AnalyticsSdk.setSdkEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View card = addView(activity);
        ViewUtils.setDigV2Param(card, "house_1", "ele_1", true);
        View banner = addView(activity);
        ViewUtils.setExposedWithId(banner, true, "1.0");
        // The extras give the banner its own event id 20001, event name and product id; the checks
        // below show that evt does not appear in the event's data and that tracking_ver is not
        // added.
        ViewUtils.getEventExtra(banner).addProperty("evt", "20001");
        ViewUtils.getEventExtra(banner).addProperty("event", "banner_show");
        ViewUtils.getEventExtra(banner).addProperty("pid", "vr_banner");

        // onViewExpose returns 1 for the card, whose event takes the default id 9 and the name
        // expose, with the card's item and element ids in its data.
        assertEquals(1, AnalyticsEventProcessor.getInstance().onViewExpose(card));
        AnalyticsEventProcessor.getInstance().onViewExpose(banner);

        JsonObject cardEvent = events("9").get(0);
        assertEquals("expose", cardEvent.get("eventName").getAsString());
        assertEquals("house_1", data(cardEvent).get("item_id").getAsString());
        assertEquals("ele_1", data(cardEvent).get("eleid").getAsString());
        assertEquals("2.0", data(cardEvent).get("tracking_ver").getAsString());
        JsonObject bannerEvent = events("20001").get(0);
        assertEquals("banner_show", bannerEvent.get("eventName").getAsString());
        assertEquals("vr_banner", bannerEvent.get("productId").getAsString());
        assertFalse(data(bannerEvent).has("tracking_ver"));
        assertFalse(data(bannerEvent).has("evt"));
    }

    @Test
    public void theDetectorReportsEachExposedViewOnceWhenItIsShown() {
        AnalyticsTestSupport.init();
        // Only create runs here, so the views and their exposure settings are in place before
        // start, resume and visible show the page.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        Button top = new Button(activity);
        Button hidden = new Button(activity);
        Button below = new Button(activity);
        // hidden is invisible and below sits under a 3000-high spacer, so at first only top is on
        // screen.
        hidden.setVisibility(View.INVISIBLE);
        list.addView(top, ViewGroup.LayoutParams.MATCH_PARENT, 100);
        list.addView(hidden, ViewGroup.LayoutParams.MATCH_PARENT, 100);
        list.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 3000);
        list.addView(below, ViewGroup.LayoutParams.MATCH_PARENT, 100);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        activity.setContentView(scroll);
        ViewUtils.setDigV2Param(top, "top", null, true);
        ViewUtils.setDigV2Param(hidden, "hidden", null, true);
        ViewUtils.setDigV2Param(below, "below", null, true);

        long start = System.currentTimeMillis();
        controller.start().resume().visible();
        AnalyticsTestSupport.idleMain();
        // Laying top out again must not report it a second time.
        top.requestLayout();
        AnalyticsTestSupport.idleMain();
        assertEquals(1, events("9").size());
        assertEquals("top", data(events("9").get(0)).get("item_id").getAsString());
        TrackerFrameLayout tracker = activity.findViewById(AnalyticsResources.Ids.analytics_sdk_tracker_frame_layout);
        // The tracker stores when top was first shown, and that time must fall between the test's
        // start and now.
        long shown = tracker.getExposure(ViewUtils.getExposeId(top)).beginTime;
        assertTrue(shown >= start && shown <= System.currentTimeMillis());

        // Scrolling to 3100 moves past top, hidden and most of the spacer, so below, which starts
        // at 3200, comes into view.
        scroll.scrollTo(0, 3100);
        // the view root tells of the scroll when it next draws, which Robolectric's window does not
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(2, events("9").size());
        assertEquals("below", data(events("9").get(1)).get("item_id").getAsString());
        // Even after the scroll, the invisible view has no exposure record.
        assertNull(tracker.getExposure(ViewUtils.getExposeId(hidden)));
    }

    @Test
    public void pagesAreAskedForTheTrackTypeOfEachEvent() {
        AnalyticsTestSupport.init();
        ActivityController<TypedPage> controller = Robolectric.buildActivity(TypedPage.class).setup();
        View view = addView(controller.get());
        // One click, one exposure and the pause give one event of each kind, and each event's
        // extra carries the provider's track type: 1, 2 and 3.
        EventsBridge.trackClick(view, v -> { });
        AnalyticsEventProcessor.getInstance().onViewExpose(view);
        controller.pause();

        assertEquals(3, data(events("6").get(0)).getAsJsonObject("extra").get("track").getAsInt());
        assertEquals(1, data(events("7").get(0)).getAsJsonObject("extra").get("track").getAsInt());
        assertEquals(2, data(events("9").get(0)).getAsJsonObject("extra").get("track").getAsInt());
    }

    @Test
    public void aClickIsStillCountedWhenTheViewsDetailsCannotBeRead() {
        AnalyticsTestSupport.init();
        TypedPage page = Robolectric.buildActivity(TypedPage.class).setup().get();
        View view = addView(page);
        ViewUtils.setItemId(view, "btn_buy");
        // Set after setup, so only provider calls made after this point throw.
        page.broken = true;

        // trackClick still returns 2 and stores one event, but that event has no item_id, because
        // the view's details could not be read.
        assertEquals(2, EventsBridge.trackClick(view, v -> { }));
        List<JsonObject> clicks = events("7");
        assertEquals(1, clicks.size());
        assertFalse(data(clicks.get(0)).has("item_id"));
    }
}
