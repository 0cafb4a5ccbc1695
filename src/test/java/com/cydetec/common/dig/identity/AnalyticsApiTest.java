package com.cydetec.common.dig.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydetec.common.utils.BuildEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The distinct id, login id, first day and first start that AnalyticsApi keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsApiTest {

    @Test
    public void identityValues() {
        BuildEnvironment.init(RuntimeEnvironment.getApplication(), null);
        AnalyticsApi api = AnalyticsApi.getInstance();

        String distinctId = api.getDistinctId();
        UUID.fromString(distinctId);
        assertEquals(distinctId, api.getDistinctId());
        api.setDistinctId("user-chosen");
        assertEquals("user-chosen", api.getDistinctId());
        // Robolectric has no ANDROID_ID, so the stable id is the stored distinct id.
        assertEquals("user-chosen", api.getStableId());

        api.setLoginId("login-1");
        assertEquals("login-1", api.getLoginId());
        api.logout();
        assertNull(api.getLoginId());

        assertTrue(api.isFirstDayToday());
        api.setFirstStart(false);
        assertFalse(api.isFirstStart());
    }
}
