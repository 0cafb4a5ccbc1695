/*
 * Drives HybridBridge, the object a web page calls into, from both ends. The first test gives the
 * bridge recording dynamic proxies for its share, web-action and title-bar handlers, then checks
 * the exact order of host calls that each page call produces. The second test opens the VR page
 * through HostExample and takes the bridge that the page's web view registered under BRIDGE_NAME.
 * It checks the effects on the activity's views, the clipboard and the DCIM/Camera folder, and the
 * javascript: URL loaded as each answer. tearDown resets process-wide state with
 * VrPageTest.newProcess, so the opened page does not carry into later tests.
 */
package com.cydetec.common.vr.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.webview.VrPageTest;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.HostExample;
import testsupport.Await;

/**
 * The page utility bridge: each JS action reaches the host's callbacks, and handled actions answer
 * the page's bridgeCallBack; on the VR page, the page's handlers do what the calls say.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    /**
     * Host calls in arrival order, for example "setTitle[Tour]" for a call whose arguments are all
     * Strings, or just "onShare" otherwise.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The argument of the latest one-argument call whose argument was a List, such as the button
     * list parsed by setRightButton2.
     */
    private List<?> lastArgs;

    @After
    public void tearDown() throws Exception {
        VrPageTest.newProcess();
    }

    /** A host-side handler of the given type that records each call and answers success. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type) {
        // Every method of the interface goes through this one handler, so the same recorder serves
        // all three handler types.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // texts stays true only while each argument is a String. A call with no arguments has
            // null args, so it counts as not text and is recorded by name alone, as with
            // "getStaticData".
            boolean texts = args != null;
            for (int i = 0; texts && i < args.length; i++) {
                texts = args[i] instanceof String;
            }
            // Calls with text arguments are recorded with them, the others by name.
            calls.add(method.getName() + (texts ? Arrays.toString(args) : ""));
            if (args != null && args.length == 1 && args[0] instanceof List) {
                lastArgs = (List<?>) args[0];
            }
            // A trailing ResultCallback is answered at once with success. copyString shows this:
            // it is recorded by name because its last argument is the callback, and the answer
            // produces the "invokeJsCallback[copyString, bridgeCallBack]" entry that follows it.
            if (args != null && args.length > 0 && args[args.length - 1] instanceof HybridBridge.ResultCallback) {
                ((HybridBridge.ResultCallback) args[args.length - 1]).onSuccess();
            }
            // Every String-returning method answers the same JSON text, which _getStaticData hands
            // back to the page unchanged.
            if (method.getReturnType() == String.class) {
                return "{\"scheme\":\"cydetec\"}";
            }
            return null;
        });
    }

    @Test
    public void pageActionsReachTheHostAndAnswerTheCallback() {
        HybridBridge bridge = new HybridBridge(host(ShareBridgeCallback.class));
        bridge.setWebActionHandler(host(WebActionHandler.class));
        bridge.setTitleBarHandler(host(TitleBarHandler.class));

        assertEquals("{\"scheme\":\"cydetec\"}", bridge._getStaticData());
        bridge.setPageTitle("Tour");
        bridge.copyString("text");
        bridge.actionWithUrl("cydetec://vrrtc/quitRoom");
        bridge.callAndBack("{\"actionUrl\":\"cydetec://vrrtc/getMicState\",\"functionName\":\"onMic\"}");
        String share = "{\"articleTitle\":\"House\",\"articleDiscription\":\"Three rooms\",\"shareUrl\":\"https://vr.example/1\"}";
        bridge.setShareConfig(share);
        bridge.actionShare();
        bridge.setRightButton2("[{\"name\":\"share\",\"actionUrl\":\"cydetec://share\"}]");
        bridge.closeWeb("done");
        // Runs the main looper's pending tasks, so any work the bridge posted is recorded before
        // the list is compared.
        shadowOf(Looper.getMainLooper()).idle();

        // setRightButton2 appears by name only, because the handler receives a List rather than
        // text. closeWeb passes its text on to close.
        assertEquals(Arrays.asList("getStaticData", "setTitle[Tour]", "copyString", "invokeJsCallback[copyString, bridgeCallBack]",
                "openUrl[cydetec://vrrtc/quitRoom]", "performAction[cydetec://vrrtc/getMicState, onMic]",
                "onShareConfigChanged[" + share + "]", "onShare", "setRightButtonList", "close[done]"), calls);
        // The share JSON uses the key "articleDiscription", and getDescription returns its value.
        ShareEntity entity = bridge.getShareConfig();
        assertEquals("House", entity.getArticleTitle());
        assertEquals("Three rooms", entity.getDescription());
        // The handler receives parsed ButtonInfo objects, and the first one keeps its actionUrl.
        assertEquals("cydetec://share", ((ButtonInfo) lastArgs.get(0)).actionUrl);
    }

    @Test
    public void theVrPageTakesTheTitleBarCopyImageAndButtonCalls() throws Exception {
        VrPageTest.newProcess();
        HostExample.start();
        VrWebviewActivity activity = HostExample.openVrPage(HostExample.PAGE).get();
        VrView vrView = activity.findViewById(R.id.vrView);
        // This is the bridge instance the page itself would call, taken from the shadow web view.
        HybridBridge bridge = (HybridBridge) shadowOf(vrView.getWebView()).getJavascriptInterface(HybridBridge.BRIDGE_NAME);

        // "1" shows the title bar and "0" at the end hides it. Each handled call answers by
        // loading bridgeCallBack with its action name.
        bridge.changeTitleBarStyle("1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_title_bar).getVisibility());
        assertEquals("javascript:bridgeCallBack(\"changeTitleBarStyle\")", shadowOf(vrView.getWebView()).getLastLoadedUrl());
        bridge.setPageTitle("Room 7");
        assertEquals("Room 7", ((TextView) activity.findViewById(R.id.base_title_center_title)).getText().toString());
        bridge.copyString("house-7");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("house-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript:bridgeCallBack(\"copyString\")", shadowOf(vrView.getWebView()).getLastLoadedUrl());

        // images go to the gallery's camera folder
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        // NO_WRAP keeps the Base64 text free of line breaks inside the data URL.
        bridge.saveImage("data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP));
        assertEquals("javascript:bridgeCallBack(\"saveImage\")", shadowOf(vrView.getWebView()).getLastLoadedUrl());
        // The Camera folder holds only this file, and its bytes must equal the decoded data URL
        // body.
        assertArrayEquals(image, Files.readAllBytes(camera.listFiles()[0].toPath()));
        // The download runs in the background, so the test waits for the answer URL. The file is
        // then named after the URL's last path segment.
        bridge.saveImageUrl("https://vr.example/vr/room7.png");
        Await.until("the saved image", () -> "javascript:bridgeCallBack(\"saveImageUrl\")".equals(shadowOf(vrView.getWebView()).getLastLoadedUrl()));
        assertTrue(new File(camera, "room7.png").length() > 0);

        // a button with a function answers it; one without fires its action URL
        bridge.setRightButton2("[{\"label\":\"Report\",\"actionUrl\":\"cydetec://vrcommon/uploadDataToNative?msg=oom\",\"functionName\":\"onReport\"},"
                + "{\"name\":\"copy\",\"actionUrl\":\"cydetec://common/copyString?str=room-7\"}]");
        ViewGroup buttons = activity.findViewById(R.id.base_title_right_container);
        assertEquals("Report", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        // The function is called with '1' as its argument.
        assertEquals("javascript:onReport('1')", shadowOf(vrView.getWebView()).getLastLoadedUrl());
        buttons.getChildAt(1).performClick();
        assertEquals("room-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.changeTitleBarStyle("0");
        assertEquals(View.GONE, activity.findViewById(R.id.base_title_bar).getVisibility());
    }
}
