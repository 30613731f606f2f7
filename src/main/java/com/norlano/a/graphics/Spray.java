/*
 * Cycles one small spray particle around a host. start keeps the previous size in savedScale, sets
 * size 0.36 and a random delay up to 3 seconds. reset picks a random start offset and scales the
 * base vertical speed by 0.7 to 1.6. step moves the particle, fades it in and out around the
 * floor, and resets it when alpha reaches zero. orbit rotates the offset about a point 0.5 left of
 * the host centre. release ends the loop at the next reset.
 */
package com.norlano.a.graphics;

import com.norlano.a.math.Vector2;
import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;

import java.util.Random;

public class Spray {
	ParticleHost particle;
	Particle  host;
	boolean   active;
	boolean   releasing;
	Vector2   velocity;
	Vector2   origin;
	float     floor;
	float     spread;
	
	Animation        layer;
	Sprite      texture;
	Random random;
	private float savedScale;
	

	public Spray(ParticleHost particle, float dropSpread, float ledge, float xpos, float ypos, Particle host, Animation layer,  Sprite texture, Random rnd)
	{				
		random = rnd;
		this.particle = particle;				
		spread = dropSpread;
		floor = ledge;
		velocity = new Vector2(0,0);
					
		this.particle.velocity.set(xpos, ypos, 0);
		
		origin = new Vector2();
		// The horizontal base speed is stored 1.5 times larger; reset passes it on unchanged and
		// randomises only the vertical part.
		origin.set(this.particle.velocity.x*1.5f,this.particle.velocity.y);
					
		this.host      = host;		
		releasing 	   = false;
		active    	   = false;
		this.layer     = layer;
		this.texture   = texture;			
	}
	
	public void start()
	{		
		particle.visible = true;
		particle.state = 1;			
		particle.animation = layer;
		particle.particleSource = texture;
		savedScale = particle.size;
		particle.size = 0.35999998f;
		particle.alpha = 0.0f;
		particle.delay = random.nextFloat() * 3.0f;				
		active = true;
		releasing = false;
		reset();
	}	
	
	public void orbit(float angle)
	{
		if(active)
		{
		    float xpos = particle.position.x * (float)Math.cos(angle);
		    float ypos = particle.position.x * (float)Math.sin(angle);
		    // Like step, this reads position.x as the local offset, so it must follow step for the
		    // rotation to start from that offset.
		    particle.position.x = xpos + host.center.position.x - 0.5f;
		    particle.position.z = ypos;	
		}				
	}	
	
	public void release()
	{						
		releasing = true;
	}		
	
	public void step(float elapsedTime) 
	{		
		if(active)
		{								
			if(particle.delay > 0.0f)			
				particle.delay -= elapsedTime;	
			else
			{
				velocity.add(particle.velocity.x * elapsedTime, particle.velocity.y * elapsedTime);
									
				particle.position.x = velocity.x;
				// Height is taken 0.5 below the host centre plus the travelled offset.
				particle.position.y = velocity.y + host.center.position.y - 0.5f;							

				// Example with vertical speed -1: above the floor alpha climbs by 1 per second,
				// clamped at 1. Below -floor it falls by 0.5 per second, taking 2 seconds from
				// full.
				if(velocity.y < -floor)
				{
					particle.alpha += (particle.velocity.y/2.0f) * elapsedTime;						
				} 
				else 
				if(particle.alpha != 1.0f) 
				{
					particle.alpha -= particle.velocity.y * elapsedTime;
					if(particle.alpha > 1.0f) 
						particle.alpha = 1.0f;
				}

				if(particle.alpha <= 0.0f) 
				{
					particle.alpha = 0;
					reset();
					// reset has already run, so a released particle stops hidden with a fresh
					// offset and zero alpha.
					if(releasing)
					{
						particle.state = 0;
						particle.visible = false;
						releasing = false;
						active = false;
					}
				}
			}
		}
	} 
	
	public void reset() 
	{				
		float xpos = origin.x;	
		// Example: origin.y of -2 gives a vertical speed between -1.4 and -3.2.
		float ypos = origin.y * (0.7f + 0.9f * random.nextFloat());			
				
		particle.velocity.set(xpos, ypos, 0);
		velocity.set((random.nextFloat() - 0.5f) * spread, 0);
		particle.position.x = velocity.x;
		particle.position.y = velocity.y;
		particle.alpha = 0;
	}
}
