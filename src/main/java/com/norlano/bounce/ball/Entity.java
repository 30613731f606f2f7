/*
 * Holds the state every ball shares on top of the particle base: the state code, arc phase,
 * amplitude, spawn box and flags. The defaults are phase 1 (fully drawn), cooldown 2 and state 0.
 */
package com.norlano.bounce.ball;

import com.norlano.engine.core.Particle;
import com.norlano.base.engine.render.Animation;
import com.norlano.a.math.Vector3;

import java.util.Random;

public class Entity extends Particle
{
	public float amplitude;
	public float radius;

	Random random;
	
	public float phase;
	public int   spinCount;
	public boolean paused;
	public float cooldown;
	public Vector3 offset;
	public int state;
	public boolean dirty;
	public Animation world;
	
	public Entity(float x, float y, float z, Animation world, Random random) 
	{
		super(x, y, z, 1.0f);
		this.random   = random;
		this.world	  = world;
		phase         = 1.0f;
		spinCount     = 0;
		paused        = false;
		cooldown      = 2.0f;
		offset        = new Vector3(0,0,0);
		this.setRadius(1);		
		state		  = 0;
		dirty         = false;
	}

	public void setOffset(float x, float y, float z)
	{
		offset.set(x,y,z);
	}
	
	/**
	 * Picks a point uniformly in a cube of side radius centred on offset; for example, radius 20
	 * gives ±10 on each axis.
	 */
	public void jitterPosition()
	{
		float jx = this.radius * (random.nextFloat() - 0.5f) + this.offset.x;
		float jy = this.radius * (random.nextFloat() - 0.5f) + this.offset.y;
		float jz = this.radius * (random.nextFloat() - 0.5f) + this.offset.z;
		position.set(jx, jy, jz);
	}
	
	/**
	 * Stores twice the given value, so setRadius(10) gives a 20-wide box.
	 */
	public void setRadius(float radius)
	{
		this.radius = radius*2;
	}
	
}
