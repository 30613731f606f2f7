/*
 * An Entity that hands every constructor argument to Entity unchanged and adds one package-private
 * sprite field, which stays null unless code in this package assigns it.
 */
package com.norlano.a.graphics;

import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;
import com.norlano.bounce.ball.Entity;

import java.util.Random;

/**
 * Adds only particleSource, which the constructor does not set; all other state comes from Entity.
 */
public class ParticleHost extends Entity{
	
	Sprite particleSource;
	
	public ParticleHost(float boxsize, float surfacearearepresented, float particlesrepresented, Animation particles, Random r) {
		super(boxsize, surfacearearepresented, particlesrepresented, particles, r);
	}
	
}
