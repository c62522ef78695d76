// Plain stand-in for the crash-reporting SDK: the served one reports to its own servers, which this
// app's host can't reach, so this one only logs its set-up and sends nothing.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug, Object strategy) {
        // Ignores isDebug and strategy, which Bugly uses.
        Log.i("Bugly", "init " + appId);
    }
}
