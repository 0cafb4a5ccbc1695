/*
 * Checks UrlUtils' parsing of the host, the effective domain and the query on a single URL.
 */
package com.cydetec.common.vr.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void parsesHostDomainAndQuery() {
        String url = "https://vr.pano.cydetec.co.uk/tour/1?house=42&mode&pano=b=c";
        assertEquals("vr.pano.cydetec.co.uk", UrlUtils.parseHost(url));
        // The effective domain keeps the two-label suffix co.uk plus one more label.
        assertEquals("cydetec.co.uk", UrlUtils.getEffectiveDomain(url));

        Map<String, String> params = UrlUtils.getQueryParams(url);
        assertEquals("42", params.get("house"));
        // A key with no '=' maps to an empty string, and pano=b=c yields only b.
        assertEquals("", params.get("mode"));
        assertEquals("b", params.get("pano"));
        assertEquals(3, params.size());
    }
}
