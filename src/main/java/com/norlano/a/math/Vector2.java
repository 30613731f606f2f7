/*
 * Mutable 2D float vector whose set and add change it in place and return it for chaining.
 */
package com.norlano.a.math;

public class Vector2 {
    /**
     * Degrees per radian and radians per degree, as float constants.
     */
    public static float RAD_TO_DEG = 57.295776f;
    public static float DEG_TO_RAD = 0.017453294f;
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2() {
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }
}
