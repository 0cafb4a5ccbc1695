/*
 * Tests UploaderClient against a collector: uploadData posts at once, while cacheThenUploadData
 * holds events until the config's max cache count is reached or its flush interval runs out. Each
 * Config tags its events with a unique run value through getExtraParams, and posts() keeps only
 * posts carrying that tag, because other monitors post to the same URLs while these tests run. The
 * assertions also show the client adding the config's device id, app key and extras to each event,
 * while a value the event already has is kept.
 */
package com.cydetec.slowway;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.DigEndpoints;
import testsupport.Await;
import testsupport.StandIn;

/**
 * The slow-way uploader posts the payload PayloadBuilder builds,
 * directly or once the cache hands on a batch.
 */
@RunWith(RobolectricTestRunner.class)
public class UploaderClientTest {

    /**
     * A fixed upload config: the URL, cache count and flush interval come from each test, and the
     * other getters return constants that the assertions look for in posted events.
     */
    static class Config extends BaseUploadConfig {
        /** Marks this client's events, so a test reads only its own posts on a shared collector. */
        final String run = "run-" + System.nanoTime();
        private final String url;
        private final int maxCount;
        private final int intervalMs;

        Config(String url, int maxCount, int intervalMs) {
            this.url = url;
            this.maxCount = maxCount;
            this.intervalMs = intervalMs;
        }

        @Override
        public String getServerUrl() {
            return url;
        }

        @Override
        public int getMaxCacheCount() {
            return maxCount;
        }

        @Override
        public int getFlushIntervalMs() {
            return intervalMs;
        }

        @Override
        public String getAppKey() {
            return "1.0.0";
        }

        @Override
        public String getDeviceId() {
            return "TestMonitor";
        }

        @Override
        public Map<String, String> getExtraParams() {
            Map<String, String> extras = new HashMap<>();
            extras.put("scene", "call");
            extras.put("run", run);
            return extras;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the collector endpoints before each test, so posts have somewhere to land and
        // DigEndpoints.received can return them.
        StandIn.start();
    }

    /**
     * The posts to url that carry this client's events, oldest first: other tests' monitors post
     * to the same collectors, also while this test runs.
     */
    private static List<JsonArray> posts(String url, Config config) {
        List<JsonArray> own = new ArrayList<>();
        for (DigEndpoints.Post post : DigEndpoints.received(url)) {
            // Matches the exact "run" pair as text before parsing, so only this Config's posts are
            // parsed into arrays.
            if (post.json.contains("\"run\":\"" + config.run + "\"")) {
                own.add(JsonParser.parseString(post.json).getAsJsonArray());
            }
        }
        return own;
    }

    @Test
    public void directAndCachedUploadsReachTheCollector() throws Exception {
        final String url = "https://dig.example/live.gif";
        // With a cache count of 2 and a 60 s interval, the cached events in this test can only go
        // up once the count is reached, not on the timer.
        final Config config = new Config(url, 2, 60000);
        UploaderClient client = new UploaderClient(RuntimeEnvironment.getApplication(), config);

        // The event's own appKey "own" is expected to survive, while deviceId and scene are filled
        // in from the config.
        client.uploadData("[{\"eventType\":1,\"appKey\":\"own\"}]");
        Await.until("the direct post", () -> posts(url, config).size() >= 1);
        assertEquals(1, posts(url, config).size());
        JsonObject event = posts(url, config).get(0).get(0).getAsJsonObject();
        assertEquals(1, event.get("eventType").getAsInt());
        assertEquals("own", event.get("appKey").getAsString());
        assertEquals("TestMonitor", event.get("deviceId").getAsString());
        assertEquals("call", event.get("scene").getAsString());

        client.cacheThenUploadData("[{\"eventType\":2}]");
        // One cached event is below the count of 2, so 300 ms later there is still only the direct
        // post.
        Thread.sleep(300);
        assertEquals(1, posts(url, config).size());
        // The second cached event reaches the count of 2, so both go up together as the second
        // post; this event has no appKey of its own, so it gets the config's "1.0.0".
        client.cacheThenUploadData("[{\"eventType\":3}]");
        Await.until("the cached batch", () -> posts(url, config).size() >= 2);
        assertEquals(2, posts(url, config).size());
        JsonArray batch = posts(url, config).get(1);
        assertEquals(2, batch.size());
        assertEquals("1.0.0", batch.get(1).getAsJsonObject().get("appKey").getAsString());
    }

    @Test
    public void aCachedBatchGoesUpAfterTheIntervalWhenTheCountIsNotReached() throws Exception {
        final String url = "http://test.dig.example/pvoice.gif";
        // A count of 60 cannot be reached with one event, so only the 300 ms interval can send
        // this batch.
        final Config config = new Config(url, 60, 300);
        UploaderClient client = new UploaderClient(RuntimeEnvironment.getApplication(), config);
        client.cacheThenUploadData("[{\"eventType\":4}]");
        Await.until("the timed batch", () -> posts(url, config).size() >= 1);
        assertEquals(1, posts(url, config).size());
        assertEquals(4, posts(url, config).get(0).get(0).getAsJsonObject().get("eventType").getAsInt());
    }
}
