/*
 * Plain stand-in for the Vuforia Engine's three-float vector (com.vuforia.Vec3F).
 */
package com.vuforia;

public class Vec3F {

    private final float[] data = new float[3];

    public void setData(float[] values) {
        System.arraycopy(values, 0, data, 0, data.length);
    }
}
