/*
 * Host side of the SDK for tests: hands back the static data and token passed to the constructor,
 * a fixed user agent and an empty cookie, and ignores share, action-URL, web-view, sensor and
 * dig-event requests.
 */
package testsupport;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydetec.common.vr.bean.VRDigEventBean;
import com.cydetec.common.vr.bridge.ShareEntity;
import com.cydetec.common.vr.webview.UrlRouter;

/**
 * The host's side of the SDK as tests need it: static data and a token from the test, everything
 * else answered with nothing.
 */
public class HostRouter extends UrlRouter {
    private final String staticData;
    private final String token;

    public HostRouter(String staticData, String token) {
        this.staticData = staticData;
        this.token = token;
    }

    @Override
    public String getStaticData() {
        // Returned as given; a null passed in comes back as null.
        return staticData;
    }

    @Override
    public String getUserAgent(WebSettings webSettings) {
        // The web view's settings are not read.
        return "test";
    }

    @Override
    public void doShare(Context context, ShareEntity entity) {
    }

    @Override
    public void doActionUrl(Context context, String actionUrl) {
    }

    @Override
    public void startWebView(Context context, String url) {
    }

    @Override
    public void initSensors(WebView webView) {
    }

    @Override
    public String getToken() {
        // Returned as given, null included.
        return token;
    }

    @Override
    public String getCookie() {
        // Empty rather than null, so callers can use it without a null check.
        return "";
    }

    @Override
    public void digEvent(VRDigEventBean bean) {
    }
}
