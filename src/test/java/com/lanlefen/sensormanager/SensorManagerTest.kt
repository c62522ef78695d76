/*
 * Checks that the package's SensorManager registers itself as a listener on the host sensor
 * service when started. It must keep only the latest gravity and magnetic readings and unregister
 * on stop.
 */
package com.lanlefen.sensormanager

import android.hardware.Sensor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SensorManagerTest {
    @Test
    fun reportsLastGravityAndMagneticFieldWhileStarted() {
        val app = RuntimeEnvironment.getApplication()
        val host = shadowOf(app.getSystemService(android.hardware.SensorManager::class.java))
        val gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)
        val magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        host.addSensor(gravity)
        host.addSensor(magnetic)
        val sensors = SensorManager(app)
        // Before start and before any event, the reading is five zeros.
        assertEquals("0,0,0,0,0", sensors.gravity)

        sensors.start()
        host.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, floatArrayOf(0.1f, 9.7f, 0.3f)).build())
        host.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, floatArrayOf(20f, -5f, 40f)).build())
        host.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, floatArrayOf(0.2f, 9.8f, 0.1f)).build())
        // Only the later of the two gravity events is kept, prefixed by state 1.
        assertEquals("1,0.2,9.8,0.1", sensors.gravity)
        assertEquals("1,20.0,-5.0,40.0", sensors.magnetic)

        sensors.stop()
        // The manager object itself is the registered listener.
        assertFalse(host.hasListener(sensors))
    }
}
