/*
 * Drives GPSManager against Robolectric's shadow LocationManager. Fixes are injected with
 * simulateLocation and delivered by idling the main looper, then read back through GetGPSInfoRaw
 * and GetGPSInfo. The second test builds points by hand to check getDistance.
 */
package com.lanlefen.gpsmanager

import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GPSManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lm = shadowOf(app.getSystemService(LocationManager::class.java))

    private fun fix(lon: Double, lat: Double) {
        lm.simulateLocation(Location(GPS_PROVIDER).apply { longitude = lon; latitude = lat; altitude = 50.0; accuracy = 5f })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reportsGpsFixesWhileStarted() {
        lm.setProviderEnabled(GPS_PROVIDER, true)
        // Clears the singleton so that getInstance builds a manager bound to this test's
        // application.
        GPSManager.instance = null
        val gps = GPSManager.getInstance(app, null)
        assertTrue(gps.isGPSProviderEnabled)
        gps.start()
        fix(115.48, 35.24)
        // The raw form is the state flag, then longitude, latitude and altitude with nine
        // decimals, then accuracy, ended by a newline.
        assertEquals("1,115.480000000,35.240000000,50.000000000,5.0\n", gps.GetGPSInfoRaw())
        gps.GetGPSInfo().run { assertEquals(listOf(true, 115.48, 35.24, 50.0, 5.0), listOf(state, longitude, latitude, altitude, accuracy)) }

        // the provider going off sets off no endless restarts; back on, the manager listens again
        lm.setProviderEnabled(GPS_PROVIDER, false)
        val looper = shadowOf(Looper.getMainLooper())
        // At most three tasks run; a manager that kept restarting itself would leave the looper
        // busy.
        repeat(3) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue(looper.isIdle)
        assertFalse(gps.isGPSProviderEnabled)
        lm.setProviderEnabled(GPS_PROVIDER, true)
        looper.idle()
        fix(115.5, 35.25)
        assertEquals(35.25, gps.GetGPSInfo().latitude, 0.0)

        gps.stop()
        // Once stopped, the raw form falls back to five zeros with no newline.
        assertEquals("0,0,0,0,0", gps.GetGPSInfoRaw())
        assertTrue(lm.getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun distanceIsHaversineInMetres() {
        val gps = GPSManager(app, null)
        val a = gps.GPSInfo().apply { state = true; longitude = 115.0; latitude = 35.0 }
        val b = gps.GPSInfo().apply { state = true; longitude = 116.0; latitude = 36.0 }
        assertEquals(143382.88, gps.getDistance(a, b), 0.01)
        // A point with no fix gives Double.MAX_VALUE instead of a distance.
        assertEquals(Double.MAX_VALUE, gps.getDistance(a, gps.GPSInfo()), 0.0)
    }
}
