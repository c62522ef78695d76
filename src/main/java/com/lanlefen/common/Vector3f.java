package com.lanlefen.common;

/**
 * A 3D point or vector of floats; the no-argument constructor gives (0, 0, 0).
 */
public class Vector3f {
    public float x;
    public float y;
    public float z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        // Gives e.g. "(1.0, 2.0, 3.0)" for (1, 2, 3), using float string forms.
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
