/*
 * Checks the events with id 8 sent when a page is left. For a ListView and a RecyclerView they
 * carry the deepest position the adapter reported; for an AnalyticsScrollView they carry the
 * furthest scroll and whether the bottom was reached. The adapters report to EventsBridge from
 * getView and onBindViewHolder, and the test calls these directly instead of scrolling. Pausing
 * the Activity sends the three events, which the test then keys by xpath, or by "recycler" when an
 * event has no xpath.
 */
package com.cydetec.sdk.analytics.internal.adapter;

import static org.junit.Assert.assertEquals;
import static testsupport.AnalyticsTestSupport.data;
import static testsupport.AnalyticsTestSupport.events;
import static testsupport.AnalyticsTestSupport.idleMain;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetec.sdk.analytics.bridge.EventsBridge;
import com.cydetec.sdk.analytics.widget.AnalyticsScrollView;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdapterTrackerTest {

    @After
    public void tearDown() throws Exception {
        AnalyticsTestSupport.settle();
    }

    /** A ListView adapter that reports each getView, as the host's adapters do. */
    static class Rows extends BaseAdapter {
        /**
         * Fifty rows make positions 30 and 12, and the recycler's 31 and 13, valid.
         */
        @Override public int getCount() { return 50; }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EventsBridge.trackAdapterView(this, parent, position);
            // A given convertView is reused; the test always passes null, so a new TextView is
            // made each time.
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            view.setText("row " + position);
            return view;
        }
    }

    static class Cards extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EventsBridge.trackRecyclerBind(this, holder, position);
            ((TextView) holder.itemView).setText("card " + position);
        }

        @Override public int getItemCount() { return 50; }
    }

    @Test
    public void deepestListRecyclerAndScrollPositionsAreReportedOnPageLeave() {
        AnalyticsTestSupport.init();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(activity);
        Rows rows = new Rows();
        list.setAdapter(rows);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        Cards cards = new Cards();
        recycler.setAdapter(cards);
        AnalyticsScrollView scroll = new AnalyticsScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(1000);
        scroll.addView(content);
        // Each container is 100 by 100, which fixes the scroll view's height used in the depth
        // check.
        root.addView(list, new LinearLayout.LayoutParams(100, 100));
        root.addView(recycler, new LinearLayout.LayoutParams(100, 100));
        root.addView(scroll, new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        idleMain();

        // the user scrolls down and back up
        for (int position : new int[]{30, 12}) {
            // Reporting 30 and then 12 checks that the deepest position is kept, not the latest;
            // the recycler gets position + 1, so its deepest is 31.
            rows.getView(position, null, list);
            cards.bindViewHolder(cards.createViewHolder(recycler, 0), position + 1);
        }
        // ScrollView clamps the scroll to 5000 down to the end at 900, which reaches the bottom;
        // scrolling back to 10 must not lower the recorded depth.
        scroll.scrollTo(0, 400);
        scroll.scrollTo(0, 5000);
        scroll.scrollTo(0, 10);
        controller.pause();

        List<JsonObject> depths = events("8");
        assertEquals(3, depths.size());
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonObject depth : depths) {
            byId.put(data(depth).has("xpath") ? data(depth).get("xpath").getAsString() : "recycler", data(depth));
        }
        JsonObject listDepth = byId.get("LinearLayout/ListView[0]");
        assertEquals("30", listDepth.get("index").getAsString());
        // -1 marks a field that does not apply: the list has no scroll length, and the scroll view
        // below has no index.
        assertEquals("-1", listDepth.get("scroll_len").getAsString());
        JsonObject recyclerDepth = byId.get("recycler");
        // With no xpath, the recycler's event is named by its adapter's class instead.
        assertEquals(Cards.class.getName(), recyclerDepth.get("item_id").getAsString());
        assertEquals("31", recyclerDepth.get("index").getAsString());
        // the content is 1000 high in a 100 high view: the end lies at 900
        JsonObject scrollDepth = byId.get("LinearLayout/AnalyticsScrollView[2]");
        assertEquals("900", scrollDepth.get("scroll_len").getAsString());
        assertEquals("1", scrollDepth.get("is_bottom").getAsString());
        assertEquals("-1", scrollDepth.get("index").getAsString());
    }
}
