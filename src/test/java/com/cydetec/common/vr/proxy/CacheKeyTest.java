/*
 * Checks how ProxyUrlUtils removes the proxy marker from a URL and how CacheKeyBuilder decides
 * which URLs receive a cache key.
 */
package com.cydetec.common.vr.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheKeyTest {

    @Test
    public void theMarkerIsStrippedWhereverItStandsAndDecidesWithTheExtensionsWhatIsKept() {
        ProxyUrlUtils proxy = new ProxyUrlUtils("vrcache");
        // The marker is removed as a whole query parameter, whether it stands alone, first or
        // last, along with the ? or & that joined it; a URL without the marker is returned
        // unchanged.
        assertEquals("https://h.example/a.bin", proxy.stripProxyKey("https://h.example/a.bin?vrcache"));
        assertEquals("https://h.example/a.bin?b=1", proxy.stripProxyKey("https://h.example/a.bin?vrcache&b=1"));
        assertEquals("https://h.example/a.bin?b=1", proxy.stripProxyKey("https://h.example/a.bin?b=1&vrcache"));
        assertEquals("https://h.example/a.bin?b=1", proxy.stripProxyKey("https://h.example/a.bin?b=1"));

        CacheKeyBuilder keys = new CacheKeyBuilder().addExtension("at3d");
        // A marked URL gets its stripped form as the key even without a registered extension, and
        // a registered extension matches regardless of case, as at3d and AT3D show.
        assertEquals("https://h.example/a.bin", keys.buildKey("https://h.example/a.bin?vrcache", proxy, false));
        assertEquals("https://h.example/m.AT3D", keys.buildKey("https://h.example/m.AT3D", proxy, false));
        // An unmarked .js URL gets no key unless the third argument is true, and even then a URL
        // without an extension and a data URL get none.
        assertNull(keys.buildKey("https://h.example/s.js", proxy, false));
        assertEquals("https://h.example/s.js", keys.buildKey("https://h.example/s.js", proxy, true));
        assertNull(keys.buildKey("https://h.example/page", proxy, true));
        assertNull(keys.buildKey("data:image/png;base64,AAAA", proxy, true));
    }
}
