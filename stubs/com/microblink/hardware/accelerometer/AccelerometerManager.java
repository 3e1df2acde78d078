/*
 * Stand-in for the scanning SDK's accelerometer manager: listens to the accelerometer through
 * SensorManager while resumed and tells its listener when the device starts and stops shaking.
 */
package com.microblink.hardware.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerManager implements SensorEventListener {

    /**
     * The device counts as shaking while the summed change of the three axes between two readings
     * is above this many m/s^2.
     */
    private static final float SHAKE_THRESHOLD = 1.5f;

    private final SensorManager sensorManager;
    private ShakeCallback listener;
    private volatile boolean shaking = false;
    private float[] lastValues = null;

    public AccelerometerManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(ShakeCallback listener) {
        this.listener = listener;
    }

    public boolean isShaking() {
        return shaking;
    }

    /**
     * Starts listening; a device without an accelerometer never reports shaking.
     */
    public void resume() {
        lastValues = null;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void pause() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values.clone();
        if (lastValues != null) {
            float change = Math.abs(values[0] - lastValues[0]) + Math.abs(values[1] - lastValues[1])
                    + Math.abs(values[2] - lastValues[2]);
            boolean nowShaking = change > SHAKE_THRESHOLD;
            if (nowShaking != shaking) {
                shaking = nowShaking;
                if (listener != null) {
                    if (nowShaking) {
                        listener.onShakingStarted();
                    } else {
                        listener.onShakingStopped();
                    }
                }
            }
        }
        lastValues = values;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
