/*
 * Exercises the row storage behind LJQUploadUtils: a per-day cap on crash rows that share a tag,
 * the upgrade of a version-4 database that lacks a tag column, the re-flagging of a repeated
 * verify row, bulk saves, trimming a table to its cap, and saves made while another thread holds
 * the helper's read or write lock. Each test gets its utils or context from KeCollector.start().
 * Tests that lower a static cap restore it in finally, because the field is shared with every
 * later test in the same run.
 */
package com.ke.httpserver.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.non_fatal_error.NonFatalErrorClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import standin.server.KeEndpoints;
import testsupport.Await;
import testsupport.KeCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LJQDbUtilsTest {

    @Test
    public void crashRowsWithOneTagAreCappedPerDayAndASkippedRowIsNotSaved() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        // The static cap is saved and lowered to 2, so the third tag-a save reaches it.
        int cap = LJQDbUtils.MAX_SAVE_SAME_CRASH_ONE_DAY;
        LJQDbUtils.MAX_SAVE_SAME_CRASH_ONE_DAY = 2;
        try {
            assertTrue(utils.syncSaveLJQData("crash", "[{\"n\":1}]", "tag-a") > 0);
            assertTrue(utils.syncSaveLJQData("crash", "[{\"n\":2}]", "tag-a") > 0);
            // A save skipped for the cap returns -1; tag-b is counted apart from tag-a, so its
            // first save still succeeds, leaving 3 stored crash rows.
            assertEquals(-1, utils.syncSaveLJQData("crash", "[{\"n\":3}]", "tag-a"));
            assertTrue(utils.syncSaveLJQData("crash", "[{\"n\":4}]", "tag-b") > 0);
            assertEquals(3, KeCollector.rows("crash").size());
        } finally {
            LJQDbUtils.MAX_SAVE_SAME_CRASH_ONE_DAY = cap;
        }
    }

    @Test
    public void aVersionFourDatabaseGainsTheTagColumnAndStoresTaggedCrashRows() throws Exception {
        // Creates the database file at version 4 with an ljq table that has no tag column, before
        // start() opens it; the tagged save below can only succeed if opening it adds that column.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("sdk_ljq.db", 0, null);
        old.execSQL("CREATE TABLE ljq (_id INTEGER PRIMARY KEY AUTOINCREMENT, list TEXT, timestamp INTEGER, "
                + "type TEXT, url TEXT, is_upload INTEGER default(0))");
        old.setVersion(4);
        old.close();
        LJQUploadUtils utils = KeCollector.start();
        assertTrue(utils.syncSaveLJQData("crash", "[{\"n\":1}]", "tag-a") > 0);
        assertEquals(1, KeCollector.rows("crash").size());
    }

    @Test
    public void aRepeatedVerifyRowIsReflaggedInsteadOfInserted() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        // The saved row is flagged 1; saving the same content again is then expected to return -1
        // and set the existing row's flag back to 0 instead of adding a row.
        long id = utils.syncSaveLJQData("verify", "[\"host.example\"]");
        assertEquals(1, utils.updateUploadFlagById("verify", new long[]{id}, 1));
        assertEquals(-1, utils.syncSaveLJQData("verify", "[\"host.example\"]"));
        List<LJQDBBean> rows = KeCollector.rows("verify");
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).isUpload);
    }

    @Test
    public void bulkSavesStoreEveryRowOnceAcrossBatches() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        List<String> objects = new ArrayList<>();
        // Saves 65 valid objects and one that is not JSON: the invalid one is expected to be
        // dropped and each valid one stored once as a one-element list, with rows() listing object
        // 64 first.
        for (int i = 0; i < 65; i++) {
            objects.add("{\"i\":" + i + "}");
        }
        objects.add("not json");
        utils.syncBulkSaveData("system_log", objects);
        List<LJQDBBean> rows = KeCollector.rows("system_log");
        assertEquals(65, rows.size());
        assertEquals("[{\"i\":64}]", rows.get(0).listJson);
    }

    @Test
    public void trimBringsAnOversizedTableDownToItsCap() throws Exception {
        LJQUploadUtils utils = KeCollector.start();
        int cap = LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT;
        // Lowers the default cap to 5 and stores 40 rows; after the asynchronous trim,
        // KeCollector.idle() is called before the table is counted.
        LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT = 5;
        try {
            List<String> objects = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                objects.add("{\"i\":" + i + "}");
            }
            utils.syncBulkSaveData("custom_reporter", objects);
            LJQDbUtils.asyncClearOverMaxThresholdData();
            KeCollector.idle();
            assertEquals(5, KeCollector.rows("custom_reporter").size());
        } finally {
            LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT = cap;
        }
    }

    @Test
    public void aReportSavedWhileAnotherThreadReadsTheTableWaitsAndIsUploaded() throws Exception {
        KeCollector.start();
        // The reader thread takes the read side of this lock, so the report below is saved while a
        // reader holds the table.
        final ReentrantReadWriteLock lock = LJQCustomDbHelper.getInstance(KeCollector.context()).mReadWriteLock;
        final CountDownLatch held = new CountDownLatch(1);
        // Holds the read lock, as an upload opening its cursor does, until the report's insert
        // queues for the write lock (or for 2 s if it does not wait).
        Thread reader = new Thread(() -> {
            lock.readLock().lock();
            try {
                held.countDown();
                long end = System.currentTimeMillis() + 2000;
                // hasQueuedThreads becomes true once another thread waits on the lock, here the
                // report's insert asking for the write side; the 2 s bound ends the wait if
                // nothing ever queues.
                while (!lock.hasQueuedThreads() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException ignored) {
            } finally {
                lock.readLock().unlock();
            }
        });
        reader.start();
        // Waits until the read lock is held, so the report is built and uploaded only while the
        // reader is active.
        held.await();
        new NonFatalErrorClient.ErrorBuilder(13, "db", "report-while-read").errorDescription("busy table")
                .withCustomJson("{\"a\":1}").build().upload();
        reader.join();
        // After the reader lets go, the report's text must reach the /poc.gif posts; idle() then
        // lets the rest of the background work finish.
        Await.until("report upload", () -> KeEndpoints.posts("/poc.gif").toString().contains("report-while-read"));
        KeCollector.idle();
    }

    @Test
    public void eventsBulkSavedWhileAnUploadDeletesItsRowsAreAllSaved() throws Exception {
        KeCollector.start();
        final LJQCustomDbHelper helper = LJQCustomDbHelper.getInstance(KeCollector.context());
        final ContentValues[] rows = new ContentValues[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("list", "[{\"i\":" + i + "}]");
            rows[i].put("timestamp", System.currentTimeMillis());
            rows[i].put("type", "custom_event");
        }
        final AtomicInteger saved = new AtomicInteger(-1);
        // An upload holds the write lock to delete its posted rows while the bulk save starts.
        helper.mWriteLock.lock();
        Thread saver = new Thread(() -> saved.set(helper.bulkInsert("custom_event_data", rows)));
        saver.start();
        long end = System.currentTimeMillis() + 2000;
        while (!helper.mReadWriteLock.hasQueuedThreads() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // A delete whose _id < 0 clause matches no rows plays the upload's delete under the held
        // write lock; after unlock, all three queued rows are expected to be inserted.
        helper.getWritableDatabase().delete("custom_event_data", "_id < 0", null);
        helper.mWriteLock.unlock();
        saver.join();
        assertEquals(3, saved.get());
    }
}
