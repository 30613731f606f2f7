/*
 * Holds a per-axis scale fixed at construction and a rotation that starts at zero and can be
 * overwritten through setRotation or the public field.
 */
package com.norlano.base.engine.render;

/**
 * A transform shared by a group of sprites: the scale it was made with and the rotation about the
 * y axis that the scene sets from the camera every frame. Sprites read rotation back as their
 * billboard angle, so they keep facing the camera as it orbits.
 */
public class Animation {
	public final float scaleX;
	public final float scaleY;
	public final float scaleZ;
	public float rotation;

	public Animation(float scale) {
		// One value gives the same scale on all three axes.
		this(scale, scale, scale);
	}

	public Animation(float scaleX, float scaleY, float scaleZ) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
		this.rotation = 0f;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
}
