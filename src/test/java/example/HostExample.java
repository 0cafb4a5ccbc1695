package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calroto.android.vrplugin.PluginServer;
import com.calroto.android.vrplugin.VrServer;
import com.cydetec.common.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.cydetec.router2.IRouterCallback;
import com.cydetec.router2.RouteTableLoader;
import com.cydetec.router2.Router;
import com.cydetec.router2.annotation.Param;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.StandIn;

/**
 * The host's part of the plug-in start, as a host app does it, under Robolectric with the stand-in
 * server: binds VrServer with a host side that answers the SDK's send keys from its own data and
 * records what it is told, serves the host routes the SDK calls (IM push and notice listeners, busy
 * state, current conversation, screen prompt, chat and main pages), transacts set_debug,
 * init_app_id, init_app_secret and init, then opens the VR page with a page of the stand-in's VR
 * host and prints what came back. Run it with the README's start command; the tests start the
 * plug-in through {@link #start()}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public static final String SCHEME = "lianjialink";
    public static final String USER_ID = "2000000001";
    public static final String PAGE = "https://vr.example/vr/abcdefghijklmnop?pano_index=0";

    /** The host side of the link: answers from its own data and records every call. */
    public static class Host extends PluginServer {
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public final Map<String, Object> answers = new HashMap<>();

        Host() {
            answers.put("get_static_data", "{\"scheme\":\"" + SCHEME + "\",\"appVersion\":\"9.1.0\","
                    + "\"sysModel\":\"robolectric\",\"sysVersion\":\"15\",\"network\":\"wifi\",\"deviceId\":\"dev-42\","
                    + "\"accessToken\":\"at-7\",\"userInfo\":{\"userId\":\"" + USER_ID + "\"},\"extraData\":{\"bizId\":\"110000\"}}");
            answers.put("getToken", "host-token-7");
            answers.put("getCookie", "ssid=s-7; city=110000");
            answers.put("extData", "vr-plugin-host-1");
        }

        @Override
        protected Object onTransact(String key, Object value) {
            calls.add(key + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
            if ("get_user_agent".equals(key)) {
                return ((WebSettings) value).getUserAgentString() + " HostApp/9.1.0";
            }
            return answers.get(key);
        }

        /** The arguments of each call the host heard under a key. */
        public List<String> heard(String key) {
            List<String> found = new ArrayList<>();
            for (String call : calls) {
                if (call.startsWith(key + " ")) {
                    found.add(call.substring(key.length() + 1));
                }
            }
            return found;
        }
    }

    /** The host app's IM state, as its routes answer it. */
    public static final List<IRouterCallback> PUSH_LISTENERS = new CopyOnWriteArrayList<>();
    public static final List<IRouterCallback> NOTICE_LISTENERS = new CopyOnWriteArrayList<>();
    public static final List<Boolean> SCREEN_PROMPTS = new CopyOnWriteArrayList<>();
    /** Null until the host's IM knows of a call. */
    public static volatile Boolean busyCall;
    public static volatile Long currentConvId;

    /** The host's pages the SDK opens by route. */
    public static class ChatActivity extends Activity {
    }

    public static class MainActivity extends Activity {
    }

    static class HostRoutes {
        static void registerImPushListener(@Param("callback") IRouterCallback callback) {
            PUSH_LISTENERS.add(callback);
        }

        static void registerImNoticeListener(@Param("callback") IRouterCallback callback) {
            NOTICE_LISTENERS.add(callback);
        }

        static void unregisterImNoticeListener() {
            NOTICE_LISTENERS.clear();
        }

        static void setVrScreenPrompt(@Param("data") boolean on) {
            SCREEN_PROMPTS.add(on);
        }

        static Boolean isBusyCallState() {
            return busyCall;
        }

        static Long getCurrentConvId() {
            return currentConvId;
        }
    }

    private static void serveHostRoutes() throws Exception {
        // the SDK registers its push listener once per process, so the host keeps it
        NOTICE_LISTENERS.clear();
        SCREEN_PROMPTS.clear();
        busyCall = null;
        currentConvId = null;
        String im = SCHEME + "://im/";
        RouteTableLoader.routeTable.insert(im + "register_im_push_listener", method("registerImPushListener"));
        RouteTableLoader.routeTable.insert(im + "register_im_notice_listener", method("registerImNoticeListener"));
        RouteTableLoader.routeTable.insert(im + "unregister_im_notice_listener", method("unregisterImNoticeListener"));
        RouteTableLoader.routeTable.insert(im + "set_vr_screen_prompt", method("setVrScreenPrompt"));
        RouteTableLoader.routeTable.insert(im + "is_busy_call_state", method("isBusyCallState"));
        RouteTableLoader.routeTable.insert(im + "get_current_conv_id", method("getCurrentConvId"));
        RouteTableLoader.routeTable.insert(im + "chat_detail", ChatActivity.class);
        RouteTableLoader.routeTable.insert(SCHEME + "://main/main", MainActivity.class);
    }

    private static Method method(String name) {
        for (Method m : HostRoutes.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * The host's start: the stand-in server, the host routes, then bind and the four keys.
     */
    public static Host start() throws Exception {
        StandIn.start();
        serveHostRoutes();
        Host host = new Host();
        Map<String, Object> clientMap = new HashMap<>();
        clientMap.put(PluginServer.KEY_SERVER, host);
        VrServer server = new VrServer();
        server.bind(clientMap);
        server.transact("set_debug", "true");
        server.transact("init_app_id", "vr-app-7");
        server.transact("init_app_secret", "vr-secret-7");
        server.transact("init", RuntimeEnvironment.getApplication());
        return host;
    }

    private static final List<ActivityController<?>> PAGES = new CopyOnWriteArrayList<>();

    /** Closes the VR pages opened so far, as leaving them does. */
    public static void closeVrPages() {
        for (ActivityController<?> page : PAGES) {
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
        PAGES.clear();
    }

    /** Opens the VR page the way the host does, by its route, and brings the page up. */
    public static ActivityController<VrWebviewActivity> openVrPage(String page) {
        return openVrPage(page, null);
    }

    public static ActivityController<VrWebviewActivity> openVrPage(String page, String coverUrl) {
        Application app = RuntimeEnvironment.getApplication();
        Router.create(SCHEME + "://vr/common/webview?key_url=" + Uri.encode(page)
                + (coverUrl == null ? "" : "&cover_url=" + Uri.encode(coverUrl))).navigate(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<VrWebviewActivity> controller = Robolectric.buildActivity(VrWebviewActivity.class, intent).setup();
        PAGES.add(controller);
        return controller;
    }

    /** Fires an action URL as the page's JS does, by navigating to it. */
    public static boolean fire(VrView vrView, String actionUrl) {
        WebView webView = vrView.getWebView();
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, actionUrl);
    }

    private static void print(String when, Host host) {
        System.out.println("== the host heard, " + when + ":");
        for (String call : new java.util.LinkedHashSet<>(host.calls)) {
            System.out.println("   " + call);
        }
    }

    @Test
    public void run() throws Exception {
        Host host = start();
        print("after the four start keys", host);

        ActivityController<VrWebviewActivity> page = openVrPage(PAGE);
        VrView vrView = page.get().findViewById(R.id.vrView);
        WebView webView = vrView.getWebView();
        System.out.println("VR page loaded: " + shadowOf(webView).getLastLoadedUrl()
                + " headers " + shadowOf(webView).getLastAdditionalHttpHeaders()
                + " user agent " + webView.getSettings().getUserAgentString());

        fire(vrView, "cydetec://common/loadProgress?progress=60");
        fire(vrView, "cydetec://common/closeLoading");
        fire(vrView, "cydetec://common/startWebview?htmlurlstring=" + Uri.encode("https://vr.example/help"));
        fire(vrView, SCHEME + "://house/detail?id=7");
        print("after the page's actions", host);
        closeVrPages();
    }
}
