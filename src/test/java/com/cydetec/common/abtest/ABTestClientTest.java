package com.cydetec.common.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.cydetec.common.abtest.internal.PrefsHelper;
import com.cydetec.sdk.trtc.AbTestConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.DigEndpoints;
import testsupport.AbFlags;
import testsupport.Await;
import testsupport.StandIn;

/**
 * Job 4: flags fetched from the stand-in flag service, stored with their expiry, refetched once
 * expired and handed to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ABTestClientTest {
    private static final String PREFS = "abtest_preferences";

    private Application app;
    private final List<Map<String, String>> results = new CopyOnWriteArrayList<>();

    static class HostConfig extends DefaultConfig {
        private final String uuid;

        HostConfig(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public boolean isDebug() {
            return true;
        }

        @Override
        public String getUserAgent() {
            return "TestApp/1.0";
        }

        @Override
        public String getUdid() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getSsid() {
            return null;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getExpKey() {
            return "ab-test-exp-684,plain-flag";
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        AbFlags.noFetchOut();
        app = RuntimeEnvironment.getApplication();
        ABTestClient.setCallback(new ABTestCallback() {
            @Override
            public void onResult(Map<String, String> flags) {
                results.add(flags);
            }
        });
    }

    @Test
    public void flagsAreFetchedStoredAndRefetchedWhenExpired() throws Exception {
        DigEndpoints.putFlag("ab-test-exp-684", "{\"switchOpen\":\"true\",\"maxUploaderCount\":\"30\"}");
        DigEndpoints.putFlag("plain-flag", "1");
        DigEndpoints.putFlag("not-asked", "\"x\"");
        PrefsHelper.putLong(app, "expire", 0, PREFS);

        long start = System.currentTimeMillis();
        ABTestClient.init(app, new HostConfig("uuid-1"));
        Await.until("the flags", () -> results.size() == 1);
        Map<String, String> flags = results.get(0);
        assertEquals("1.0", flags.get("plain-flag"));
        assertFalse(flags.containsKey("not-asked"));
        Map<?, ?> exp = new Gson().fromJson(flags.get("ab-test-exp-684"), Map.class);
        assertEquals("true", exp.get("switchOpen"));
        long expire = PrefsHelper.getLong(app, "expire", 0, PREFS);
        assertTrue(expire >= start + 1800 * 1000L && expire <= System.currentTimeMillis() + 1800 * 1000L);
        assertEquals(flags, ABTestClient.getFlags());
        assertEquals("30", AbTestConfig.getExpConfig().get("maxUploaderCount"));

        DigEndpoints.putFlag("plain-flag", "2");
        ABTestClient.fetchFlags(false);
        // Not expired: the callback gets the stored flags and nothing is asked.
        assertEquals("1.0", results.get(1).get("plain-flag"));

        PrefsHelper.putLong(app, "expire", System.currentTimeMillis() - 1, PREFS);
        // Expired: this read still gives the stored flags and asks the service again.
        assertEquals("1.0", ABTestClient.getFlags().get("plain-flag"));
        Await.until("the refetch", () -> results.size() == 3);
        assertEquals("2.0", results.get(2).get("plain-flag"));
        assertEquals("2.0", ABTestClient.getFlags().get("plain-flag"));
    }

    @Test
    public void aRefusedFetchKeepsTheStoredFlags() throws Exception {
        PrefsHelper.putString(app, "flags", "{\"kept\":\"yes\"}", PREFS);
        PrefsHelper.putLong(app, "expire", 1, PREFS);

        // No uuid, udid or device id: the service answers code 1.
        ABTestClient.init(app, new HostConfig(null));
        Await.until("the answer", () -> results.size() == 1);
        assertTrue(results.get(0).isEmpty());
        assertEquals("{\"kept\":\"yes\"}", PrefsHelper.getString(app, "flags", null, PREFS));
        assertEquals(1, PrefsHelper.getLong(app, "expire", 0, PREFS));
    }
}
