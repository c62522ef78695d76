/*
 * Exposes three native calls (an authorization check, an availability check and an install
 * request) through one shared instance. The two integer results are turned into enum constants by
 * each enum's fromNumber, which throws FatalException for any code it does not list.
 */
package com.lanlefen.wrapper;

import android.content.Context;

import com.lanlefen.exceptions.FatalException;

/**
 * Process-wide singleton over the native "lanlefen" library, which the static block loads when
 * the class is first initialized, before any native method here can run.
 */
public class ArCoreApk {
    /**
     * Synchronized so that racing first calls still create a single instance, which later calls
     * reuse.
     */
    public synchronized static ArCoreApk getInstance() {
        if (mInstance == null) {
            mInstance = new ArCoreApk();
        }
        return mInstance;
    }

    public boolean checkAuthorized(Context context, String key) {
        return arCheckAuthorized(context, key);
    }

    public Availability checkAvailability(Context context) {
        // Example: a native result of 203 becomes SUPPORTED_INSTALLED, while 3 matches no constant
        // and throws.
        return Availability.fromNumber(checkavailability(context));
    }

    public InstallStatus requestInstall(Context context, boolean b) {
        // Only 0 and 1 map to a status; any other native result throws FatalException.
        return InstallStatus.fromNumber(requestinstall(context, b));
    }

    private native boolean arCheckAuthorized(Context context, String key);

    private native int checkavailability(Context context);

    private native int requestinstall(Context context, boolean b);

    public enum Availability {
        UNKNOWN_ERROR(0),
        UNKNOWN_CHECKING(1),
        UNKNOWN_TIMEOUT(2),
        UNSUPPORTED_DEVICE_NOT_CAPBALE(100),
        SUPPORTED_NOT_INSTALLED(201),
        SUPPORTED_APK_TOO_OLD(202),
        SUPPORTED_INSTALLED(203);

        public final int nativeCode;

        private Availability(int value) {
            this.nativeCode = value;
        }

        /**
         * Scans the constants linearly because the codes are sparse (0–2, 100, 201–203), so an
         * ordinal cannot serve as an index.
         */
        public static Availability fromNumber(int nativeCode) {
            for (Availability availability : Availability.values()) {
                if (availability.nativeCode == nativeCode) {
                    return availability;
                }
            }
            // Throws rather than returning null, so callers never receive a null Availability.
            throw new FatalException();
        }
    }

    public enum InstallStatus {
        INSTALLED(0),
        INTALL_REQUESTED(1);

        public final int nativeCode;

        private InstallStatus(int value) {
            this.nativeCode = value;
        }

        public static InstallStatus fromNumber(int nativeCode) {
            for (InstallStatus installStatus : InstallStatus.values()) {
                if (installStatus.nativeCode == nativeCode) {
                    return installStatus;
                }
            }
            throw new FatalException();
        }
    }

    public static ArCoreApk mInstance;

    static {
        System.loadLibrary("lanlefen");
    }
}
