/*
 * Covers two debugging aids. Shaking the open VR page switches the VR log flag on in shared
 * preferences and shows a toast. The memory overlay that DebugService adds shows memory figures,
 * and its close button stops the service. The shake test feeds a single accelerometer event to the
 * registered listeners, while the memory test installs an ActivityManager shadow so that the
 * reported Java heap is fixed.
 */
package com.cydetec.common.vr.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.util.SharedPrefsUtil;
import com.cydetec.common.vr.webview.VrPageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import example.HostExample;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    @Before
    public void setUp() throws Exception {
        VrPageTest.newProcess();
        HostExample.start();
    }

    @After
    public void tearDown() throws Exception {
        VrPageTest.newProcess();
    }

    @Test
    public void shakingTheVrPageTurnsOnTheLogs() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric offers no accelerometer by default, so one is added before the page opens
        // and looks for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Starting with the flag set to false makes the later true value come from the shake.
        SharedPrefsUtil.put("sp_key_log_wtf", false);
        HostExample.openVrPage(HostExample.PAGE);

        // An x reading of 40 is far beyond a device at rest, which shows only about 9.8 on one
        // axis, so this single event is enough to count as a shake.
        SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{40f, 0f, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertEquals(true, SharedPrefsUtil.get("sp_key_log_wtf", false));
        assertEquals("已开启 vr 日志", ShadowToast.getTextOfLatestToast());
    }

    /** The process's memory as the system reports it: 50 MB of Java heap. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one entry whatever pids are asked for; 51200 KB of private dirty Dalvik memory
         * is 51200 / 1024 = 50.0 MB, the figure the overlay is expected to show.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 51200;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void theMemoryOverlayShowsFiguresUntilItsCloseButtonStopsTheService() {
        Context app = RuntimeEnvironment.getApplication();
        // Creating the service adds the overlay to the window manager, and the test takes the last
        // view added as that overlay.
        Robolectric.buildService(DebugService.class).create();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        View overlay = views.get(views.size() - 1);
        String appMax = ((TextView) overlay.findViewById(R.id.appMaxMemory)).getText().toString();
        // The maximum depends on the runtime's heap limit, so only its form is checked: digits,
        // one decimal place and MB, with either decimal separator a locale may use.
        assertTrue(appMax, appMax.matches("最大可分配内存：\\d+[.,]\\dMB"));
        assertEquals("java内存：50.0MB", ((TextView) overlay.findViewById(R.id.appJavaMemory)).getText().toString());

        // The close button stops the service, which Robolectric records as the next stopped
        // service.
        overlay.findViewById(R.id.closeBt).performClick();
        assertEquals(DebugService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }
}
