/*
 * Checks that init stores the given config, turns logging on and sets up the view tracker, and
 * that configureViewTracker can switch off exposure tracking and its log. It then sets up and
 * pauses an Activity and checks that the two events with id 6 carry the product, city, session,
 * user and location values of the test config. tearDown disables the SDK and settles pending work
 * so that no state carries over into the next test.
 */
package com.cydetec.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.AnalyticsTestSupport.data;
import static testsupport.AnalyticsTestSupport.events;

import android.app.Activity;

import com.cydetec.sdk.analytics.util.AnalyticsLog;
import com.google.gson.JsonObject;
import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSdkTest {

    @After
    public void tearDown() throws Exception {
        AnalyticsSdk.setSdkEnabled(false);
        AnalyticsTestSupport.settle();
    }

    @Test
    public void initConfiguresTheSdkAndStartsPageTracking() {
        AnalyticsTestSupport.Config config = AnalyticsTestSupport.init();
        assertSame(config, AnalyticsSdk.getConfig());
        assertTrue(AnalyticsLog.enabled);
        assertSame(RuntimeEnvironment.getApplication(), ViewTrackerConfig.mApplication);
        assertTrue(ViewTrackerConfig.trackerExposureOpen);
        AnalyticsSdk.configureViewTracker(RuntimeEnvironment.getApplication(), false, false);
        assertFalse(ViewTrackerConfig.trackerExposureOpen);
        assertFalse(ViewTrackerConfig.logOpen);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Enabling the SDK between setup and pause splits the two events: the first, raised during
        // setup, lacks tracking_ver, and the second, raised by pause, carries it.
        AnalyticsSdk.setSdkEnabled(true);
        controller.pause();

        assertEquals(2, events("6").size());
        JsonObject enter = events("6").get(0);
        assertEquals("vr_app", enter.get("productId").getAsString());
        assertEquals("110000", enter.get("cityId").getAsString());
        assertEquals("ssid-1", enter.get("ssid").getAsString());
        assertEquals("ucid-1", enter.get("ucid").getAsString());
        // A delta of 0 demands exactly the longitude from the config.
        assertEquals(116.3, enter.get("longitude").getAsDouble(), 0);
        assertEquals(Activity.class.getName(), enter.get("pageClassName").getAsString());
        assertFalse(data(enter).has("tracking_ver"));
        // once the SDK is enabled, events carry the data format version
        assertEquals("2.0", data(events("6").get(1)).get("tracking_ver").getAsString());
    }
}
