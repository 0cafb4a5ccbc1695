/*
 * Checks VrCacheDb's saving and loading of panorama configs keyed by work code and pano index, and
 * the inputs for which a save is refused.
 */
package com.cydetec.common.vr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydetec.common.vr.cache2.CacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VrCacheDbTest {

    private static String config(String workCode, String title) {
        return "{\"data\":{\"work_code\":\"" + workCode + "\",\"title\":\"" + title + "\"}}";
    }

    @Test
    public void savesLoadsAndUpdatesCacheRowsByWorkCodeAndPanoIndex() {
        Application app = RuntimeEnvironment.getApplication();
        VrCacheDb db = new VrCacheDb(app);
        // A null work code is taken from data.work_code in the config, and a successful save
        // returns a positive value.
        assertTrue(db.saveCache(null, 3, config("abcdefghijklmnop", "hall")) > 0);
        assertTrue(db.saveCache("abcdefghijklmnop", 4, config("abcdefghijklmnop", "kitchen")) > 0);
        // Saving the same work code and index again replaces the stored config instead of adding a
        // row, since the load below returns the later title.
        assertTrue(db.saveCache(null, 3, config("abcdefghijklmnop", "hall, lit")) > 0);

        // A second connection sees the rows, so each save was committed.
        VrCacheDb other = new VrCacheDb(app);
        CacheConfig hall = other.loadCache("abcdefghijklmnop", 3);
        assertEquals(config("abcdefghijklmnop", "hall, lit"), hall.getConfigString());
        assertEquals("abcdefghijklmnop", hall.workCode);
        assertEquals(Integer.valueOf(3), hall.panoIndex);
        assertEquals(config("abcdefghijklmnop", "kitchen"), other.loadCache("abcdefghijklmnop", 4).getConfigString());
        // An index that was never saved loads as null.
        assertNull(other.loadCache("abcdefghijklmnop", 5));
    }

    @Test
    public void aResponseWithoutAWorkCodeIsNotSaved() {
        VrCacheDb db = new VrCacheDb(RuntimeEnvironment.getApplication());
        // A save returns -1 when no work code can be found: data without work_code, text that is
        // not JSON, or an empty config even when a work code is passed.
        assertEquals(-1, db.saveCache(null, 1, "{\"data\":{}}"));
        assertEquals(-1, db.saveCache(null, 1, "not json"));
        assertEquals(-1, db.saveCache("abcdefghijklmnop", 1, ""));
        // Nothing was stored above, so this load finds no row.
        assertNull(db.loadCache(null, 1));
    }
}
