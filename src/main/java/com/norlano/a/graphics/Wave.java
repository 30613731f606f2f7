/*
 * Cycles one particle rising or falling from a host while swaying sideways. reset picks a random
 * sprite, offset and velocity, and sets the sway rate from the vertical speed. step advances the
 * offset and the sway phase, sizes the particle with the sway, and fades alpha in and out around
 * the floor before resetting. orbit turns the offset around the host centre. release stops the
 * loop at the next reset.
 */
package com.norlano.a.graphics;

import com.norlano.a.math.Vector2;
import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;

import java.util.Random;

public class Wave {
	ParticleHost particle;
	Particle  host;  
	float     spread;	
	float     waveValue;
	float     scale;
	float     amplitude;
	float     phase;
	boolean   active;
	boolean   releasing;	
	Vector2   position;
	float     floor;
	Vector2   range;
	Animation        layer;
	Sprite[]    textures;
	Random random = null;

	public Wave(ParticleHost particle, float dropSpread, float ledge, float xpos, float ypos, Particle host, Animation layer,  Sprite[] textures, Random rnd)
	{				
		random = rnd;
		this.particle = particle;
		spread = dropSpread * 1.10f;		
		floor = ledge;		
		position = new Vector2(0,0);
		this.particle.velocity.set(xpos, ypos, 0);
		range = new Vector2();
		range.set(this.particle.velocity.x, this.particle.velocity.y);
		phase = 0.0f;
		// start calls reset, which replaces this with 1.5 times the drawn vertical speed.
		amplitude = ypos/5.0f;
		this.host = host;
		releasing = false;
		this.layer = layer;
		this.textures = textures;
		active = false;
	}
	
	public void start()
	{		
		particle.visible = true;
		particle.state = 1;
		particle.animation = layer;					
		active = true;													   	
	    scale = 1.44f;
	    particle.delay = random.nextFloat() * 3.0f;						    
		releasing = false;									
		reset();
	}	
		
	public void orbit(float angle)
	{
		if(active)
		{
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
				// phase is never reset, so each cycle continues the sway where the last one
				// stopped.
				phase += amplitude * elapsedTime;
				position.add(particle.velocity.x * elapsedTime, particle.velocity.y * elapsedTime);
	
				particle.position.x = position.x;				
				particle.position.y = position.y + host.center.position.y - 0.5f;
		    	
		    	waveValue = (float)Math.cos((double)phase);
		    	particle.position.x += waveValue * 0.2f;		
		    	// z copies x here; a later orbit call replaces both with rotated values.
		    	particle.position.z = particle.position.x;
		    	// Maps cos from [-1, 1] to a factor from 1 down to 0.7, so with scale 1.44 the
		    	// size swings between 1.44 and about 1.01.
		    	waveValue  = 1.0f-((waveValue + 1.0f)*0.15f);
		    	particle.size = scale * waveValue;
		    	 	    	

				if(position.y < -floor)
					particle.alpha += (particle.velocity.y/2.0f) * elapsedTime;				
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
					// A release takes effect here only, after reset has drawn new values.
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
		float xpos = range.x * (random.nextFloat() - 0.5f);
		// The horizontal speed is range.x times -0.5 to 0.5; the vertical speed is range.y times
		// 0.7 to 1.3.
		float ypos = range.y * (1.0f + 0.6f * (random.nextFloat()- 0.5f ));
		amplitude = ypos * 1.5f;
			
		particle.velocity.set(xpos, ypos, 0);		
		position.set((random.nextFloat() - 0.5f) * spread, 0);
		particle.position.x = position.x;
		particle.position.y = position.y;		 					
		waveValue = (float)Math.cos((double)phase);
		particle.position.x += waveValue * 0.2f;		
		particle.position.z = particle.position.x;
		particle.particleSource = textures[(int)(textures.length * random.nextFloat())];		
		particle.alpha = 0;
	}		
}
