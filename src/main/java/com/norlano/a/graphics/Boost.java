/*
 * Animates one particle's boost. start shows the particle with its animation and sprite. update
 * then grows its size from zero toward a limit while swinging x along a cosine around a fixed
 * offset. release makes update shrink it back to zero, hide it and stop. update does nothing
 * before start, and start clears any earlier release.
 */
package com.norlano.a.graphics;

import com.norlano.a.math.Vector2;
import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;

public class Boost {
	ParticleHost particle;
	Vector2   offset;
	float speed;
	float lift;
	float liftLimit;
	float angle;
	float startAngle;
	boolean paused;
	boolean returning;		
	Animation        layer;
	Sprite      texture;
	boolean running;
	
	
	public Boost(ParticleHost particle, float x, float y, float startAngle, Animation layer,  Sprite texture)
	{		
		this.particle = particle;				 
		this.offset = new Vector2(x,y);
		returning = false;
		paused = false;	
		this.startAngle = startAngle;
		this.layer = layer;
		this.texture = texture;
		running = false;
	}
	
	public void start()
	{		
		particle.visible = true;
		particle.state = 1;	
		particle.animation = layer;
		particle.particleSource = texture;
	
		liftLimit = 1.8000001f;
		lift = 0;
		speed = 0.5f;
		angle = startAngle;
		returning = false;
		running = true;
	}	
			
	public void update(float elapsedTime)
	{		
		if(running)
		{
			// The angle advances at speed × 0.2, which is 0.1 radians per second with the speed
			// start sets.
			angle += elapsedTime * speed * 0.2f;	
			
			if(returning)
			{
				// At 1.5 per second, a full lift of about 1.8 shrinks away in about 1.2 seconds.
				lift -= elapsedTime * 1.5f;
				
				if(lift <= 0)
				{
					lift = 0;
					particle.state = 0;
					particle.visible = false;
					returning = false;
					running = false;
				}				
			}
			else
			if(lift < liftLimit)
				lift += elapsedTime * 1.5f;			
			
			float radius = 1.5f;
								
			float xpos = radius*(float)Math.cos((double)angle);			
			particle.position.x = xpos + offset.x;			
			particle.position.y = offset.y; 	    			
			
			particle.size = lift;
	    }
	}
	
	public void release()
	{
		returning = true;
	}
}
