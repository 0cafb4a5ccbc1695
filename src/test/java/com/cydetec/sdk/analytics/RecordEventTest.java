/*
 * Records a custom event while a page annotated with @PageName is showing, then polls the event
 * store until the row appears. It checks that the row holds the event's data, the page's ui code
 * and class name, and the city from the test config.
 */
package com.cydetec.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.cydetec.sdk.analytics.annotation.PageName;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.EventDao;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RecordEventTest {

    @After
    public void tearDown() throws Exception {
        AnalyticsTestSupport.settle();
    }

    @PageName("house_detail")
    public static class HousePage extends Activity {
    }

    @Test
    public void aCustomEventIsStoredWithItsDataAndTheCurrentPage() throws Exception {
        AnalyticsTestSupport.init();
        Robolectric.buildActivity(HousePage.class).setup();
        Map<String, String> data = new HashMap<>();
        data.put("house_id", "42");

        AnalyticsSdk.recordEvent("vr_share", data);

        AnalyticsEventBean row = null;
        // Storing happens off this thread, so this polls up to 200 times with 10 ms pauses, about
        // two seconds, keeping the last row whose id is vr_share; if none appears, row stays null
        // and the assertion fails.
        for (int i = 0; i < 200 && row == null; i++) {
            for (AnalyticsEventBean each : EventDao.getInstance().getEventsSince(0)) {
                if ("vr_share".equals(each.eventId)) {
                    row = each;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull(row);
        assertEquals("42", row.eventData.get("house_id").getAsString());
        assertEquals("house_detail", row.uiCode);
        assertEquals(HousePage.class.getName(), row.pageClassName);
        assertEquals("110000", row.cityId);
    }
}
