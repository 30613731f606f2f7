/*
 * Animates one particle by writing into its host: activate() shows the host, picks its sprite and
 * restarts the fade-in, update() swings the host along x around a fixed offset and copies the fade
 * value into its alpha, and stop() begins a fade-out that ends by hiding the host. update() does
 * nothing until activate() has set running, and activate() clears any earlier stop request.
 */
package com.norlano.a.graphics;

import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;
import com.norlano.a.math.Vector2;

import java.util.Random;

public class Particle {

	ParticleHost center;
	float elapsed;
	float timeLeft;
	float duration;
	float baseAngle;
	float phase;
	float phaseSpeed;
	Animation animation;
	Vector2 offset;
	Sprite idleSprite;
	Sprite activeSprite;
	Random random;
	boolean running;
	boolean stopping;
	boolean inUse;

	public Particle(ParticleHost host, float x, float y, float baseAngle,
			Animation animation, Sprite idleSprite,
			Sprite activeSprite, Random rand) {
		this.random = rand;
		this.center = host;
		// The rest offset is the given point scaled by 1.2, so (1, 2) becomes (1.2, 2.4).
		this.offset = new Vector2(x * 1.2f, y * 1.2f);
		this.baseAngle = baseAngle;
		this.stopping = false;
		this.inUse = false;
		this.animation = animation;
		this.idleSprite = idleSprite;
		this.activeSprite = activeSprite;
		this.elapsed = 0;
		this.running = false;
	}

	public void stop() {
		stopping = true;
	}

	/**
	 * center.alpha is timeLeft. It rises by 1.5 per time unit toward duration and falls at that rate
	 * after stop(), so a full fade takes 1.8 / 1.5 = 1.2 units.
	 */
	public void update(float deltaTime) {
		if (running) {
			this.phase += phaseSpeed * deltaTime * 0.2f;

			// Fade out while stopping, otherwise fade in up to the full duration
			if (stopping) {
				timeLeft -= 1.5f * deltaTime;
				if (timeLeft <= 0f) {
					timeLeft = 0f;
					center.visible = false;
					center.state = 0;
					running = false;
					stopping = false;
				}
			} else {
				// The check comes before the step, so the value can pass duration by one step: 1.7
				// + 1.5 × 0.1 gives 1.85.
				if (timeLeft < duration) {
					timeLeft += 1.5f * deltaTime;
				}
			}
			float radius = 0.6f;
			float x = radius * (float) Math.cos(phase);
			center.position.x = x + offset.x;
			center.position.y = offset.y;
			center.alpha = timeLeft;
		}
	}

	public void activate(boolean active) {
		center.visible = true;
		center.state = 1;
		center.animation = animation;

		if (active) {
			center.particleSource = activeSprite;
		} else {
			center.particleSource = idleSprite;
		}
		duration = 1.8000001f;
		timeLeft = 0f;
		// phaseSpeed falls in [1, 1.25); at 1 and a delta of 1 the phase gains 0.2 radians per
		// update.
		phaseSpeed = 1f + random.nextFloat() * 0.25f;
		phase = baseAngle;

		center.position.x = offset.x;
		center.position.y = offset.y;
		running = true;
		stopping = false;
	}
}
