/*
 * Exercises the database cache behind DigSender: uploadItems writes rows under the hash code of
 * the sender's URL, and DigUtils.uploadFromDb reads the rows of one such key, posts them through
 * that sender's uploader grouped by ssid, and removes them only after a successful post. The
 * helpers from DigReportTest wait for row counts and for the posts recorded per URL and project,
 * so each test caches rows, waits until they are stored, then uploads and waits again. A last test
 * opens a database file whose upgrade cannot copy its rows.
 */
package com.cydetec.common.dig;

import static com.cydetec.common.dig.DigReportTest.awaitPosts;
import static com.cydetec.common.dig.DigReportTest.awaitRows;
import static com.cydetec.common.dig.DigReportTest.batch;
import static com.cydetec.common.dig.DigReportTest.config;
import static com.cydetec.common.dig.DigReportTest.posts;
import static com.cydetec.common.dig.DigReportTest.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Response;

import standin.server.DigEndpoints;
import testsupport.Await;

/**
 * DigUtils.uploadFromDb sends the cached rows of each sender in batches and deletes what
 * went up; the rules of the cache it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DigUploadFromDbTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // DigReportTest's shared setup; the Application it returns is the context of every sender
        // built here.
        app = DigReportTest.start();
    }

    /**
     * Each ssid becomes one cached item, while the params come from a report with ssid-0 and the
     * same project id, so every row of one call belongs to that project.
     */
    private static void cache(DigSender sender, String projectId, String... ssids) {
        List<DigPostItemData> items = new ArrayList<>();
        for (String ssid : ssids) {
            items.add(DigDataAssembleFactory.createPostItem(report(projectId, ssid)));
        }
        sender.uploadItems(items, null, DigDataAssembleFactory.createDigParams(report(projectId, "ssid-0")));
    }

    @Test
    public void pendingRowsGoUpInBatchesPerSsidToTheirOwnUrl() throws Exception {
        String bigc = DigUrls.prodBigcUrl;
        String alliance = DigUrls.prodAllianceUrl;
        DigSender bigcSender = new DigSender(app, null, config(bigc), false);
        DigSender allianceSender = new DigSender(app, null, config(alliance), false);
        cache(bigcSender, "bigc", "a", "a", "b");
        cache(allianceSender, "alliance", "a");
        // The cache key is the URL's hashCode, the same value later given to uploadFromDb and
        // awaitPosts.
        awaitRows(bigc.hashCode(), 3);
        awaitRows(alliance.hashCode(), 1);

        DigUtils.uploadFromDb(bigc.hashCode(), bigcSender.uploader);
        awaitPosts(bigc, "bigc", 2, bigc.hashCode());
        // Worked example: rows a, a, b give one batch of two a-rows and one batch of one b-row, so
        // the set is {a2, b1}; a set keeps the check independent of the order of the posts.
        Set<String> sizes = new HashSet<>();
        for (DigEndpoints.Post post : posts(bigc, "bigc")) {
            int size = batch(post).getAsJsonArray("list").size();
            String ssid = batch(post).getAsJsonArray("list").get(0).getAsJsonObject().get("ssid").getAsString();
            sizes.add(ssid + size);
            // Every batch carries the udid cookie, not only the first.
            assertTrue(post.headers.get("cookie").contains("cydetec_udid=udid-1"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("a2", "b1")), sizes);
        // A sender of the same URL type keeps its rows for its own URL.
        assertEquals(1, DigDbCache.getInstance().getDiffDataByPolicy(alliance.hashCode()).size());

        // Uploading the second key afterwards adds one post at its own URL and none at the first.
        DigUtils.uploadFromDb(alliance.hashCode(), allianceSender.uploader);
        awaitPosts(alliance, "alliance", 1, alliance.hashCode());
        assertEquals(2, posts(bigc, "bigc").size());
    }

    @Test
    public void aFailedPostLeavesTheRows() throws Exception {
        String gone = "https://collect.analytics.example/gone.gif";
        String good = DigUrls.prodAppsdkUrl;
        final AtomicInteger goneAnswers = new AtomicInteger();
        // The interceptor counts the answers that come back for the gone URL, so a count of one
        // means that post got a response and still left its rows.
        DigSender goneSender = new DigSender(app, Collections.<Interceptor>singletonList(chain -> {
            Response response = chain.proceed(chain.request());
            goneAnswers.incrementAndGet();
            return response;
        }), config(gone), false);
        DigSender goodSender = new DigSender(app, null, config(good), false);
        cache(goneSender, "gone", "a", "b");
        cache(goodSender, "good", "a");
        awaitRows(gone.hashCode(), 2);
        awaitRows(good.hashCode(), 1);

        DigUtils.uploadFromDb(gone.hashCode(), goneSender.uploader);
        DigUtils.uploadFromDb(good.hashCode(), goodSender.uploader);
        // Waiting on the answer count rather than on rows makes sure the failed post has finished
        // before the rows are counted; both rows, of ssids a and b, remain, and exactly one answer
        // is counted for them.
        Await.until("the failed post's answer", () -> goneAnswers.get() == 1);
        awaitPosts(good, "good", 1, good.hashCode());
        assertEquals(2, DigDbCache.getInstance().getDiffDataByPolicy(gone.hashCode()).size());
        assertEquals(1, goneAnswers.get());
    }

    @Test
    public void aFlushAfterTheUploadDoesNotPostTheRowsAgain() throws Exception {
        String url = DigUrls.testAllianceUrl;
        DigSender sender = new DigSender(app, null, config(url), false);
        cache(sender, "once", "a");
        awaitRows(url.hashCode(), 1);

        DigUtils.uploadFromDb(url.hashCode(), sender.uploader);
        awaitPosts(url, "once", 1, url.hashCode());
        // The first upload deleted its row after posting, so this second call has nothing to send;
        // the half-second sleep gives any extra post time to arrive before counting.
        DigUtils.uploadFromDb(url.hashCode(), sender.uploader);
        Thread.sleep(500);
        assertEquals(1, posts(url, "once").size());
    }

    @Test
    public void oneUploadBroadcastFlushesEverySender() throws Exception {
        String track = DigUrls.prodTrackUrl;
        String bigc = DigUrls.testBigcUrl;
        // These senders are built with the three-argument constructor, and the single
        // ACTION_UPLOAD_EVENT local broadcast below makes both post their rows without
        // uploadFromDb being called.
        cache(new DigSender(app, null, config(track)), "every-1", "a");
        cache(new DigSender(app, null, config(bigc)), "every-2", "a");
        awaitRows(track.hashCode(), 1);
        awaitRows(bigc.hashCode(), 1);

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(UploadEventManager.ACTION_UPLOAD_EVENT));
        awaitPosts(track, "every-1", 1, track.hashCode());
        awaitPosts(bigc, "every-2", 1, bigc.hashCode());
    }

    @Test
    public void aFailedUpgradeLeavesFreshTablesAtTheNewVersion() {
        String name = "dig_db_upgrade";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        // A version-10 file without the samedata table: copying its rows fails.
        old.setVersion(10);
        old.close();

        // Opening through DbHelper runs the upgrade from version 10; it must end at 12 with
        // samedata and diffdata present, which the inserts prove, since SQLite rejects an insert
        // into a missing table.
        SQLiteDatabase db = new DbHelper(app, name).getWritableDatabase();
        assertEquals(12, db.getVersion());
        db.execSQL("INSERT INTO samedata (channel) VALUES ('c')");
        db.execSQL("INSERT INTO diffdata (paramsid, uploadpolicy) VALUES ('1', 1)");
        db.close();
    }
}
