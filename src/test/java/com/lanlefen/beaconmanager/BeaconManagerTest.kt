/*
 * Checks that BeaconManager reports only iBeacon readings of its own UUID from the last 10
 * seconds. The beacon helper builds raw advertisement bytes into a ScanResult with a chosen
 * timestamp. The test feeds these straight to the callback that startScan registered with the
 * shadow scanner, then reads beaconsData. It also holds the manager's monitor to show that a
 * reading waits for it, and it checks that stopScan unregisters the callback.
 */
package com.lanlefen.beaconmanager

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES as ALL
import java.nio.ByteBuffer
import java.util.UUID
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconManagerTest {
    private val uuid = "fda50693-a4e2-4fb1-afcf-c6eb07647825"
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    /** An iBeacon advertisement: flags, Apple data 02 15, UUID, major, minor, tx power. */
    private fun beacon(id: String, major: Int, minor: Int, rssi: Int, seconds: Double): ScanResult {
        val u = UUID.fromString(id)
        // 30 bytes: 3 of flags, then a record of length 0x1a (26): type, 2 company bytes, 02 15,
        // 16 UUID bytes, 2 major, 2 minor and 1 tx power.
        val bytes = ByteBuffer.allocate(30).put(byteArrayOf(2, 1, 6, 0x1a, 0xff.toByte(), 0x4c, 0, 2, 0x15))
            .putLong(u.mostSignificantBits).putLong(u.leastSignificantBits)
            .putShort(major.toShort()).putShort(minor.toShort()).put(-59).array()
        // The timestamp is in nanoseconds, so 11.5 seconds becomes 11_500_000_000.
        return ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(bytes), rssi, (seconds * 1e9).toLong())
    }

    @Test
    fun reportsBeaconsOfItsUuidSeenInTheLast10Seconds() {
        shadowOf(adapter).setEnabled(false)
        val beacons = BeaconManager(uuid)
        assertTrue(BeaconManager.isBluetoothEnable())
        beacons.startScan()
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val callback = scanner.scanCallbacks.single()

        callback.onScanResult(ALL, beacon(uuid, 1, 0x0102, -60, 1.0))
        callback.onScanResult(ALL, beacon(UUID.randomUUID().toString(), 7, 7, -50, 2.0))
        // Minor 0x0102 prints as 258, and the reading with a random UUID is left out.
        assertArrayEquals(arrayOf("null,null,null,$uuid,1,258,null,null,-60"), beacons.beaconsData)
        callback.onScanResult(ALL, beacon(uuid, 2, 3, -70, 11.5))
        // The reading taken at 1.0 s is 10.5 s older than this one, so it has dropped out.
        assertArrayEquals(arrayOf("null,null,null,$uuid,2,3,null,null,-70"), beacons.beaconsData)

        // a reading taken while getBeaconsData holds the manager waits for it
        val late = Thread { callback.onScanResult(ALL, beacon(uuid, 4, 4, -80, 12.0)) }
        synchronized(beacons) {
            late.start()
            // Spins until the thread is blocked on the manager's monitor or has ended; the next
            // assertion rules out the second case.
            while (late.isAlive && late.state != Thread.State.BLOCKED) Thread.yield()
            assertTrue(late.isAlive)
        }
        late.join()
        // The readings at 11.5 s and 12.0 s come from the same device and both stay, so entries
        // are not merged per device.
        assertEquals(2, beacons.beaconsData.size)

        beacons.stopScan()
        assertTrue(scanner.scanCallbacks.isEmpty())
        shadowOf(adapter).setEnabled(false)
        assertFalse(BeaconManager.isBluetoothEnable())
    }
}
