/*
 * Builds a page holding a button, a checkbox and a three-row list, wires their listeners to
 * EventsBridge as host code would, and checks the click events with id 7 that result. The checks
 * cover the view's item and element ids, its xpath in the layout, its title and its extras, and
 * they show that a second click before the main looper runs again is dropped. setUp initialises
 * the SDK and idles the looper so the layout exists before each test, and tearDown settles pending
 * work.
 */
package com.cydetec.sdk.analytics.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.AnalyticsTestSupport.data;
import static testsupport.AnalyticsTestSupport.events;
import static testsupport.AnalyticsTestSupport.idleMain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydetec.sdk.analytics.util.ViewUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class EventsBridgeTest {

    private Activity activity;
    private Button button;
    private ListView list;
    private CheckBox check;

    @After
    public void tearDown() throws Exception {
        AnalyticsTestSupport.settle();
    }

    @Before
    public void setUp() {
        AnalyticsTestSupport.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        button = new Button(activity);
        button.setText("OK");
        check = new CheckBox(activity);
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        root.addView(button);
        root.addView(check);
        root.addView(list);
        activity.setContentView(root);
        // Idling runs the layout pass, so the list's child views exist for getChildAt and the
        // views' positions are known for their xpaths.
        idleMain();
    }

    @Test
    public void clicksFromTheHostsListenersBecomeEventsWithTheViewsIdsPathAndExtras() {
        ViewUtils.setDigV2Param(button, "btn_ok", "ele_ok", false);
        ViewUtils.getEventExtra(button).addProperty("house", "42");
        // evt is added as an extra, yet the assertions below require it to be absent from the
        // event's extra object.
        ViewUtils.getEventExtra(button).addProperty("evt", "999");
        final List<Integer> results = new ArrayList<>();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trackClick returns a status code; both clicks return 2, even the second one,
                // whose event is dropped.
                results.add(EventsBridge.trackClick(v, this));
            }
        });
        check.setOnCheckedChangeListener((button, checked) -> EventsBridge.trackCheckedChange(button, checked));
        list.setOnItemClickListener((parent, view, position, id) -> EventsBridge.trackItemClick(parent, view, position, id));

        button.performClick();
        // a second click before the UI thread comes round again is a duplicate and dropped
        button.performClick();
        assertEquals(Arrays.asList(2, 2), results);
        List<JsonObject> clicks = events("7");
        assertEquals(1, clicks.size());
        JsonObject click = data(clicks.get(0));
        assertEquals("btn_ok", click.get("item_id").getAsString());
        assertEquals("ele_ok", click.get("eleid").getAsString());
        // The xpath joins the root's class name with the item id and the button's index, 0, in its
        // parent.
        assertEquals("LinearLayout/btn_ok[0]", click.get("xpath").getAsString());
        assertEquals("OK", click.get("title").getAsString());
        JsonObject extra = click.getAsJsonObject("extra");
        assertEquals("42", extra.get("house").getAsString());
        assertFalse(extra.has("evt"));

        // Idling between the actions lets each of the next three produce its own event, bringing
        // the total to four.
        idleMain();
        check.setChecked(true);
        idleMain();
        list.performItemClick(list.getChildAt(1), 1, 1L);
        idleMain();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setPositiveButton("yes", (d, which) -> EventsBridge.trackDialogClick(d, which)).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();

        clicks = events("7");
        assertEquals(4, clicks.size());
        // The checkbox is child 1 of the root, which gives the index in its xpath.
        assertTrue(data(clicks.get(1)).get("xpath").getAsString().startsWith("LinearLayout/CheckBox[1]"));
        assertEquals("true", data(clicks.get(1)).get("checked").getAsString());
        // location is the list position, 1, passed to performItemClick.
        assertEquals(1, data(clicks.get(2)).get("location").getAsInt());
        assertEquals("positive", data(clicks.get(3)).get("item_id").getAsString());
    }
}
