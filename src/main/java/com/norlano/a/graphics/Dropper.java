/*
 * Repeats a timed drop for one particle under a host. Each reset places it at a random offset
 * across the spread, turned by the current angle around the host centre and 2.04 below it, with a
 * random delay up to 5 seconds and a random sprite. update waits out the delay hidden, shows the
 * particle at full alpha, fades it, then resets for the next cycle. release ends the loop only
 * when the current cycle finishes.
 */
package com.norlano.a.graphics;

import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;

import java.util.Random;

public class Dropper  {
	ParticleHost  particle;
	Particle   host;    
	boolean    active;
	boolean    releasing;
	float      spread;
	float      angle = 0.0f;
	float      fadeSpeed;
	Animation         layer;
	Sprite[]    textures;
	Random random = null;
	
	public Dropper(ParticleHost particle, float dropSpread, Particle host, Animation layer,  Sprite[] textures, Random rnd)
	{						
		random = rnd;
		this.particle = particle;
		spread = dropSpread;	
		fadeSpeed = 5;		
		releasing = false;
		this.host = host;
		this.layer = layer;
		this.textures = textures;
		active = false;
		angle = 0.0f;
	}
	
	public void start()
	{				
		particle.state = 1;
		particle.animation = layer;
		particle.size = 1.44f;				
		particle.alpha = 0.0f;				
		active = true;				
		releasing = false;
		reset();		
	}
	
	public void update(float elapsedTime) 
	{					 
		if(active)
		{				
			// If reset drew a delay of exactly 0, this block is skipped, alpha stays 0 and the
			// cycle restarts without the particle ever showing.
			if(particle.delay > 0.0f)			
			{
				particle.delay -= elapsedTime;
				if(particle.delay <= 0.0f)
				{
					particle.visible = true;
					particle.alpha = 1.0f;
				}
				else
					return;
			}

			// Counting the delay on to -0.3 holds full alpha for about 0.3 seconds; the fade at 5
			// per second then takes 0.2 seconds.
			if(particle.delay > -0.3f)
				particle.delay -= elapsedTime;					
			else				
				particle.alpha -= fadeSpeed * elapsedTime;			

			if(particle.alpha <= 0.0f) 
			{
				particle.alpha = 0.0f;
				particle.visible = false;
				reset();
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
	
	public void release()
	{						
		releasing = true;
	}		
	
	/**
	 * Only the next reset uses the new angle; the current drop keeps its position.
	 */
	public void setAngle(float ang)
	{
		angle = ang;
	}
	
	public void reset() 
	{		
		particle.position.x = (random.nextFloat() - 0.5f) * spread;
		float xpos = particle.position.x * (float)Math.cos(angle);
		float ypos = particle.position.x * (float)Math.sin(angle);
		particle.position.x = xpos + host.center.position.x;
		particle.position.z = ypos;						
		particle.position.y = host.center.position.y - 2.0400002f;
									
		particle.delay = random.nextFloat() * 5.0f;			
		// nextFloat is below 1, so the index stays within the array.
		particle.particleSource = textures[(int)(textures.length * random.nextFloat())];
		particle.visible = false;
		particle.alpha = 0;
	}						
}
