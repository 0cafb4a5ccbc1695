/*
 * Process-wide singleton that integrates gyroscope angular rate into a tilt angle for each
 * registered `GyroscopeImageView` and pushes the normalized tilt to it. Views are kept in a map
 * with an enabled flag. Activities are kept in a list that holds one entry per registration, and a
 * view is enabled only while its activity is in that list. Each `registerActivity` (re)registers
 * the sensor listener, and the listener is dropped once the activity list empties.
 * `onSensorChanged` adds rate times elapsed time to each enabled view, clamps the result, and
 * calls `setTilt`.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GyroscopeManager implements SensorEventListener {

    /**
     * Keys are registered views. The value is true only if the view's activity, found through
     * `findActivity`, was registered when the flag was last set.
     */
    private Map<GyroscopeImageView, Boolean> enabledViews = new HashMap<>();
    private List<Activity> activities = new ArrayList<>();

    private static final String TAG = "GyroscopeManager";
    /**
     * Converts `SensorEvent` timestamps, which are in nanoseconds, to seconds.
     */
    private static final float NANOS_TO_SECONDS = 1.0f / (1000 * 1000 * 1000);

    /**
     * Tilt is clamped to ±π/2, and dividing by this value gives ratios in -1..1.
     */
    private double maxTilt = Math.PI / 2f;
    /**
     * Zero means no previous sample, so the next event only seeds the timestamp.
     */
    private long lastTimestamp;
    private SensorManager sensorManager;

    /**
     * 单例类
     */
    private GyroscopeManager() {
    }

    public static GyroscopeManager getInstance() {
        // The holder class is initialized on the first call, which creates the instance lazily,
        // once, under the JVM's class-initialization locking.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GyroscopeManager INSTANCE = new GyroscopeManager();
    }

    /**
     * 注册 view，所在 activity 已注册时启用
     */
    public void registerView(GyroscopeImageView backgroundImageView) {
        // `findActivity` returns null when no ancestor has an Activity context. `contains(null)`
        // is then false unless null was registered, so the view stays disabled.
        if (activities.contains(findActivity(backgroundImageView))) {
            enabledViews.put(backgroundImageView, true);
        } else {
            enabledViews.put(backgroundImageView, false);
        }
    }

    /**
     * 解注册
     */
    public void unregisterView(GyroscopeImageView backgroundImageView) {
        enabledViews.remove(backgroundImageView);
    }

    /**
     * 注册 activity 并开始监听陀螺仪
     */
    public void registerActivity(Activity act) {
        // Turns on the views that were registered before their activity was. Each view of an
        // activity registers it again, so it is listed once per registration.
        activities.add(act);
        // Enables every view whose activity matches any registered entry, not only `act`.
        for (GyroscopeImageView view : enabledViews.keySet()) {
            for (Activity activity : activities) {
                if (findActivity(view) == activity) {
                    enabledViews.put(view, true);
                }
            }
        }
        // The `SensorManager` is taken from the first activity and kept until `unregisterActivity`
        // clears it.
        if (sensorManager == null) {
            sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        // Resetting the timestamp keeps the first event after registration from being integrated
        // across the gap since the last sample.
        lastTimestamp = 0l;
    }

    /**
     * 解注册
     */
    public void unregisterActivity(Activity act) {
        // Removes the listener and the SensorManager only when no activity is still
        // registered.
        activities.remove(act);
        // `remove` drops only one occurrence. If another registration of the same activity
        // remains, its views stay enabled and the listener stays registered.
        if (activities.contains(act)) {
            return;
        }
        // Views are only disabled, not removed, so a later `registerActivity` for the same
        // activity re-enables them.
        for (GyroscopeImageView view : enabledViews.keySet()) {
            if (findActivity(view) == act) {
                enabledViews.put(view, false);
            }
        }
        if (sensorManager == null || !activities.isEmpty()) {
            return;
        }
        sensorManager.unregisterListener(this);
        // Cleared so the next `registerActivity` fetches the `SensorManager` again from that
        // activity.
        sensorManager = null;
    }


    /**
     * 监听陀螺仪方向改变
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (lastTimestamp != 0) {
                for (GyroscopeImageView view : enabledViews.keySet()) {
                    if (enabledViews.get(view)) {
                        // Example: a rate of 0.5 rad/s over 20,000,000 ns adds 0.5 × 0.02 × 2 =
                        // 0.02 rad. The factor 2 doubles the response.
                        view.tiltX += event.values[0] * (event.timestamp - lastTimestamp) * NANOS_TO_SECONDS * 2.0f;
                        view.tiltY += event.values[1] * (event.timestamp - lastTimestamp) * NANOS_TO_SECONDS * 2.0f;
                        if (view.tiltX > maxTilt)
                            view.tiltX = maxTilt;
                        if (view.tiltX < -maxTilt)
                            view.tiltX = -maxTilt;
                        if (view.tiltY > maxTilt)
                            view.tiltY = maxTilt;
                        if (view.tiltY < -maxTilt)
                            view.tiltY = -maxTilt;
                        // The X-axis angle drives the vertical ratio and the Y-axis angle drives
                        // the horizontal one. Example: tiltY = π/4 gives ratioX 0.5.
                        view.setTilt(view.tiltY / maxTilt, view.tiltX / maxTilt);
                    }
                }
            }
            // Updated on every gyroscope event, including the seeding one, so dt always spans
            // consecutive samples.
            lastTimestamp = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Walks up the parent chain until a view whose context is an Activity is found. Returns null
     * when a parent is not a View or the chain ends.
     */
    private Activity findActivity(View view) {
        if (view.getContext() instanceof Activity)
            return (Activity) view.getContext();
        else if (view.getParent() instanceof View)
            return findActivity((View) view.getParent());
        return null;
    }
}
