/*
 * Robolectric tests that a map report reaches the collector through each sender of the dig layer.
 * UploadTask posts at once. DigSender caches rows in DigDbCache under a policy equal to the URL's
 * hashCode, and uploads them on the upload broadcast or the home key. DigSchedulingSender uploads
 * after a delay. Helpers build a full report map, a ServerConfig for one URL and a callback that
 * counts successes, and the waits filter the collector's posts by project id, since it keeps posts
 * from every test.
 */
package com.cydetec.common.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cydetec.common.utils.BuildEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.DigEndpoints;
import testsupport.Await;
import testsupport.StandIn;

/**
 * A map report through each sender reaches the stand-in collector.
 */
@RunWith(RobolectricTestRunner.class)
public class DigReportTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = start();
    }

    /**
     * Starts the stand-in server and gives the common layer this test's application. The dig cache
     * starts afresh, as in a new process: the process-wide one may hold an earlier test's rows, and
     * items in its write buffer whose timer went with that test's looper; the home key's receiver
     * is registered again on this test's application.
     */
    static Application start() throws Exception {
        StandIn.start();
        ReflectionHelpers.setStaticField(DigDbCache.class, "instance", null);
        ReflectionHelpers.setStaticField(HomeKeyEventManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        BuildEnvironment.init(app, null);
        return app;
    }

    static ServerConfig config(final String url) {
        return new ServerConfig() {
            @Override
            public String getServerUrl() {
                return url;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        };
    }

    /**
     * Holds every key a sender needs; only projectId and ssid vary. eventId 5 is the one the
     * collector item names AppStart.
     */
    static Map<String, String> report(String projectId, String ssid) {
        Map<String, String> map = new HashMap<>();
        map.put(DigKeys.projectId, projectId);
        map.put(DigKeys.eventId, "5");
        map.put(DigKeys.action, "{\"status\":\"1\"}");
        map.put(DigKeys.udid, "udid-1");
        map.put(DigKeys.uuid, "uuid-1");
        map.put(DigKeys.ssid, ssid);
        map.put(DigKeys.token, "token-1");
        map.put(DigKeys.userAgent, "TestApp/1.0");
        map.put(DigKeys.channel, "store");
        map.put(DigKeys.packageName, "com.example.host");
        map.put(DigKeys.ljImei, "imei-1");
        return map;
    }

    static JsonObject batch(DigEndpoints.Post post) {
        // Parses the post body as the JSON batch object; its list array holds the items.
        return JsonParser.parseString(post.json).getAsJsonObject();
    }

    /** The posts to url whose items carry the project id: a test's own posts, oldest first. */
    static List<DigEndpoints.Post> posts(String url, String projectId) {
        List<DigEndpoints.Post> own = new ArrayList<>();
        for (DigEndpoints.Post post : DigEndpoints.received(url)) {
            JsonArray list = batch(post).getAsJsonArray("list");
            // The closing quote makes the match exact, so project id cached-1 does not also pick
            // up cached-10; posts without a list are skipped.
            if (list != null && list.toString().contains("\"pid\":\"" + projectId + "\"")) {
                own.add(post);
            }
        }
        return own;
    }

    static DigCallback counting(final AtomicInteger done) {
        return new DigCallback() {
            @Override
            public void onSuccess() {
                done.incrementAndGet();
            }

            @Override
            public void error(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };
    }

    @Test
    public void uploadTaskPostsTheBatchWithItsFieldsAndCookies() throws Exception {
        final String url = DigUrls.prodTrackUrl;
        AtomicInteger done = new AtomicInteger();
        new UploadTask(null, config(url)).uploadMap(report("direct", "ssid-1"), counting(done));

        // Waits for both the callback and the post, since either can arrive first.
        Await.until("the post and its callback", () -> done.get() == 1 && posts(url, "direct").size() > 0);
        // Exactly one post, so the report was not sent twice.
        assertEquals(1, posts(url, "direct").size());
        DigEndpoints.Post post = posts(url, "direct").get(0);
        JsonObject batch = batch(post);
        // Batch-level fields come from the report map under short wire names: channel as c,
        // package name as pkg_name, and ljImei as lj_imei.
        assertEquals("store", batch.get("c").getAsString());
        assertEquals("com.example.host", batch.get("pkg_name").getAsString());
        assertEquals("udid-1", batch.get("udid").getAsString());
        assertEquals("imei-1", batch.get("lj_imei").getAsString());
        // Device keys are spelled as DigKeys and the table columns spell them.
        assertTrue(batch.get("device_uid").getAsString().length() > 0);
        assertTrue(!batch.has("deviceUid"));
        assertEquals("Android", batch.get("os").getAsString());
        JsonObject item = batch.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("direct", item.get("pid").getAsString());
        assertEquals("5", item.get("evt").getAsString());
        assertEquals("AppStart", item.get("event").getAsString());
        assertEquals("1", item.getAsJsonObject("eN").get("status").getAsString());
        assertEquals("TestApp/1.0", post.headers.get("user-agent"));
        // The cookie carries udid, token, ssid and uuid from the report map, in this fixed order,
        // each under a prefixed key.
        assertEquals("cydetec_udid=udid-1;cydetec_token=token-1;cydetec_ssid=ssid-1;cydetec_uuid=uuid-1",
                post.headers.get("cookie"));
        assertTrue(Long.parseLong(post.query.get("r")) > 0);
    }

    @Test
    public void digSenderCachesRowsAndUploadsThemOnTheBroadcastAndTheHomeKey() throws Exception {
        final String url = DigUrls.testTrackUrl;
        // DigDbCache keys rows by policy, here the URL's hashCode, so rows for this URL can be
        // counted apart from any others.
        final int policy = url.hashCode();
        DigSender sender = new DigSender(app, null, config(url));
        AtomicInteger done = new AtomicInteger();

        sender.uploadMap(report("cached-1", "ssid-1"), counting(done));
        // DigSender only caches: one row appears and nothing is posted yet.
        awaitRows(policy, 1);
        assertEquals(0, posts(url, "cached-1").size());
        DigPostItemExtended row = DigDbCache.getInstance().getDiffDataByPolicy(policy).get(0);
        // Test URLs get the device fields filled in before caching.
        assertEquals("1", row.getIsFirstDay());
        assertTrue(row.getDistinctId().length() > 0);

        // The local upload broadcast sends the cached row, and awaitPosts also checks that the row
        // is gone afterwards.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(UploadEventManager.ACTION_UPLOAD_EVENT));
        awaitPosts(url, "cached-1", 1, policy);
        assertEquals("cached-1", batch(posts(url, "cached-1").get(0)).getAsJsonArray("list")
                .get(0).getAsJsonObject().get("pid").getAsString());

        sender.uploadMap(report("cached-2", "ssid-1"), counting(done));
        awaitRows(policy, 1);
        // A system broadcast with reason homekey, as pressing home sends, triggers the same upload
        // through HomeKeyEventManager's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        awaitPosts(url, "cached-2", 1, policy);
        // The earlier report is not posted again, and both callbacks ran, one for each report.
        assertEquals(1, posts(url, "cached-1").size());
        assertEquals(2, done.get());
    }

    @Test
    public void digSchedulingSenderFlushesAfterItsDelay() throws Exception {
        final String url = DigUrls.testBigcUrl;
        final int policy = url.hashCode();
        DigSchedulingSender sender = new DigSchedulingSender(app, null, config(url));
        sender.uploadMap(report("scheduled", "ssid-1"), counting(new AtomicInteger()));
        // the report reaches the write buffer on the cache's threads, which set the buffer's timer
        final Handler save = ReflectionHelpers.getField(DigDbCache.getInstance(), "saveHandler");
        // Message 1 on saveHandler is the buffer's pending timer. Waiting for it shows the report
        // is buffered before the clock is moved.
        Await.until("the report in the write buffer", () -> save.hasMessages(1));
        assertEquals(0, posts(url, "scheduled").size());

        // Eleven seconds covers the 4 s buffer timer and the sender's delay. The flush then posts
        // the report and clears its rows, as awaitPosts checks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        awaitPosts(url, "scheduled", 1, policy);
        assertEquals("scheduled", batch(posts(url, "scheduled").get(0)).getAsJsonArray("list")
                .get(0).getAsJsonObject().get("pid").getAsString());
    }

    @Test
    public void aReportWithoutProjectIdOrEventIdIsRefused() {
        Map<String, String> map = report("p", "s");
        map.remove(DigKeys.projectId);
        map.remove(DigKeys.eventId);
        try {
            // The two missing keys are both named in one IllegalArgumentException, thrown at once
            // from uploadMap and not passed to a callback.
            new UploadTask(null, config(DigUrls.prodTrackUrl)).uploadMap(map, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("projectId"));
            assertTrue(e.getMessage().contains("eventId"));
        }
    }

    /**
     * Waits for the rows: items reach the write buffer through two background threads, and each
     * time the buffer's 4 s timer is set, the clock is moved past it.
     */
    static void awaitRows(final int policy, final int count) throws Exception {
        final Handler save = ReflectionHelpers.getField(DigDbCache.getInstance(), "saveHandler");
        // Each poll moves the clock 5 s, past the 4 s timer, whenever the timer is pending, so
        // items that reach the buffer between polls still get flushed into rows.
        Await.until(count + " cached rows", () -> {
            if (save.hasMessages(1)) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            }
            return DigDbCache.getInstance().getDiffDataByPolicy(policy).size() == count;
        });
    }

    /** Waits for count posts of the project id to url, and no rows of the policy left. */
    static void awaitPosts(final String url, final String projectId, final int count, final int policy)
            throws Exception {
        // Both conditions must hold together: the posts arrived, and the upload removed this
        // policy's cached rows.
        Await.until(count + " posts and no rows left", () -> posts(url, projectId).size() == count
                && DigDbCache.getInstance().getDiffDataByPolicy(policy).isEmpty());
    }
}
