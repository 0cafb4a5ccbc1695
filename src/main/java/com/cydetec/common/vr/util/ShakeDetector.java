/*
 * Turns accelerometer readings into shake callbacks. onSensorChanged converts each reading to a
 * g-force magnitude and fires the listener set by setOnShakeListener, with lastShakeTime spacing
 * the calls. Without a sensor service or an accelerometer nothing is registered, so no shake is
 * ever reported.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device: an acceleration above 2.7 g, at most once per second. Listens
 * from construction until stop().
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Starts at 0, so the first strong reading always passes the interval check.
     */
    private long lastShakeTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Length of the acceleration vector in g. At rest it is about 1 because gravity is
        // included: readings of (0, 0, GRAVITY_EARTH) give 1.0, so passing 2.7 needs a hard jerk.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = System.currentTimeMillis();
        if (gForce > SHAKE_THRESHOLD_GRAVITY && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
