/*
 * Checks that an Activity implementing PageNameProvider can be tracked again by hand to switch its
 * page name, so the tracker moves the earlier name into the previous slot, and that trackActivity
 * refuses a plain Activity. It then pauses that Activity and clicks a view built on the
 * application context, and expects the click event to carry the Activity's current page and its
 * referer. AnalyticsTestSupport.settle() runs after the test in tearDown.
 */
package com.cydetec.sdk.analytics.internal.page.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static testsupport.AnalyticsTestSupport.events;
import static testsupport.AnalyticsTestSupport.idleMain;

import android.app.Activity;
import android.view.View;

import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.bridge.EventsBridge;
import com.cydetec.sdk.analytics.callback.PageNameProvider;
import com.cydetec.sdk.analytics.exception.AnalyticsStateException;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityPageTrackerTest {

    @After
    public void tearDown() throws Exception {
        AnalyticsTestSupport.settle();
    }

    /** One Activity showing several tabs, each a page of its own. */
    public static class TabsPage extends Activity implements PageNameProvider {
        /**
         * getPageName returns this field each time it is called; the page entered on setup() is
         * tab_home, which the assertions later expect as the previous page once the test switches
         * to tab_map.
         */
        String tab = "tab_home";

        @Override
        public String getPageName() {
            return tab;
        }
    }

    @Test
    public void aMultiPageActivitySwitchesPagesAndStaysTheTopWhilePaused() {
        AnalyticsTestSupport.init();
        ActivityController<TabsPage> controller = Robolectric.buildActivity(TabsPage.class).setup();
        TabsPage tabs = controller.get();
        tabs.tab = "tab_map";
        AnalyticsSdk.trackActivity(tabs);
        try {
            // A plain Activity does not implement PageNameProvider, so trackActivity is expected
            // to throw AnalyticsStateException; reaching fail means it was accepted.
            AnalyticsSdk.trackActivity(Robolectric.buildActivity(Activity.class).get());
            fail("only multi-page activities are tracked by hand in debug");
        } catch (AnalyticsStateException expected) {
        }

        ActivityPageTracker tracker = ActivityPageTracker.getInstance();
        assertEquals("tab_map", tracker.getCurrentUiCode());
        assertEquals("tab_home", tracker.getPreviousUiCode());

        // a view made on the application context, clicked while the page is pausing, still
        // belongs to that page
        View floating = new View(RuntimeEnvironment.getApplication());
        tabs.setContentView(floating);
        controller.pause();
        // The view's context is the application, not the Activity, so assertSame checks that
        // findActivityForView still returns the Activity whose content holds the view, even after
        // pause().
        assertSame(tabs, AnalyticsTools.findActivityForView(floating));
        EventsBridge.trackClick(floating, v -> { });
        idleMain();
        // The first event listed under "7" is expected to be this click, tagged with the tab
        // switched to by hand as uiCode and the tab before it as refererUiCode.
        JsonObject click = events("7").get(0);
        assertEquals("tab_map", click.get("uiCode").getAsString());
        assertEquals("tab_home", click.get("refererUiCode").getAsString());
    }
}
