/*
 * Static entry points ask native code whether the device can run AR, request installation, check a
 * license file and check an algorithm and stream mode pair. Native results arrive as ints and are
 * mapped to Availability or InstallState by a linear search over each enum's native codes. The
 * static initializer loads the native library when the class is first initialized, before any of
 * these native calls.
 */
package com.lanlefen.api;

import android.content.Context;

public class ARCapability {

    /**
     * Maps the native code to an Availability constant: 202 gives SUPPORTED_APK_TOO_OLD, while a
     * code not in the enum, such as 150, gives null.
     */
    public static Availability checkAvailability(Context context)
    {
        return Availability.fromNumber(arCheckAvailability(context));
    }

    /**
     * userInstallRequested goes to native code unchanged; the result maps to INSTALLED for 0,
     * INSTALL_REQUESETED for 1 and null for any other code.
     */
    public static InstallState requestInstall(Context context, int userInstallRequested)
    {
        return InstallState.fromNumber(arRequestInstall(context, userInstallRequested));
    }

    public static boolean checkAuthorized(Context context, String licenseFilePath)
    {
        boolean ret = arCheckAuthorized(context, licenseFilePath);
        return ret;
    }

    /**
     * Passes each enum's mIndex field to native code, so type and mode must be non-null.
     */
    public static boolean checkAlgorithm(Context context, ARConfig.AlgorithmType type, ARConfig.StreamMode mode) {
        return arCheckAlgorithm(context, type.mIndex, mode.mIndex);
    }

    public enum Availability {
        ERROR(0), /* 检测环境出错 */
        UNSUPPORTED_DEVICE_NOT_CAPABLE(100), /* 设备不支持 AR */
        SUPPORTED_NOT_INSTALLED(201), /* 设备支持 AR, 但是没有安装 AR SDK, 可使用 requestInstall 安装 */
        SUPPORTED_APK_TOO_OLD(202), /* 设备支持 AR, 已经安装 AR SDK, 但是版本过低, 可使用 requestInstall 升级 */
        SUPPORTED_INSTALLED(203);

        public final int nativeCode;

        private Availability(int code) {
            this.nativeCode = code;
        }

        /**
         * Returns null rather than throwing for an unmapped code, so callers must null-check the
         * result.
         */
        public static Availability fromNumber(int nativeCode) {
            for (Availability t : values()) {
                if (t.nativeCode == nativeCode) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum InstallState {
        INSTALLED(0),
        INSTALL_REQUESETED(1);

        public final int nativeCode;

        private InstallState(int code) {
            this.nativeCode = code;
        }

        public static InstallState fromNumber(int nativeCode) {
            for (InstallState t : values()) {
                if (t.nativeCode == nativeCode) {
                    return t;
                }
            }
            return null;
        }
    }

    static {
        // On Android this loads liblanlefen.so from the app's native libraries; a failure throws
        // UnsatisfiedLinkError during class initialization.
        System.loadLibrary("lanlefen");
    }

    public static native int arCheckAvailability(Context context);
    public static native int arRequestInstall(Context context, int userInstallRequested);
    public static native boolean arCheckAuthorized(Context context, String licenseFilePath);
    public static native boolean arCheckAlgorithm(Context context, int dataType, int streamMode);
}
