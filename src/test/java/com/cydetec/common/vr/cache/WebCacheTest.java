/*
 * Checks the cache that answers the VR page's resource requests. setUp opens the page through
 * HostExample and keeps its WebView. request() calls the WebViewClient's shouldInterceptRequest as
 * the web view would, and a null answer leaves the web view to load the resource itself. Cache
 * settings arrive as JSON through the setVrCacheConfig route and start a prefetch of the listed
 * panoramas into the OkHttp Cache that cached() scans. CoreEndpoints counts the server fetches for
 * each path, which tells a cache hit from a network load.
 */
package com.cydetec.common.vr.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.webview.VrPageTest;
import com.cydetec.router2.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import example.HostExample;
import okhttp3.Cache;
import standin.server.CoreEndpoints;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        VrPageTest.newProcess();
        HostExample.start();
        VrView vrView = HostExample.openVrPage(HostExample.PAGE).get().findViewById(R.id.vrView);
        webView = vrView.getWebView();
    }

    @After
    public void tearDown() throws Exception {
        VrPageTest.newProcess();
    }

    /** The page's web view asks for a resource. */
    private WebResourceResponse request(final String url, final String method) {
        // Only the URL and the method vary. The request is never a main-frame request or a
        // redirect, and it carries no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
    }

    private static String body(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = response.getData();
        byte[] buffer = new byte[256];
        // Reads in 256-byte chunks until read returns no more bytes, then decodes the collected
        // bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The cache has stored the whole answer for url. */
    private static boolean cached(String url) throws Exception {
        // Walks the URLs the OkHttp cache holds and needs an exact match, query string included.
        for (Iterator<String> urls = CacheManager.getInstance().getCacheClient().getHttpClient().cache().urls(); urls.hasNext(); ) {
            if (urls.next().equals(url)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aConfigThatTurnsCachingOffBeforeTheDelayedPrefetchLeavesItOff() {
        String delayed = "{\"config\":{\"autoPlay\":true,\"delay\":0,\"timeout\":3600,\"maxSize\":500,"
                + "\"labels\":{\"secondary\":\"vrcache\"}},\"data\":{\"id\":\"later\",\"section\":{\"itemList\":"
                + "{\"count\":1,\"list\":[{\"index\":0,\"imageUrl\":\"https://vr.example/later/pano0.jpg\"}]}}}}";
        Router.create(HostExample.SCHEME + "://vr/common/setVrCacheConfig").with("param", delayed).call();
        // The second config turns autoPlay off. After a second of looper time caching is still
        // off, so the first config's scheduled prefetch did not turn it back on.
        Router.create(HostExample.SCHEME + "://vr/common/setVrCacheConfig").with("param", "{\"config\":{\"autoPlay\":false}}").call();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(VrSdk.isCacheEnabled());
    }

    @Test
    public void aRoutedCacheConfigServesMarkedResourcesAndPanoramasFromTheCacheOnceCached() throws Exception {
        // A path unique to each run keeps the fetch counts and the cached URLs of this test apart
        // from any earlier ones.
        String run = "r" + System.nanoTime();
        // Resources whose URL carries the "vrcache" mark are cached. The two listed panoramas are
        // prefetched.
        String config = "{\"config\":{\"autoPlay\":true,\"delay\":0,\"timeout\":3600,\"maxSize\":0,"
                + "\"labels\":{\"secondary\":\"vrcache\"}},\"data\":{\"id\":\"" + run + "\",\"section\":{\"itemList\":"
                + "{\"count\":2,\"list\":[{\"index\":0,\"imageUrl\":\"https://vr.example/" + run + "/pano0.jpg\"},"
                + "{\"index\":1,\"imageUrl\":\"https://video.example/" + run + "/pano.jpg?size=30000000\"}]}}}}";
        Router.create(HostExample.SCHEME + "://vr/common/setVrCacheConfig").with("param", config).call();
        assertTrue(VrSdk.isCacheEnabled());

        String marked = "https://vr.example/" + run + "/scene.at3d?vrcache";
        // The first request is fetched from the server and the second is served from the cache, so
        // the fetch count stays at 1.
        assertEquals("resource /" + run + "/scene.at3d", body(request(marked, "GET")));
        assertEquals(1, CoreEndpoints.fetches("/" + run + "/scene.at3d"));
        assertEquals("resource /" + run + "/scene.at3d", body(request(marked, "GET")));
        assertEquals(1, CoreEndpoints.fetches("/" + run + "/scene.at3d"));

        String pano = "https://vr.example/" + run + "/pano0.jpg";
        Await.until("the panorama prefetch", () -> cached(pano));
        // The one fetch was the prefetch, so the request itself was answered from the cache.
        assertEquals(64, BitmapFactory.decodeStream(request(pano, "GET").getData()).getWidth());
        assertEquals(1, CoreEndpoints.fetches("/" + run + "/pano0.jpg"));
        // a panorama whose body takes a while to arrive is stored too, and served with no network fetch
        String large = "https://video.example/" + run + "/pano.jpg?size=30000000";
        Await.until("the large panorama prefetch", () -> cached(large));
        Cache cache = CacheManager.getInstance().getCacheClient().getHttpClient().cache();
        int network = cache.networkCount();
        request(large, "GET").getData().close();
        // An unchanged network count shows that the large panorama's body was read from the cache.
        assertEquals(network, cache.networkCount());

        // switched off by the page, the cache serves nothing; cleared, it fetches again
        VrView vrView = (VrView) webView.getParent();
        // fire sends the action URL as if the page had called it. While the cache is disabled,
        // requests fall through with null.
        HostExample.fire(vrView, "cydetec://common/enableNativeCache?enable=false");
        assertNull(request(marked, "GET"));
        HostExample.fire(vrView, "cydetec://common/enableNativeCache?enable=true");
        HostExample.fire(vrView, "cydetec://common/clearNativeCache");
        assertEquals("resource /" + run + "/scene.at3d", body(request(marked, "GET")));
        // Clearing the cache drops the stored resource, so the next request fetches it again and
        // the count becomes 2.
        assertEquals(2, CoreEndpoints.fetches("/" + run + "/scene.at3d"));

        // pages and posts are not the cache's
        assertNull(request("https://vr.example/" + run + "/page", "GET"));
        assertNull(request(marked, "POST"));
    }
}
