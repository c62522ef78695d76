package com.lanlefen.wrapper;

/**
 * Base of the session's trackables: holds the native trackable pointer, released in finalize,
 * and the session it belongs to.
 */
public class TrackableBase {
    public long mTrackablePtr;
    public final Session mSession;

    public TrackableBase(long trackablePtr, Session session) {
        mTrackablePtr = trackablePtr;
        mSession = session;
    }

    @Override
    public void finalize() throws Throwable {
        // A pointer of 0 means there is nothing to release.
        if (mTrackablePtr != 0) {
            arReleaseTrackable(mTrackablePtr);
            // Zeroed after release so the pointer is never released twice.
            mTrackablePtr = 0;
        }
        super.finalize();
    }

    private native void arReleaseTrackable(long trackablePtr);
}
