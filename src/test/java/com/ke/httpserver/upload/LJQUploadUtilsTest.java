/*
 * Covers LJQUploadUtils over its databases: what start() stores and purges on each process start,
 * which database file and table each row type lands in, posting pending rows to their collector
 * and deleting them once sent, the upload flags left after a sent and a failed post, and tagging
 * the newest rows in a time range. KeEndpoints also receives other tests' posts, so the checks
 * count only posts that carry this test's markers.
 */
package com.ke.httpserver.upload;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.bean.LJQBaseDBBean;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.LJQDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.KeEndpoints;
import testsupport.KeCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LJQUploadUtilsTest {

    /**
     * Counts the posts that contain the marker, adding one per post however many times the marker
     * appears in it.
     */
    private static int count(List<String> posts, String marker) {
        int n = 0;
        for (String post : posts) {
            n += post.contains(marker) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startStoresCommonDataPurgesOldRowsAndUploadsPendingRows() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        LJQBaseDBBean common = LJQDbUtils.queryCommonData(KeCollector.context());
        assertEquals(KeCollector.UDID, common.udid);
        assertEquals(KeCollector.IDFI, common.idfi);
        // idfp is expected to be 32 lowercase hex digits; after the next start it must be
        // unchanged, while sid must differ.
        assertTrue(common.idfp.matches("[0-9a-f]{32}"));

        LJQDBBean old = LJQDBBean.newInstance("netstats_detail", "[{\"m\":\"start-old\"}]");
        // Backdates the row one minute past BEFORE_DAY, so the next start() is expected to purge
        // it as too old.
        old.timestamp = System.currentTimeMillis() - LJQUploadUtils.BEFORE_DAY - 60000;
        assertTrue(LJQDbUtils.insertLJQInfo(old) > 0);
        assertTrue(utils.syncSaveLJQData("system_log", "[{\"m\":\"start-pending\"}]", "sid-1") > 0);

        // The next process start.
        KeCollector.start();
        assertTrue(KeCollector.rows("netstats_detail").isEmpty());
        assertEquals(1, count(KeEndpoints.posts("/psyslog.gif"), "start-pending"));
        LJQBaseDBBean restarted = LJQDbUtils.queryCommonData(KeCollector.context());
        assertEquals(common.idfp, restarted.idfp);
        assertNotEquals(common.sid, restarted.sid);
    }

    @Test
    public void rowsOfEachTypeLandInTheirTableAndReadBack() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        // Each route lists a row type, its database file and its table; crash and basic share the
        // ljq table, and netstats and netstats_detail share one file.
        String[][] routes = {
                {"netstats", "lj_haishen_netstats.db", "netstats_data"},
                {"netstats_detail", "lj_haishen_netstats.db", "netstats_detail_data"},
                {"custom_reporter", "lj_haishen_custom.db", "custom_reporter_data"},
                {"custom_event", "lj_haishen_custom.db", "custom_event_data"},
                {"system_log", "sdk_ljq.db", "system_log_data"},
                {"crash", "sdk_ljq.db", "ljq"},
                {"basic", "sdk_ljq.db", "ljq"}};
        for (String[] route : routes) {
            String list = "[{\"row\":\"" + route[0] + "\"}]";
            long id = utils.syncSaveLJQData(route[0], list);
            assertTrue(route[0], id > 0);
            List<LJQDBBean> back = LJQDbUtils.queryDataByType(route[0], null);
            assertEquals(route[0], 1, back.size());
            assertEquals(id, back.get(0).id);
            assertEquals(list, back.get(0).listJson);
            assertEquals(0, back.get(0).isUpload);
            boolean found = false;
            // Reads the table straight from the database file, so this check does not rely on
            // queryDataByType; a row counts only if both list and type match.
            for (Map<String, String> row : KeCollector.table(route[1], route[2])) {
                found |= list.equals(row.get("list")) && route[0].equals(row.get("type"));
            }
            assertTrue(route[0] + " in " + route[2], found);
        }
        // The netstats_detail row was saved without a file path and is expected to hold "0" in
        // s3filepath.
        assertEquals("0", KeCollector.table("lj_haishen_netstats.db", "netstats_detail_data").get(0).get("s3filepath"));
    }

    @Test
    public void pendingRowsArePostedGzippedToTheirCollectorAndDeleted() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        for (int i = 0; i < 3; i++) {
            utils.syncSaveLJQData("custom_event", "[{\"m\":\"batch-" + i + "\"}]");
        }
        // Uploads the three custom_event rows; idle() runs before the endpoint is read, so the
        // post and the deletion have taken place.
        utils.uploadLJQDataByType("custom_event");
        KeCollector.idle();

        // other tests' collectors post there too: this test's post is the one with its rows
        List<String> posts = new ArrayList<>();
        for (String post : KeEndpoints.posts("/pocevent.gif")) {
            if (post.contains("\"batch-0\"")) {
                posts.add(post);
            }
        }
        assertEquals(1, posts.size());
        // The body parses as one JSON object whose list holds all three rows, so the three saves
        // are expected in a single post.
        JsonObject d = new JsonParser().parse(posts.get(0)).getAsJsonObject();
        assertEquals("LJBaseCustomReporter", d.get("cydetec_base_framework").getAsString());
        assertEquals("android", d.get("platform").getAsString());
        JsonArray list = d.getAsJsonArray("list");
        assertEquals(3, list.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(list.toString().contains("\"batch-" + i + "\""));
        }
        assertTrue(KeCollector.rows("custom_event").isEmpty());
    }

    @Test
    public void crashRowsAreFlaggedSentAndFailedUploadsFlaggedForRetry() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        utils.syncSaveLJQData("crash", "[{\"m\":\"crash-sent\"}]");
        utils.uploadLJQDataByType("crash");
        KeCollector.idle();
        // A crash row is kept after it is sent, with isUpload set to 1, unlike the custom_event
        // rows deleted in the test above.
        assertEquals(1, count(KeEndpoints.posts("/t.gif"), "crash-sent"));
        assertEquals(1, KeCollector.rows("crash").get(0).isUpload);

        // Nothing listens there, so the post fails with an I/O error.
        utils.updateUrl("custom_reporter", "http://localhost:1/poc.gif", "http://localhost:1/poc.gif");
        // Both URLs for custom_reporter now point there; the saved row's id is kept to find that
        // row again after the failed post.
        long failed = utils.syncSaveLJQData("custom_reporter", "[{\"m\":\"fails\"}]");
        utils.uploadLJQDataByType("custom_reporter");
        KeCollector.idle();
        List<LJQDBBean> rows = KeCollector.rows("custom_reporter");
        assertEquals(failed, rows.get(0).id);
        // The row stays in the table after the failed post, with isUpload set to -1.
        assertEquals(-1, rows.get(0).isUpload);
    }

    @Test
    public void recordFlagsAreSetOnTheNewestRowsInATimeRange() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        long now = System.currentTimeMillis();
        long[] ids = new long[4];
        for (int i = 0; i < ids.length; i++) {
            LJQDBBean bean = LJQDBBean.newInstance("netstats", "[{\"i\":" + i + "}]");
            // Rows are one second apart: row i is stamped now + i * 1000, so rows 0 to 3 span 3 s.
            bean.timestamp = now + i * 1000;
            ids[i] = LJQDbUtils.insertLJQInfo(bean);
        }
        // Rows 1, 2 and 3 are in range; the newest two of them are tagged.
        assertEquals(2, utils.updateRecordFlagByTimeStamp("netstats", now + 2000, 1000, 2, "1"));
        // Only rows 2 and 3 may carry "1"; every other row, including row 1 although it is in
        // range, must keep a null recordTag.
        for (LJQDBBean row : KeCollector.rows("netstats")) {
            boolean tagged = row.id == ids[2] || row.id == ids[3];
            assertEquals(Arrays.toString(ids) + " " + row.id, tagged ? "1" : null, row.recordTag);
        }
    }
}
