/*
 * Mutable 3D float vector with copy and component setters; set and add change it in place and
 * return it for chaining.
 */
package com.norlano.a.math;

public class Vector3 {
	public float x;
	public float y;
	public float z;

	/**
	 * These are static, so one matrix and two 4-element arrays are shared by every instance and
	 * every thread.
	 */
	private static final float[] matrix = new float[16];
	private static final float[] vectorA = new float[4];
	private static final float[] vectorB = new float[4];

	public Vector3(Vector3 v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3() {
	}

	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(Vector3 v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
		return this;
	}

	public Vector3 add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}
}
