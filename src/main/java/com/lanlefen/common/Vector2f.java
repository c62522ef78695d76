package com.lanlefen.common;

/**
 * A 2D point or vector of floats.
 */
public class Vector2f {
    /**
     * Public and mutable; every holder of a shared instance sees changes.
     */
    public float x;
    public float y;

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
