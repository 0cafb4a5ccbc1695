package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.RtcParam;
import com.cydetec.common.vr.rtc.LiveManagerImpl;
import com.cydetec.common.vr.rtc.RtcConstants;
import com.cydetec.common.vr.trtc.TRtcSdkManager;
import com.cydetec.common.vr.webview.RtcBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.RtcEndpoints;

/**
 * The VR page as the RTC tests need it: the SDK's RTC part started as VrSdkManager.initSdk starts it
 * (TRTC registered, the RTC params, VrSdk with a host UrlRouter giving the static data), the host's
 * RTC callbacks recorded, the stand-in server, and the page's VrView in an activity. Its web view's
 * javascript: calls are recorded: the test class runs with {@code @Config(shadows = RtcPage.RecordingWebView.class)}.
 */
public final class RtcPage {
    public static final String APP_ID = "TESTAPP";
    public static final String APP_KEY = "test-app-key";

    public final Activity activity;
    public final VrView vrView;
    public final WebView webView;
    /** The host's RTC callbacks that were called, by name. */
    public final List<String> hostCalls = new ArrayList<>();

    public RtcPage(final String accessToken) throws Exception {
        StandIn.start();
        RtcEndpoints.registerApp(APP_ID, APP_KEY);
        Context app = RuntimeEnvironment.getApplication();
        LiveManagerImpl.getInstance().registerSdk(RtcConstants.TENCENT_TRTC_NAME, TRtcSdkManager.getInstance());
        LiveManagerImpl.getInstance().setAppContext(app);
        LiveManagerImpl.getInstance().setRtcParam(new RtcParam("2000001", false, 0, "", APP_ID, APP_KEY, "test", "dev-1"));
        VrSdk.initSdk(app, new HostRouter("{\"scheme\":\"cydetec\",\"deviceId\":\"dev-1\","
                + (accessToken == null ? "" : "\"accessToken\":\"" + accessToken + "\",")
                + "\"userInfo\":{\"userId\":\"2000001\"}}", accessToken));
        VrSdk.setRtcBridge((RtcBridge) Proxy.newProxyInstance(RtcBridge.class.getClassLoader(),
                new Class<?>[]{RtcBridge.class}, (proxy, method, args) -> {
                    hostCalls.add(method.getName());
                    return null;
                }));
        VrSdk.setAppId(APP_ID);
        VrSdk.setAppKey(APP_KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        vrView = new VrView(activity);
        activity.setContentView(vrView);
        webView = vrView.getWebView();
    }

    /** The page's call with a function to answer, as its JS makes it: HybridBridge.callAndBack. */
    public void action(String url, String callback) {
        vrView.getBridge().callAndBack("{\"actionUrl\":" + JSONObject.quote(url) + ",\"functionName\":" + JSONObject.quote(callback) + "}");
    }

    /** The URLs and scripts the page's web view was given. */
    public List<String> urls() {
        return ((RecordingWebView) Shadow.extract(webView)).urls;
    }

    /** Runs the main looper until the page's function has been called count times; its arguments. */
    public List<String> await(String function, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = calls(function);
            if (calls.size() >= count) {
                return calls;
            }
            Thread.sleep(25);
        }
        throw new AssertionError(function + " called " + calls(function).size() + " times, expected " + count
                + "; calls: " + urls());
    }

    /** The arguments the page's function was called with; a call of no function fails. */
    public List<String> calls(String function) {
        List<String> result = new ArrayList<>();
        String prefix = "javascript:" + function + "('";
        for (String url : urls()) {
            if (url.startsWith("javascript:null(")) {
                throw new AssertionError("a call of no function: " + url);
            }
            if (url.startsWith(prefix)) {
                result.add(unescape(url.substring(prefix.length(), url.length() - 2)));
            }
        }
        return result;
    }

    /** Undoes the escapes the bridges use for a single-quoted JS string: \\, \' and \\uXXXX. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                if (next == 'u' && i + 4 < text.length()) {
                    out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(next);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> urls = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            urls.add(script);
            super.evaluateJavascript(script, resultCallback);
        }
    }
}
