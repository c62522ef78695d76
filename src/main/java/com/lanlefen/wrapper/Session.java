package com.lanlefen.wrapper;

import android.content.Context;

/**
 * Owns the native session that the camera config, camera intrinsics and trackables of this
 * package pass to native code; it is destroyed in finalize.
 */
public class Session {
    public long mSessionPtr;

    public Session(Context context) {
        // The native library must be loaded before the first native call, arCreateSession.
        System.loadLibrary("lanlefen");
        // A mSessionPtr of 0 marks no native session; finalize skips the destroy call then.
        mSessionPtr = arCreateSession(context);
    }

    @Override
    public void finalize() throws Throwable {
        if (mSessionPtr != 0) {
            arDestroySession(mSessionPtr);
            // Cleared so a second finalize cannot destroy the same session twice.
            mSessionPtr = 0;
        }
        super.finalize();
    }

    private native long arCreateSession(Context context);

    private native void arDestroySession(long sessionPtr);
}
