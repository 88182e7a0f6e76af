/*
 * Process-wide step counter built on the cumulative step-counter sensor. openStep registers the
 * singleton as the listener and onSensorChanged records each reading. getCurrentTimeSportStep
 * reports the difference between the latest reading and the first one seen since opening. stopStep
 * unregisters the listener and clears the open flag but keeps the last values, so a count is still
 * readable after stopping.
 */
package com.telvolio.webapp.component;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步：系统计步传感器 Sensor.TYPE_STEP_COUNTER，步数从 openStep 开始累计
 */
public class SportStepCommponent implements SensorEventListener {

    private static SportStepCommponent instance;

    private SensorManager sensorManager;
    private boolean open;
    /**
     * -1 means no reading yet; openStep resets both values to -1, so a reopened counter starts
     * again from zero.
     */
    private float baseSteps = -1;
    private float lastSteps = -1;

    public static synchronized SportStepCommponent getStepInstance() {
        if (instance == null) {
            instance = new SportStepCommponent();
        }
        return instance;
    }

    public boolean isOpenStport() {
        return open;
    }

    public void openStep(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            return;
        }
        baseSteps = -1;
        lastSteps = -1;
        // open reflects whether registration succeeded. When the service or sensor is missing, the
        // earlier returns leave it unchanged.
        open = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopStep(Context context) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        open = false;
    }

    /**
     * 开启计步以来的步数，尚无传感器读数时为 -1
     */
    public int getCurrentTimeSportStep() {
        if (baseSteps < 0 || lastSteps < 0) {
            return -1;
        }
        return (int) (lastSteps - baseSteps);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        lastSteps = event.values[0];
        // The first reading becomes the base. A reading lower than the base replaces it, so the
        // count restarts at 0 instead of going negative: base 5000 with reading 120 gives base 120
        // and 0 steps.
        if (baseSteps < 0 || lastSteps < baseSteps) {
            baseSteps = lastSteps;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
