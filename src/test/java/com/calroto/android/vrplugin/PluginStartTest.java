/*
 * Robolectric tests of the VR plug-in start. HostExample.start brings the SDK up from
 * host-supplied keys. A VR page's bridge calls and fired routes are then checked to reach the host
 * under the expected keys. The debug switch of VrServer.transact is tested on its own.
 */
package com.calroto.android.vrplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bridge.HybridBridge;
import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.vr.webview.VrPageTest;
import com.cydetec.router2.RouteTableLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import example.HostExample;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    @Before
    public void setUp() throws Exception {
        VrPageTest.newProcess();
    }

    @Test
    public void theFourKeysStartTheSdkAndEverySendKeyReachesTheHost() throws Exception {
        HostExample.Host host = HostExample.start();
        assertEquals("vr-app-7", VrSdk.getAppId());
        assertEquals("vr-secret-7", VrSdk.getAppKey());
        assertTrue(VrSdk.isDebug());
        assertEquals(HostExample.USER_ID, VrSdk.getWebViewHolder().getUserId());
        assertNotNull(RouteTableLoader.routeTable.search("lianjialink://vr/daikan_push_arrived"));
        assertFalse(HostExample.PUSH_LISTENERS.isEmpty());
        assertEquals("vr-plugin-host-1", VrSdk.getSdkListener().getPluginId());

        // Opens a VR page and takes its VrView. The Robolectric shadow then fetches the JavaScript
        // interface registered under HybridBridge.BRIDGE_NAME, so bridge methods can be called the
        // way page script would call them.
        VrView vrView = HostExample.openVrPage(HostExample.PAGE).get().findViewById(R.id.vrView);
        HybridBridge bridge = (HybridBridge) shadowOf(vrView.getWebView()).getJavascriptInterface(HybridBridge.BRIDGE_NAME);
        bridge.setShareConfig("{\"articleTitle\":\"House 7\",\"requestUrl\":\"https://vr.example/share/7\"}");
        bridge.actionShare();
        HostExample.fire(vrView, "lianjialink://vrrtc/requestLogin?id=d-1&type=5");
        HostExample.fire(vrView, "cydetec://common/startWebview?htmlurlstring=https%3A%2F%2Fvr.example%2Fhelp");
        HostExample.fire(vrView, "lianjialink://house/detail?id=7");
        VrSdk.getStatisticsTracker().reportRtcEvent("vr_page", "30001", new HashMap<String, String>());
        // Idles the main looper so that host callbacks posted to the main thread run before the
        // heard lists are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Each of these eleven keys must have reached the host at least once, during start, page
        // open, the bridge share, the fired routes or the RTC event.
        for (String key : new String[]{"get_static_data", "get_user_agent", "initSensors", "getCookie", "getToken",
                "doShare", "requestLogin", "startWebView", "doActionUrl", "digEvent", "extData"}) {
            assertFalse("host never heard " + key, host.heard(key).isEmpty());
        }
        assertTrue(host.heard("doShare").get(0).contains("House 7"));
        assertTrue(host.heard("requestLogin").get(0).contains("d-1"));
        assertTrue(host.heard("doActionUrl").get(0).endsWith("lianjialink://house/detail?id=7]"));
        HostExample.closeVrPages();
        // Checked after the pages close. The expected JSON has empty key, f and uicode and cid 0,
        // because reportRtcEvent was given only a page id, an event id and an empty map.
        assertTrue(host.heard("digEvent").toString().contains("\"pid\":\"vr_page\",\"key\":\"\",\"f\":\"\",\"cid\":0,\"uicode\":\"\",\"evt\":\"30001\""));
    }

    @Test
    public void onlyTheTextTrueTurnsDebugOnAndOtherKeysAreIgnored() {
        VrServer server = new VrServer();
        // transact returns null for set_debug. Uppercase "TRUE" turns debug on, so the text match
        // ignores case, and "yes" turns it back off.
        assertNull(server.transact("set_debug", "TRUE"));
        assertTrue(VrSdkManager.sIsDebug);
        server.transact("set_debug", "yes");
        assertFalse(VrSdkManager.sIsDebug);
        assertNull(server.transact("init_app_key", "ignored"));
    }
}
