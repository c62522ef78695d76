package com.lanlefen.api;

/**
 * The camera of one frame; ARFrame creates it once and keeps it, so it belongs to that frame and
 * its world.
 */
public class ARCamera {

    /**
     * Both references are set once at creation and never change.
     */
    public final ARWorld mWorld;
    public final ARFrame mFrame;

    public ARCamera(ARWorld world, ARFrame frame) {
        mWorld = world;
        mFrame = frame;
    }
}
