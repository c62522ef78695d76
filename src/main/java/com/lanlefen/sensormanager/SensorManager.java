/*
 * Wraps the platform sensor service to follow the default gravity and magnetic-field sensors,
 * caching each latest reading as a comma-separated string that callers poll through the getters.
 * The constructor looks up the service and both sensors, start registers this object as their
 * listener, onSensorChanged overwrites the matching cached string, and stop unregisters it.
 */
package com.lanlefen.sensormanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class SensorManager implements SensorEventListener {
    public final String TAG = "SensorManager";
    /**
     * Passed to registerListener as the sampling period in microseconds, so 2500 asks for about
     * 400 samples per second.
     */
    public final int HZ = 2500;
    public android.hardware.SensorManager mSensorManager;
    public android.hardware.Sensor mMagneticSensor;
    public android.hardware.Sensor mGravitySensor;
    public String mGravity;
    public String mMagnetic;

    public SensorManager(Context context) {
        mSensorManager = (android.hardware.SensorManager) context.getSystemService
                (Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            Log.e(TAG, "can not get sensormanager");
            return;
        }
        mMagneticSensor = mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
        if (mMagneticSensor == null) {
            Log.e(TAG, "Do not support magnetic sensor");
        }
        mGravitySensor = mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_GRAVITY);
        if (mGravitySensor == null) {
            Log.e(TAG, "Do not support gravity sensor");
        }
        // Until a reading arrives, each string holds five fields led by 0; readings replace it
        // with four fields led by 1.
        mGravity = "0,0,0,0,0";
        mMagnetic = "0,0,0,0,0";
    }

    public String getGravity() {
        return this.mGravity;
    }

    public String getMagnetic() {
        return this.mMagnetic;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == android.hardware.Sensor.TYPE_GRAVITY) {
            // Values 0.1, 9.8 and 0.2 give "1,0.1,9.8,0.2".
            mGravity = "1," + event.values[0] + ","+event.values[1]+ ","+event.values[2];
        } else if (type == android.hardware.Sensor.TYPE_MAGNETIC_FIELD) {
            mMagnetic = "1," + event.values[0] + ","+event.values[1]+ ","+event.values[2];
        }

    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

    }

    public void start() {
        mSensorManager.registerListener(this, mMagneticSensor,
                HZ);
        mSensorManager.registerListener(this, mGravitySensor,
                HZ);

    }
    public void stop() {
        if (mSensorManager == null) {
            return;
        }
        // Removes this listener from every sensor it was registered with.
        mSensorManager.unregisterListener(this);
    }
}
