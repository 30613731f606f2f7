/*
 * Pairs a 3D position, created with the pose and then reused, with one angle.
 */
package com.norlano.a.math;

public class Pose {
    public final Vector3 position = new Vector3();
    public float angle;

    public Pose(float x, float y, float z, float angle) {
        this.position.set(x, y, z);
        this.angle = angle;
    }
}
