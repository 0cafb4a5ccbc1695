/*
 * Runs DigReporter.uploadItems with flush emptied and submitTask only recording each wrapper, then
 * reads the items in place to check how events are named from the event id and action status, how
 * some ids are rewritten, and how global extras are merged into the action. A second test sets an
 * operator code on the shadow TelephonyManager and reads the carrier name DigUtils gives for it.
 */
package com.cydetec.common.dig;

import static com.cydetec.common.dig.DigReportTest.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules the reports rest on: the event name derived from the event id and action status, global
 * extras merged into the action, and the carrier name taken from the operator code.
 */
@RunWith(RobolectricTestRunner.class)
public class DigRulesTest {

    /**
     * Leaves the action null when no status is given, so any action the item has afterwards was
     * added by the reporter.
     */
    private static DigPostItemData item(String eventId, String status) {
        DigPostItemData item = new DigPostItemData();
        item.setEventId(eventId);
        if (status != null) {
            JsonObject action = new JsonObject();
            action.addProperty("status", status);
            item.setAction(action);
        }
        return item;
    }

    @Test
    public void eventNamesAndExtras() throws Exception {
        DigReportTest.start();
        final List<DataWrapper> submitted = new ArrayList<>();
        // With both overrides the upload stays in memory: nothing is sent, and each wrapper that
        // would be submitted is kept for the count at the end.
        DigReporter reporter = new DigReporter(null, config(DigUrls.prodTrackUrl)) {
            @Override
            void flush() {
            }

            @Override
            void submitTask(DataWrapper dataWrapper) {
                submitted.add(dataWrapper);
            }
        };
        DigUtils.putExtra("scene", "tour");
        List<DigPostItemData> items = new ArrayList<>();
        // Traced from the assertions: 5 with status 0 becomes AppEnd with id 15, 6 with status 0
        // becomes AppViewJump with id 16, 7 becomes AllTrackClick, and 42, which has no rule,
        // becomes default and still gets the scene extra.
        items.add(item("5", "0"));
        items.add(item("6", null));
        items.add(item("6", "0"));
        items.add(item("7", null));
        items.add(item("42", null));
        reporter.uploadItems(items, null, new DigParams());

        assertEquals("AppEnd", items.get(0).event);
        assertEquals("15", items.get(0).getEventId());
        // Extras give every item an action, so eventId 6 without its own status is left unnamed.
        assertNull(items.get(1).event);
        assertEquals("AppViewJump", items.get(2).event);
        assertEquals("16", items.get(2).getEventId());
        assertEquals("AllTrackClick", items.get(3).event);
        assertEquals("default", items.get(4).event);
        assertEquals("tour", items.get(4).getAction().get("scene").getAsString());
        // All five items go into one submitted wrapper.
        assertEquals(1, submitted.size());
    }

    @Test
    public void carrierNameFromTheOperatorCode() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and the operator code is set on the shadow before
        // getCarrierName reads it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setNetworkOperator("46011");
        assertEquals("中国电信", DigUtils.getCarrierName(app));
    }
}
