/*
 * Drives the VR web page through the HostExample host. Each test opens VrWebviewActivity by route
 * and fires page action URLs at its VrView. It then checks views, window flags, the clipboard,
 * started intents and what the host heard. The page keeps state in statics: the last-open
 * timestamp, the fragment's context and source, the native-render switch and the log switches.
 * newProcess resets these before and after every test. One test also calls it mid-way to mimic
 * reopening after a restart, with the preload cache kept.
 */
package com.cydetec.common.vr.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.floatview.FloatWindowManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import example.HostExample;

@RunWith(RobolectricTestRunner.class)
public class VrPageTest {
    /**
     * Started for each test; its heard lists are how calls into the host are observed.
     */
    private HostExample.Host host;

    /** Each test is a new process for the page's repeat-open guard. */
    public static void newProcess() throws Exception {
        HostExample.closeVrPages();
        // Zero puts the last open far in the past, so the next open is not refused as a repeat.
        ReflectionHelpers.setStaticField(VrWebviewActivity.class, "sLastOpenTimestamp", 0L);
        FloatWindowManager.getInstance().release();
        // These statics hold a Context and a source, and clearing them keeps one test's values
        // from reaching the next.
        ReflectionHelpers.setStaticField(VrWebviewFragment.class, "mainContext", null);
        ReflectionHelpers.setStaticField(VrWebviewFragment.class, "source", null);
        // Native rendering goes back on, the value every test expects to start from.
        ReflectionHelpers.setStaticField(VrSdk.class, "nativeRenderEnabled", true);
        // the logs a shake or a debug start turned on end with the process
        if (VrSdk.getApplicationContext() != null) {
            SharedPrefsUtil.put(VrSdk.logWtfKey, false);
            SharedPrefsUtil.put(VrSdk.logDebugKey, false);
        }
        VrLog.setDebugEnabled(false);
        VrLog.setFileLogEnabled(false);
        VrSdk.setDebugMode(false);
    }

    @Before
    public void setUp() throws Exception {
        // Resets before HostExample.start, so the host sets the SDK up from cleared statics.
        newProcess();
        host = HostExample.start();
    }

    @After
    public void tearDown() throws Exception {
        // Resetting again afterwards keeps this class's statics from reaching other tests in the
        // same run.
        newProcess();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theRouteOpensThePageWithItsCoverAndLoadingUntilThePageClosesIt() {
        String cover = "https://vr.example/cover.jpg";
        // The extra x=1 shows that the route's full URL, query included, is what the web view
        // loads.
        ActivityController<VrWebviewActivity> page = HostExample.openVrPage(HostExample.PAGE + "&x=1", cover);
        VrWebviewActivity activity = page.get();
        // Runs posted work such as the first page load before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        VrView vrView = activity.findViewById(R.id.vrView);
        assertEquals(HostExample.PAGE + "&x=1", shadowOf(vrView.getWebView()).getLastLoadedUrl());
        // The token and the user-agent suffix are the ones HostExample supplies to the page.
        assertEquals("host-token-7", shadowOf(vrView.getWebView()).getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(vrView.getWebView().getSettings().getUserAgentString().endsWith("HostApp/9.1.0"));
        // Until the page says otherwise, the web container stays INVISIBLE, still laid out, under
        // the cover, warning and circular progress.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.webView_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warn_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circleProgressGroup).getVisibility());

        // closeLoading from the page swaps these: the container becomes visible and the cover and
        // warning go GONE.
        HostExample.fire(vrView, "cydetec://common/closeLoading");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webView_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.warn_layout).getVisibility());
    }

    @Test
    public void theFragmentRouteGivesTheVrPageToEmbed() {
        // This route returns an object rather than navigating. The mainContext passed in must come
        // back from getInnerContext.
        Object fragment = com.cydetec.router2.Router.create("lianjiavr://vr/getVrFragment")
                .with("source", "host-tab").with("mainContext", app()).call();
        assertTrue(fragment instanceof VrWebviewFragment);
        assertEquals(app(), ((VrWebviewFragment) fragment).getInnerContext());
    }

    @Test
    public void aSecondOpenWithinThreeSecondsIsRefused() {
        ActivityController<VrWebviewActivity> first = HostExample.openVrPage(HostExample.PAGE);
        assertFalse(first.get().isFinishing());
        // The second open within three seconds finishes at once, while the first page stays up.
        assertTrue(HostExample.openVrPage(HostExample.PAGE).get().isFinishing());
        // the open page recreated at once (a configuration change) is no second open, and its page still turns it
        first.recreate();
        assertFalse(first.get().isFinishing());
        // Firing at the recreated instance shows its VrView is wired to the new activity, not the
        // destroyed one.
        HostExample.fire((VrView) first.get().findViewById(R.id.vrView), "cydetec://common/setOrientation?orientation=0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, first.get().getRequestedOrientation());
    }

    @Test
    public void lessThanTwoGigabytesOfMemoryWarnsButTheUserMayGoOn() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1536 × 1024 × 1024 bytes is 1.5 GiB, under the two-gigabyte line this test is named for.
        info.totalMem = 1536L * 1024 * 1024;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        VrWebviewActivity activity = HostExample.openVrPage(HostExample.PAGE).get();
        // The warning is a showing dialog while the activity stays unfinished, so whether to go on
        // is left to the user.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePagesActionUrlsDoWhatTheySay() throws Exception {
        VrWebviewActivity activity = HostExample.openVrPage(HostExample.PAGE).get();
        VrView vrView = activity.findViewById(R.id.vrView);

        // orientation=0 is expected to give landscape.
        HostExample.fire(vrView, "cydetec://common/setOrientation?orientation=0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        HostExample.fire(vrView, "cydetec://common/copyString?str=house-7");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("house-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        HostExample.fire(vrView, "cydetec://common/keepScreenLight?keepLight=1");
        // keepLight=1 sets FLAG_KEEP_SCREEN_ON and keepLight=0 clears it. The mask isolates that
        // flag from the others on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        HostExample.fire(vrView, "cydetec://common/keepScreenLight?keepLight=0");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Flips the SDK-wide cache switch, which is read back through VrSdk.
        HostExample.fire(vrView, "cydetec://common/enableNativeCache?enable=false");
        assertFalse(VrSdk.isCacheEnabled());
        HostExample.fire(vrView, "cydetec://common/enableNativeCache?enable=true");
        assertTrue(VrSdk.isCacheEnabled());

        String preload = "{\"data\":{\"work_code\":\"abcdefghijklmnop\",\"id\":\"abcdefghijklmnop\"}}";
        // The preload JSON is encoded twice before going into the query. The entry is then found
        // under its data id.
        HostExample.fire(vrView, "cydetec://common/setPreloadData?preload=" + Uri.encode(Uri.encode(preload)));
        assertNotNull(VrSdk.getCacheDb().loadCache("abcdefghijklmnop", 0));

        HostExample.fire(vrView, "cydetec://common/startWebview?htmlurlstring=" + Uri.encode("https://vr.example/help"));
        // startWebview goes to the host, and the recorded entry ends with the URL followed by "]".
        assertTrue(host.heard("startWebView").get(0).endsWith("https://vr.example/help]"));

        // Clears earlier starts, so getNextStartedActivity returns only what the next action
        // causes.
        shadowOf(app()).clearNextStartedActivities();
        // Unlike startWebview, this opens another VrWebviewActivity itself, with the URL under
        // KEY_URL.
        HostExample.fire(vrView, "cydetec://common/startVrWebview?htmlurlstring=" + Uri.encode("https://vr.example/vr/other"));
        Intent vrPage = shadowOf(app()).getNextStartedActivity();
        assertEquals(VrWebviewActivity.class.getName(), vrPage.getComponent().getClassName());
        assertEquals("https://vr.example/vr/other", vrPage.getStringExtra(VrWebviewActivity.KEY_URL));

        // The phonenum route turns the telephone parameter into an intent with a tel: URI.
        HostExample.fire(vrView, "cydetec://phonenum/customerservices?telephone=4001234567");
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.parse("tel:4001234567"), dial.getData());

        // goBack finishes the page without starting anything else.
        HostExample.fire(vrView, "cydetec://common/goBack");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aCachedPanoramaConfigShowsTheNativePreviewOnTheNextOpen() throws Exception {
        VrView vrView = HostExample.openVrPage(HostExample.PAGE).get().findViewById(R.id.vrView);
        String faces = "";
        // Appends cubeFacePath1 to cubeFacePath6, one URL for each cube face, to the single list
        // item.
        for (int i = 1; i <= 6; i++) {
            faces += ",\"cubeFacePath" + i + "\":\"https://vr.example/abcdefghijklmnop/face" + i + ".jpg\"";
        }
        // A config with native rendering enabled, plus a full position and face list, from which
        // the next open should build the native preview.
        String preload = "{\"config\":{\"autoPlay\":true,\"nativeRenderEnable\":true,\"timeout\":3600,"
                + "\"labels\":{\"secondary\":\"vrcache\"}},\"data\":{\"id\":\"abcdefghijklmnop\",\"title\":\"Room 7\","
                + "\"position\":{\"fov\":90,\"latitude\":1.0,\"longitude\":1.0,\"bounds\":{\"x\":0,\"y\":0,\"z\":1,\"w\":1},"
                + "\"path\":[0.0,0.0]},\"section\":{\"itemList\":{\"count\":1,\"list\":[{\"index\":0" + faces + "}]}}}}";
        HostExample.fire(vrView, "cydetec://common/setPreloadData?preload=" + Uri.encode(Uri.encode(preload)));
        // Mimics a new process. The cache entry stored by setPreloadData is not cleared, so the
        // next open finds it.
        newProcess();

        VrWebviewActivity activity = HostExample.openVrPage(HostExample.PAGE).get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup nativeVr = activity.findViewById(R.id.vr_native);
        // The preview is a view tagged native_vr inside vr_native, and the open reports a digEvent
        // with evt 31303 to the host.
        assertNotNull(nativeVr.findViewWithTag("native_vr"));
        assertTrue(host.heard("digEvent").toString().contains("\"evt\":\"31303\""));
    }
}
