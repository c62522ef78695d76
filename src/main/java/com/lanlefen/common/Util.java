package com.lanlefen.common;

import android.util.Log;

/**
 * Logging helper of the SDK's API layer.
 */
public class Util {
    /**
     * Every log line of this layer goes under this tag.
     */
    public static final String TAG = "ARSDK";

    public static void LOGI(String msg) {
        Log.i(TAG, msg);
    }
}
