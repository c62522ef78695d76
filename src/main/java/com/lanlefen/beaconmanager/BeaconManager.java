/*
 * Scans Bluetooth LE advertisements, keeps those whose 16 bytes at a fixed offset in the raw scan
 * record match the configured UUID, and buffers each match as a nine-field comma-separated record.
 * The scan callback decodes UUID, major and minor, appends the record and its timestamp to two
 * parallel queues, then drops entries more than ten seconds older than the newest. Callers
 * construct the manager with a UUID, call startScan, read snapshots with getBeaconsData and end
 * delivery with stopScan.
 */
package com.lanlefen.beaconmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BeaconManager {
    public final String TAG = BeaconManager.class.getSimpleName();
    public BluetoothLeScanner mScanner;
    /**
     * Always offered and polled together with mDataTimestamp, so entries at the same position
     * belong to the same advertisement.
     */
    public Queue<String> mData;
    public Queue<Long> mDataTimestamp;
    public String[] mResult;
    public ScanCallback mScanCallback;
    /**
     * Matched with equals against lowercase hyphenated hex, so it must be given in that exact form
     * to match anything.
     */
    public String mUUID;
    /*
    Start index of data in byte array
    To parse data from Beacon readable, start index is predefined
     */
    public int mStartIndex = 5;

    public BeaconManager(String uuid) {
        mUUID = uuid;
        mData = new LinkedList<>();
        mDataTimestamp = new LinkedList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mScanner = adapter.getBluetoothLeScanner();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int err) {
                super.onScanFailed(err);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result.getScanRecord() == null) {
                    return;
                }
                byte[] data = result.getScanRecord().getBytes();
                // Reading the minor value touches index mStartIndex + 23, so with mStartIndex at 5
                // any record under 29 bytes is skipped.
                if (data == null || mStartIndex < 0 || data.length < mStartIndex + 24) {
                    return;
                }
                byte[] uuidBytes = new byte[16];
                System.arraycopy(data, mStartIndex + 4, uuidBytes, 0, 16);
                String hex = bytesToHex(uuidBytes);
                String uuid = parseUUID(hex);
                if (!uuid.equals(mUUID)) {
                    return;
                }
                // Read big-endian with the sign stripped: bytes 0x01, 0x2C give 1 * 256 + 44 =
                // 300, so each value spans 0 to 65535.
                int major = (data[mStartIndex + 20] & 0xff) * 0x100 + (data[mStartIndex + 21] & 0xff);
                int minor = (data[mStartIndex + 22] & 0xff) * 0x100 + (data[mStartIndex + 23] & 0xff);

                // Locks the BeaconManager, as getBeaconsData does.
                synchronized (BeaconManager.this) {
                    StringBuilder dataBuilder = new StringBuilder();
                    dataBuilder.append("null").append(",").append("null").append(",").append("null").append(",").append(uuid)
                            .append(",").append(major)
                            .append(",").append(minor)
                            .append(",").append("null").append(",").append("null").append(",").append(result.getRssi());
                    mData.offer(dataBuilder.toString());
                    mDataTimestamp.offer(result.getTimestampNanos());
                    pollData(result.getTimestampNanos());
                }
            }
        };
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded, so 0x0A becomes "0a" and the 16 UUID
     * bytes always yield 32 characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static boolean isBluetoothEnable() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Groups 32 hex digits as 8-4-4-4-12 joined by hyphens; any other length logs an error and
     * returns an empty string.
     */
    private String parseUUID(String uuid) {
        if (uuid.length() == 32) {
            return uuid.substring(0, 8) + "-" +
                    uuid.substring(8, 12) + "-" +
                    uuid.substring(12, 16) + "-" +
                    uuid.substring(16, 20) + "-" +
                    uuid.substring(20);
        } else {
            Log.e(TAG, "Do not support gravity sensor");
            return "";
        }
    }

    /**
     * Drops head entries more than 10 seconds older than timestamp, converting nanoseconds to
     * seconds: a head at 1,000,000,000 ns against 12,000,000,000 ns gives 11.0 and is removed,
     * while exactly 10.0 stays. It stops at the first entry inside the window, so entries behind
     * it are not examined.
     */
    private void pollData(Long timestamp) {
        while (true) {
            Long peek = mDataTimestamp.peek();
            if (peek == null) {
                break;
            }
            float dif = (timestamp - peek) / 1000000000f;
            if (dif > 10.0f) {
                mData.poll();
                mDataTimestamp.poll();
            } else {
                break;
            }
        }
    }

    /**
     * get beacons data in format: null, null, null, uuid, major, minor, null, null, rssi
     *
     * @return data
     */
    public String[] getBeaconsData() {
        synchronized (this) {
            // Copying under the lock gives the caller an array that later scan results do not
            // change.
            mResult = mData.toArray(new String[0]);
        }
        return mResult;
    }

    /**
     * start scan beacons in BluetoothLeScanner
     */
    public void startScan() {
        if (mScanner == null) {
            // Bluetooth that the constructor switched on has no scanner until it is on.
            mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        }
        if (mScanner == null) {
            return;
        }
        // With no filters every advertisement reaches the callback, and UUID matching happens in
        // onScanResult.
        List<ScanFilter> filters = new ArrayList<>();

        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        // A report delay of zero makes the scanner deliver each result to onScanResult immediately
        // instead of batching.
        settingsBuilder.setReportDelay(0L);
        settingsBuilder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        ScanSettings settings = settingsBuilder.build();

        mScanner.startScan(filters, settings, mScanCallback);
    }

    /**
     * stop scan Beacons
     */
    public void stopScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
    }
}
