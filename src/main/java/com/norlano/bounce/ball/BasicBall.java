/*
 * A ball variant whose spawn rolls come from Math.random, whose spawn depth always takes the
 * mode-2 mapping, and whose oscillation has no edge fade. Its oscillation instead ends once the
 * sway angle passes ±4*PI, and the same lock or idle rules then apply through the return state.
 */
package com.norlano.bounce.ball;

import com.norlano.base.engine.render.Animation;

import java.util.Random;

public class BasicBall extends Ball 
{

	public BasicBall(Animation world, float size, boolean startsActive, Random random) 
	{
		super(world, size, startsActive, random);
		setRadius(10);
		setOffset(0,0,4);
		
	}

	@Override
	public boolean tryActivate(int spawnRate)
	{
		boolean bouncerReady = true;
		
		// Same 0.5% chance per call as in Ball.
		if(Math.random() > 0.995)
		{
			// Choose random position
			this.jitterPosition();
		
			// Start the ball
			velocity.set(0,1,1);
			anchorX      = position.x;
			angularSpeed = (float)(2.0/Math.PI);
		    phase        = 0;
			amplitude	 = 1.5f;
			hoverHeight  = 0;
			hoverSpeed	 = 3;
			angle		 = 0;
			flipSign	 = 1;
			velocity.set((float)Math.random()-0.5f, (float)Math.random()-0.5f, 1);
			damping	 = 0.995f;
			
			
			if(mode == 1 || mode == 0)
			{
				// Oscillate instead
				if(mode == 1)
				{
					velocity.set(0, -1, 1);
					position.y = position.y + 5;
				}
				if(mode == 0)
				{
					velocity.set(0, 1, 1);
				}
				state = 6;
			}
			else
			{
				state = 1;
			}
			hovering    = false;
			dirty 		= true;
		}
		else
		{
			bouncerReady = false;
		}
		return bouncerReady;
	}

	@Override
	public void jitterPosition() 
	{
	    // Draws the same box as Entity.jitterPosition but from Ball's rng; z then always maps as
	    // in mode 2.
	    float jx = this.radius * (rng.nextFloat() - 0.5f) + this.offset.x;
	    float jy = this.radius * (rng.nextFloat() - 0.5f) + this.offset.y;
	    float jz = this.radius * (rng.nextFloat() - 0.5f) + this.offset.z;
	    this.position.set(jx, jy, jz);
	    position.z = position.z*1.4f-8.0f;
		position.x = position.x*2.0f;
		position.y = position.y*1.5f;
		
	}
	
	@Override
	public void oscillate(float dt)
	{
		phase = 1;
		float fall = velocity.y*dt;
		
		angle += velocity.y*dt*2;
		amplitude = Math.abs((float)Math.sin(angle))*2.0f;
		
		// At vertical speed 1 the angle grows by 2 per second, so this ends after about 6.3 s.
		if(angle > 4*Math.PI || angle < -4*Math.PI)
		{
			amplitude   = 0;
			angle       = (float)(4*Math.PI);;
			state       = 8;
		}		
		
		position.x = anchorX + 0.15f*(float)Math.cos(angle);
		position.y = position.y + fall;
		updateFlutter(dt);
		
	}
}
