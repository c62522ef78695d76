package com.lanlefen.service.common.util;

import android.os.Process;

public class PriorityUtil {

    /**
     * Called on a camera frame thread before it handles a frame. Java cannot pin a thread to a CPU
     * core, so the calling thread is given urgent-display priority, which keeps frame delivery
     * ahead of ordinary background work.
     */
    public static void bindCore() {
        // Applies to the calling thread only, so call it on the frame thread itself.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
    }
}
