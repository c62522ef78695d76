/*
 * Checks PermissionAcquireActivity's request flow. start() is called with a host activity, a
 * permission list and a listener, and the intent it starts is built into the screen. The screen
 * must ask for the ungranted permissions alone, under request code 1024. It must call allow() once
 * when every result is granted, finish on any result for that code, and ignore other codes.
 */
package com.sensetime.heze.permission

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import app.core.permission.listener.PermissionListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionAcquireActivityTest {

    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Counts allow() calls. It is a field, so each test starts from 0.
     */
    private var allowed = 0
    private val listener = object : PermissionListener { override fun allow() { allowed++ } }

    private fun request(): PermissionAcquireActivity {
        PermissionAcquireActivity.start(host, arrayListOf(CAMERA, ACCESS_FINE_LOCATION), listener)
        return Robolectric.buildActivity(PermissionAcquireActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun requestsTheUngrantedAndAllowsWhenAllAreGranted() {
        shadowOf(host.application).grantPermissions(CAMERA)
        val screen = request()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(1024, asked.requestCode)
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), asked.requestedPermissions)
        assertFalse(screen.isFinishing)
        // The result is delivered by hand, because Robolectric records the request but never
        // answers it.
        screen.onRequestPermissionsResult(1024, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertTrue(screen.isFinishing)
        assertEquals(1, allowed)

        shadowOf(host.application).grantPermissions(ACCESS_FINE_LOCATION)
        // With both permissions already granted, the screen must finish during setup and still
        // call allow(), so the count goes from 1 to 2.
        assertTrue(request().isFinishing)
        assertEquals(2, allowed)
    }

    @Test
    fun denialClosesWithoutAllowAndOtherCodesAreIgnored() {
        val screen = request()
        val asked = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA, ACCESS_FINE_LOCATION), asked.requestedPermissions)
        // Code 7 does not match 1024, so the screen stays open even though both results are
        // granted.
        screen.onRequestPermissionsResult(7, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertFalse(screen.isFinishing)
        screen.onRequestPermissionsResult(1024, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertTrue(screen.isFinishing)
        assertEquals(0, allowed)
    }
}
