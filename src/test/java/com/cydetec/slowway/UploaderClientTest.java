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

import java.util.Collections;
import java.util.Map;

import standin.server.DigEndpoints;
import testsupport.Await;
import testsupport.StandIn;

/**
 * Job 5: the slow-way uploader posts the payload PayloadBuilder builds,
 * directly or once the cache hands on a batch.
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

    private static JsonArray post(String url, int index) {
        return JsonParser.parseString(DigEndpoints.received(url).get(index).json).getAsJsonArray();
    }

    @Test
    public void directAndCachedUploadsReachTheCollector() throws Exception {
        final String url = "https://dig.example/live.gif";
        final int before = DigEndpoints.received(url).size();
        UploaderClient client = new UploaderClient(RuntimeEnvironment.getApplication(), new Config(url, 2, 60000));

        client.uploadData("[{\"eventType\":1,\"appKey\":\"own\"}]");
        Await.until("the direct post", () -> DigEndpoints.received(url).size() == before + 1);
        JsonObject event = post(url, before).get(0).getAsJsonObject();
        assertEquals(1, event.get("eventType").getAsInt());
        assertEquals("own", event.get("appKey").getAsString());
        assertEquals("TestMonitor", event.get("deviceId").getAsString());
        assertEquals("call", event.get("scene").getAsString());

        client.cacheThenUploadData("[{\"eventType\":2}]");
        Thread.sleep(300);
        assertEquals(before + 1, DigEndpoints.received(url).size());
        client.cacheThenUploadData("[{\"eventType\":3}]");
        Await.until("the cached batch", () -> DigEndpoints.received(url).size() == before + 2);
        JsonArray batch = post(url, before + 1);
        assertEquals(2, batch.size());
        assertEquals("1.0.0", batch.get(1).getAsJsonObject().get("appKey").getAsString());
    }

    @Test
    public void aCachedBatchGoesUpAfterTheIntervalWhenTheCountIsNotReached() throws Exception {
        final String url = "http://test.dig.example/pvoice.gif";
        final int before = DigEndpoints.received(url).size();
        UploaderClient client = new UploaderClient(RuntimeEnvironment.getApplication(), new Config(url, 60, 300));
        client.cacheThenUploadData("[{\"eventType\":4}]");
        Await.until("the timed batch", () -> DigEndpoints.received(url).size() == before + 1);
        assertEquals(4, post(url, before).get(0).getAsJsonObject().get("eventType").getAsInt());
    }
}
