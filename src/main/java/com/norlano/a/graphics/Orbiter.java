/*
 * Cycles one particle drifting from a host at a base velocity. reset picks a random start offset
 * across the spread and scales the vertical speed by 1 to 1.8. step moves the offset once a random
 * delay up to 3 seconds ends, raises or lowers alpha depending on whether the particle has passed
 * the floor, and resets when alpha reaches zero. orbit turns the offset around the host centre by
 * an angle. release stops the loop at the next reset.
 */
package com.norlano.a.graphics;

import com.norlano.a.math.Vector2;
import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;

import java.util.Random;

public class Orbiter {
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
	Random random = null;	
	

	public Orbiter(ParticleHost particle, float dropSpread, float ledge, float xpos, float ypos, Particle host, Animation layer,  Sprite texture, Random rnd)
	{				
		random = rnd;
		this.particle = particle;				
		spread = dropSpread * 1.1f;
		floor = ledge;
		
		velocity = new Vector2(0,0);
					
		// The particle's velocity carries the base velocity, copied into origin so each reset can
		// rescale it.
		this.particle.velocity.set(xpos, ypos, 0);
		
		origin = new Vector2();
		origin.set(this.particle.velocity.x,this.particle.velocity.y);
					
		this.host = host;
		active = false;
		releasing = false;
		this.layer = layer;
		this.texture = texture;
	}
	
	public void start()
	{		
		particle.visible = true;
		particle.state = 1;	
		particle.animation = layer;
		particle.particleSource = texture;
		particle.size = 1.2f;
		active = true;
		particle.delay = random.nextFloat() * 3.0f;	
		releasing = false;
		reset();
	}	
	
	public void orbit(float angle)
	{
		if(active)
		{
		    // position.x is read as the unrotated offset that step writes once the delay is over,
		    // so this call belongs after step.
		    float xpos = particle.position.x * (float)Math.cos(angle);
		    float ypos = particle.position.x * (float)Math.sin(angle);
		    particle.position.x = xpos + host.center.position.x;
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
				// Height is the travelled offset plus the host centre, minus 0.5.
				particle.position.y = velocity.y + host.center.position.y - 0.5f;							

				// With a negative vertical speed, alpha rises at that speed above the floor and
				// falls at half of it below. Example: at -2 it fades in over 0.5 s and out over 1
				// s.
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
					// reset runs before this check, so a released particle is left hidden with a
					// fresh offset and zero alpha.
					if(releasing)
					{
						particle.state = 0;
						particle.visible = false;
						active = false;
						releasing = false;
					}
				}
			}
		}
	} 	
	
	public void reset() 
	{				
		float xpos = origin.x;	
		// Example: origin.y of -2 gives a vertical speed between -2 and -3.6.
		float ypos = origin.y * (1 + random.nextFloat() * 0.8f);			
				
		particle.velocity.set(xpos, ypos, 0);
		velocity.set((random.nextFloat() - 0.5f) * spread, 0);
		particle.position.x = velocity.x;
		particle.position.y = velocity.y;
		particle.alpha = 0;
	}
}
