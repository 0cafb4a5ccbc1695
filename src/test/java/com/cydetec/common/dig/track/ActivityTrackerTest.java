/*
 * Starts ActivityTracker, opens a page annotated with @PageName and then one without, and checks
 * what the tracker records: the newest activity as primary source, the first page's name as the
 * second page's group and ui code, and that page as the ref of a later page event. After the
 * second activity is destroyed its page entry is gone, yet it is still returned as source.
 */
package com.cydetec.common.dig.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.page.PageClient;
import com.cydetec.common.dig.page.SourceHolder;
import com.cydetec.sdk.analytics.annotation.PageName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * ActivityTracker keeps the page stack and sources, and a later page event gets the
 * page it came from as its ref.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @PageName("list_page")
    public static class ListActivity extends Activity {
    }

    public static class DetailActivity extends Activity {
    }

    @Test
    public void pagesAndSources() {
        ActivityTracker.init(RuntimeEnvironment.getApplication(), false);
        Robolectric.buildActivity(ListActivity.class).setup();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class).setup();
        String detailName = DetailActivity.class.getName();

        assertEquals(detailName, SourceHolder.getPrimarySource());
        assertEquals("list_page", PageClient.getPage(detailName).groupCode);
        assertEquals("list_page", UiCodeUtils.getUiCode(detailName));

        DigPostItemData item = new DigPostItemData();
        item.event = "AppViewScreen";
        item.setEventId("15674");
        item.setUiCode(detailName);
        // The ref is filled from the page of the item's ui code: key is list_page and evt is the
        // item's own event id.
        PageClient.attachPageProperties(item);
        assertEquals("list_page", item.getRef().get("key").getAsString());
        assertEquals("15674", item.getRef().get("evt").getAsString());

        detail.pause().stop().destroy();
        assertEquals(detailName, SourceHolder.getSource(true));
        assertNull(PageClient.getPage(detailName));
    }
}
