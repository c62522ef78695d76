package com.lanlefen.service.common.util;

import android.util.Log;

/**
 * Logging for the SDK: every message goes to logcat under one tag.
 */
public class LogUtils {
    /**
     * One tag for the whole SDK, so filtering logcat by it shows every message.
     */
    public static final String TAG = "ARSDK";

    public static void LOGI(String msg) {
        Log.i(TAG, msg);
    }

    public static void LOGW(String msg) {
        Log.w(TAG, msg);
    }

    public static void LOGE(String msg) {
        Log.e(TAG, msg);
    }
}
