/*
 * Exercises minimising the VR page into a floating window through the JS bridge's webviewMinimize
 * action, then dragging, restoring and closing that window, as well as the path where overlay
 * permission is refused. The page names a JS function, onWindowState, which receives a state code
 * at each change; the test reads it back as the WebView's last loaded URL. FloatWindowManager is a
 * singleton whose state outlives a test, so setUp clears its stored function name and tearDown
 * logs out of the SDK manager before the process state is rebuilt.
 */
package com.cydetec.common.vr.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.bridge.HybridBridge;
import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.vr.webview.VrPageTest;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.homelink.ljpermission.LjPermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import example.HostExample;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private ActivityController<VrWebviewActivity> page;
    private VrView vrView;

    @Before
    public void setUp() throws Exception {
        VrPageTest.newProcess();
        // a new process has no state function from an earlier minimise
        ReflectionHelpers.setField(FloatWindowManager.getInstance(), "statusEventName", null);
        HostExample.start();
        page = HostExample.openVrPage(HostExample.PAGE);
        vrView = page.get().findViewById(R.id.vrView);
    }

    @After
    public void tearDown() throws Exception {
        VrSdkManager.logout();
        VrPageTest.newProcess();
    }

    /** The page asks to be minimised, naming the JS function that hears the window's state. */
    private void minimise() {
        // The bridge is taken from the WebView's registered JS interfaces and called as the page's
        // script would call it, and then the main looper runs the work that the call posted.
        HybridBridge bridge = (HybridBridge) shadowOf(vrView.getWebView()).getJavascriptInterface(HybridBridge.BRIDGE_NAME);
        bridge.callAndBack("{\"actionUrl\":\"cydetec://common/webviewMinimize\",\"functionName\":\"onWindowState\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastJs() {
        // Calls into JS are made by loading a javascript: URL, so the last loaded URL holds the
        // last state the page was told.
        return shadowOf(vrView.getWebView()).getLastLoadedUrl();
    }

    /**
     * Walks up from the view until it reaches the floating window that wraps it, so the view must
     * sit inside such a window.
     */
    private static FloatWindowView windowOf(View view) {
        ViewParent parent = view.getParent();
        while (!(parent instanceof FloatWindowView)) {
            parent = parent.getParent();
        }
        return (FloatWindowView) parent;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to onTouchEvent and bypasses dispatch, so only the window's own
        // touch handling is exercised.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        view.onTouchEvent(event);
    }

    @Test
    public void minimiseMoveRestoreAndClose() {
        // With overlay permission granted, minimising finishes the page, keeps the VrView alive in
        // the floating window and starts DebugService.
        ShadowSettings.setCanDrawOverlays(true);
        minimise();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertTrue(FloatWindowManager.getInstance().isVrViewActive());
        // The state codes seen in these tests are "1" after minimising, "2" after restoring and
        // "0" after a refusal.
        assertEquals("javascript:onWindowState(\"1\")", lastJs());
        assertEquals(DebugService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        FloatWindowView window = windowOf(vrView);
        int startX = window.getXPosition();
        // Dragging from x 300 to x 200 moves the window, and within a second of release it returns
        // to its starting x.
        touch(window, MotionEvent.ACTION_DOWN, 300, 300);
        touch(window, MotionEvent.ACTION_MOVE, 200, 340);
        assertNotEquals(startX, window.getXPosition());
        touch(window, MotionEvent.ACTION_UP, 200, 340);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(startX, window.getXPosition());

        ((View) vrView.getParent().getParent()).findViewById(R.id.topView).performClick();
        assertFalse(FloatWindowManager.getInstance().isVrViewActive());
        assertEquals("javascript:onWindowState(\"2\")", lastJs());
        Intent restored = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VrWebviewActivity.class.getName(), restored.getComponent().getClassName());
        assertEquals("true", restored.getStringExtra(VrWebviewActivity.FROM_SMALL));

        // Reattaches the VrView so the test can show that logout drops it.
        FloatWindowManager.getInstance().attachVrView(vrView, HostExample.PAGE, true);
        VrSdkManager.logout();
        assertNull(FloatWindowManager.getInstance().getVrView());
    }

    @Test
    public void aRefusedOverlayPermissionEndsWithItsMessageAndTellsThePage() {
        // Without overlay permission, minimising asks for it through the permission helper's
        // fragment, and the test answers that request as a denial.
        ShadowSettings.setCanDrawOverlays(false);
        minimise();
        page.get().getFragmentManager().findFragmentByTag(LjPermissionUtil.AnswerFragment.TAG).onRequestPermissionsResult(LjPermissionUtil.REQUEST_CODE,
                new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.get().getString(R.string.cl_permission_small),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the message sends state 0 to the page and leaves the page open and not
        // minimised.
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("javascript:onWindowState(\"0\")", lastJs());
        assertFalse(page.get().isFinishing());
        assertFalse(FloatWindowManager.getInstance().isVrViewActive());
    }
}
