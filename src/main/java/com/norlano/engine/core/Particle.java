/*
 * A new particle starts hidden, at full alpha and with no animation; its vectors are final, so
 * moving it changes their contents rather than replacing them.
 */
package com.norlano.engine.core;

import com.norlano.a.math.Vector3;
import com.norlano.base.engine.render.Animation;

/**
 * A point the scene moves and draws: where it is and how it moves, whether and how strongly it is
 * drawn (visible, alpha, size), a countdown (delay) and the animation it belongs to.
 */
public class Particle {
	public final Vector3 position = new Vector3();
	public final Vector3 velocity = new Vector3();
	public final Vector3 acceleration = new Vector3();
	public boolean visible;
	public float alpha;
	public float size;
	public float delay;
	public Animation animation;

	public Particle(float x, float y, float z, float size) {
		position.set(x, y, z);
		this.size = size;
		this.alpha = 1.0f;
		this.visible = false;
	}
}
