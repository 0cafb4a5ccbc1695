package com.cydetec.slowway;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import standin.server.DigEndpoints;
import testsupport.Await;
import testsupport.StandIn;

/**
 * Job 5: the slow-way uploader posts the payload PayloadBuilder builds, directly or once the cache
 * hands on a batch.
 */
@RunWith(RobolectricTestRunner.class)
public class UploaderClientTest {

    static class Config extends BaseUploadConfig {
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
        public int getMaxBatchSize() {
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
            return Collections.singletonMap("scene", "call");
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private static JsonObject post(String url, int index) {
        return JsonParser.parseString(DigEndpoints.received(url).get(index).json).getAsJsonObject();
    }

    @Test
    public void directAndCachedUploadsReachTheCollector() throws Exception {
        final String url = "https://dig.example/live.gif";
        UploaderClient client = new UploaderClient(RuntimeEnvironment.getApplication(), new Config(url, 2, 60000));

        client.uploadData("[{\"eventType\":1}]");
        Await.until("the direct post", () -> DigEndpoints.received(url).size() == 1);
        JsonObject payload = post(url, 0);
        assertEquals("1.0.0", payload.get("appKey").getAsString());
        assertEquals("TestMonitor", payload.get("deviceId").getAsString());
        assertEquals("call", payload.get("scene").getAsString());
        assertEquals(1, payload.getAsJsonArray("data").get(0).getAsJsonObject().get("eventType").getAsInt());

        client.cacheThenUploadData("[{\"eventType\":2}]");
        Thread.sleep(300);
        assertEquals(1, DigEndpoints.received(url).size());
        client.cacheThenUploadData("[{\"eventType\":3}]");
        Await.until("the cached batch", () -> DigEndpoints.received(url).size() == 2);
        assertEquals(2, post(url, 1).getAsJsonArray("data").size());
    }

    @Test
    public void aCachedBatchGoesUpAfterTheIntervalWhenTheCountIsNotReached() throws Exception {
        final String url = "http://test.dig.example/pvoice.gif";
        UploaderClient client = new UploaderClient(RuntimeEnvironment.getApplication(), new Config(url, 60, 300));
        client.cacheThenUploadData("[{\"eventType\":4}]");
        Await.until("the timed batch", () -> DigEndpoints.received(url).size() == 1);
        assertEquals(4, post(url, 0).getAsJsonArray("data").get(0).getAsJsonObject().get("eventType").getAsInt());
    }
}
