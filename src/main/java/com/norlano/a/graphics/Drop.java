/*
 * Plays a bounce for one particle, using the velocity vector's y as the particle's height rather
 * than as a speed. start places the particle at -25 and lifts it at a steady 20 per second. On
 * reaching 0 it is thrown up against -60 and settles back at 0. release throws it up once more and
 * lets it fall until it passes -25, where it is hidden.
 */
package com.norlano.a.graphics;

import com.norlano.a.math.Vector2;

public class Drop {			
	ParticleHost particle;		
	Vector2   velocity;		
	Vector2   gravity;		
	boolean falling;
	boolean bouncing;
	boolean active;
	boolean released;		
	
	public Drop(ParticleHost particle)
	{				
		this.particle = particle;	
		velocity = new Vector2(0,0);		
		gravity = new Vector2(0,10.0f);
		falling = false;
		released = false;		
		bouncing = false;
		active = false;
	}
	
	public void start()
	{		
		particle.visible = true;
		particle.state = 1;
		velocity.y = - 25.0f;
		particle.velocity.y = 20.0f;
		particle.acceleration.y = -60.0f;
		falling = true;
		active = true;
		released = false;			
	}
	
	public void update(float elapsedTime)
	{
		if(active)
		{
			// Example: thrown at 20 against -60, it peaks about 3.3 above 0 after a third of a
			// second.
			if(velocity.y >= 0 && falling)
			{
				particle.velocity.y += particle.acceleration.y * elapsedTime;
				bouncing = true;
			}		

			if(velocity.y <= 0 && bouncing)
			{
				particle.velocity.y = 0.0f;
				velocity.y = 0;
				bouncing = false;
				falling = false;
			}							

			if(released)
				particle.velocity.y += particle.acceleration.y * elapsedTime;

			velocity.add(0, particle.velocity.y * elapsedTime);					

			if(released && velocity.y < -25)
			{
				active = false;
				particle.visible = false;
				particle.state = 0;
			}

			particle.position.y = velocity.y;
		}		
	}
	
	public void release()
	{							
		// Later calls are ignored, so the throw happens only once.
		if(released == false)
		{
			particle.velocity.y = 20.0f;
			particle.acceleration.y = -60.0f;
			released = true;
		}													
	}		
}
