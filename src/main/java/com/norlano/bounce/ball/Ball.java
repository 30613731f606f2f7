/*
 * Drives one animated ball through a numeric state machine that update advances once per frame. An
 * idle ball (0) spawns at random through tryActivate, then falls in (1) or oscillates across the
 * screen (6). Other states cover being kicked and recoiling (4), being pulled to a target point
 * (5, 7), resting there (2), homing on a point (9) and returning (8), after which the ball goes
 * back to idle or locked (3). Motion uses the inherited position, velocity and acceleration. phase
 * and amplitude shape both the fade and the random hops of updateFlutter, and stepArc ends an arc
 * by setting phase to 0, which most states test before leaving.
 */
package com.norlano.bounce.ball;

import com.norlano.base.engine.render.Animation;
import com.norlano.a.math.Vector3;

import java.util.Random;

public class Ball extends Entity 
{
	/**
	 * Shared by every ball and read by tryActivate and jitterPosition. Modes 0 and 1 spawn into
	 * the oscillating state, rising from y = -15 or falling from y = 15; any other mode falls in,
	 * and mode 2 also maps spawn depth with -8 instead of +3.5.
	 */
	static int mode;
	
	/**
	 * Added to the oscillation amplitude; it grows by dt per step, up to about 1, while the ball
	 * is inside the y band.
	 */
	float startOffset;
	float bobRate;
	float phaseOffset;
	boolean caught;
	
	float hoverVelocity;
	float elapsed;
	/**
	 * Shifts the velocity value at which stepCatch's capture test trips.
	 */
	float spin;
	float anchorX;
	float scale = 1.0f;
	
	public int direction = 0;
	float homingSpeed = 1.0f;
	public int timeLimit = 340;
	/**
	 * Index (0 x, 1 y, 2 z) of the largest kick component, chosen in applyKick; stepCatch watches
	 * only this component.
	 */
	int axis = 0;

	boolean bouncing = false;
	boolean rising = true;
	float baseAmplitude = 1.0f;
	float speed = 1.0f;
	/**
	 * Amount subtracted from amplitude once an oscillating ball passes the band edge; it grows
	 * every step, so the fade speeds up.
	 */
	float drift = 0.0f;
	
	Random rng;

	Vector3 target;
	float angularSpeed;
	float angle;
	int   flipSign;
	public boolean hovering;
	public float   hoverHeight;
	float          hoverSpeed;
	Vector3        targetPoint;
	public float damping;
	boolean startsActive;
	
	public boolean ready;
	boolean locked;
	
	static 
	{
		mode = 0;
	}
	
	/**
	 * setRadius(10) stores 20, so jitterPosition samples a 20-unit box around offset (0,0,4). A
	 * ball that does not start active is parked at the origin in the locked state, and locked
	 * balls never spawn because only update's default case calls tryActivate.
	 */
	public Ball(Animation world, float size, boolean startsActive, Random rng)
	{
		super(0,0,0, world, rng);

		this.rng    = rng;								
		target      = new Vector3();
		setRadius(10);
		setOffset(0,0,4);
		
		// Random sideways velocity, moving forward along z.
		velocity.set(rng.nextFloat()-0.5f, rng.nextFloat()-0.5f, 1);
		
		angularSpeed = (float)(2.0/Math.PI);
		phase        = 0;
		angle		 = 0;
		amplitude	 = 1;
		flipSign	 = 1;
		hovering     = false;
		hoverHeight  = 0;
		hoverSpeed	 = 3;
		targetPoint  = new Vector3(0,0,0);
		damping      = 0.995f;
		
		// Start off active or waiting
		this.startsActive = startsActive;
		ready      = false;
		locked     = false;
		dirty      = false;
		if(startsActive)
		{
			state = 0; // idle, waiting to spawn
		}
		else
		{		
			state = 3; // locked
			position.set(0, 0, 0);
		}
		cooldown = 0f;
	}

	public static void setMode(int newMode)
	{
		mode = newMode;
	}
	
	/**
	 * Pairs with pullTo, whose velocity covers the whole gap in 0.5 s; once the timer passes 0.5
	 * the ball is snapped onto targetPoint, removing any shortfall or overshoot left by uneven
	 * steps, and then rests.
	 */
	private void stepRelease(float dt) 
	{
	    position.add(velocity.x*dt, velocity.y*dt, velocity.z*dt);
	    elapsed += dt;
	    if(elapsed > 0.5f)
	    {
	      position.set(targetPoint);
	      state = 2;
	    }
	}
	
	private void stepRecoil(float dt)
	{
		// acceleration holds the deceleration from applyKick (-0.8 times the kick velocity), so the
		// ball slows along its kick.
		velocity.add(acceleration.x*dt, acceleration.y*dt, acceleration.z*dt);
	    position.add(velocity.x*dt, velocity.y*dt, velocity.z*dt);
	    
	    // Once either sideways speed drops under 0.5 or x has turned back, the arc started by release
	    // (PI/2 to PI at 2*PI rad/s, 0.25 s) runs out. The ball then idles or locks.
	    if(Math.abs(velocity.x) < 0.5 || Math.abs(velocity.y) < 0.5 || velocity.x*acceleration.x > 0)
	    {
	    	stepArc(dt);
	    	if(phase == 0)
	    	{
	    		if(startsActive)
	    		{
	    			state = 0;
	    		}
	    		else
	    		{
	    			state = 3;
	    		}
	    		dirty = false;
	    	}
	    }
	}

	/**
	 * Moves the ball by the fraction homingSpeed*dt of the remaining gap each step, so it slows as
	 * it nears the target; for example, homingSpeed 5 and dt 0.02 close 10% of the gap per frame.
	 */
	private void stepHoming(float dt)
	{
		position.add((target.x - position.x)*dt*homingSpeed,
				     (target.y - position.y)*dt*homingSpeed,
				     (target.z - position.z)*dt*homingSpeed);
	}
	
	/**
	 * Takes the ball out of the text at once: it is no longer drawn, and waits to be placed again
	 * (locked) or to spawn (idle).
	 */
	public void hide()
	{
		visible = false;
		state = startsActive ? 0 : 3;
		dirty = false;
	}
	
	/**
	 * Active balls enter the return state, and for balls that do not start active the arc speed is
	 * raised so stepArc reaches PI far sooner than at the default 2/PI rad/s. An idle or locked
	 * ball is locked directly.
	 */
	public void beginReturn()
	{
		if(state != 0 && state != 3)
		{
			// Handle active ball
			state = 8;
			if(!startsActive)
			{
				angularSpeed = 12.732395f;
			}
			angle = 0;		
		}
		else
		{
			state = 3;
			dirty = false;
		}
	}
	
	/**
	 * A returning ball leaves for idle or locked only once its arc is over (phase 0), any hop has
	 * landed and amplitude has drained; starting from amplitude 1 that takes 1 s.
	 */
	public void settle(float dt)
	{
		// The amplitude runs down by dt each step, and the clamp lets the zero test below pass.
		amplitude -= dt;
		if(amplitude < 0)
		{
			amplitude = 0;
		}
		if(phase == 0)
	    {
	    	if(!hovering && amplitude == 0)
	    	{
	    		if(startsActive)
	    		{
	    			state = 0;
	    		}
	    		else
	    		{
	    			state = 3;
	    		}
	    		dirty = false;
	    	}
	    }
	}
	
	/**
	 * Spread 180 makes applyKick choose from the full circle and also mirror y.
	 */
	public void scatter(float value, float speed) 
	{
	    spin = value;
	    this.applyKick(speed, 180);
	}
	
	public void launchRandom(float x, float y, float z)
	{
		state = 9;
		dirty = true;
		// homingSpeed ends up between 2.5 and 5 per second.
		homingSpeed = (rng.nextFloat()*0.5f+0.5f);
		homingSpeed *= 5.0f;
		target.set(x,y,z);
	}
	
	/**
	 * stepCatch (state 5, entered through beginDrop) later pulls the ball back to this point.
	 */
	public void setTarget(float spin, float x, float y, float z, float speed) 
	{
	    targetPoint.set(x, y, z);
	    scatter(spin, speed);
	}
	
	/**
	 * Velocity is the gap divided by 0.5 s; for example, a target 2 units away in x gives 4
	 * units/s, which stepRelease runs for 0.5 s.
	 */
	public void pullTo(Vector3 targetPos) 
	{
	    velocity.set((targetPos.x-position.x)/0.5f,
	    			 (targetPos.y-position.y)/0.5f,
	    			 (targetPos.z-position.z)/0.5f);
	    
	    targetPoint.set(targetPos);
	    elapsed = 0;
	    state   = 7;
	    dirty   = true;
	}
	 
	/**
	 * Runs one frame of the current state, then sets visibility and alpha from the resulting
	 * state. Returns true only when tryActivate spawned the ball during this call.
	 */
	public boolean update(float dt, int spawnRate) 
	{
		boolean updated = false;
		switch(state)
		{
			// Falling in after spawning
			case 1:
			{
				stepFall(dt);
			    break;			 
			}
			// Resting
			case 2:
			{
				hover(dt);
				updateFlutter(dt);
				break;
			}
			// Locked
			case 3:
			{
				break;
			}
			// Recoil
			case 4:
			{
				stepRecoil(dt);
				updateFlutter(dt);
				break;
			}
			// Waiting to be caught
			case 5:
			{
				stepCatch(dt);
				hover(dt);
				break;
			}
			// Oscillating across the screen
			case 6:
			{
				oscillate(dt);				
				break;
			}
			// Released toward the target point
			case 7:
			{
				stepRelease(dt);
				hover(dt);
				updateFlutter(dt);
				break;
			}
			// Returning
			case 8:
			{
				settle(dt);
				stepArc(dt);
				updateFlutter(dt);
				break;
			}
			// Homing on a target
			case 9:
			{
				stepHoming(dt);
				updateFlutter(dt);
				break;
			}
			default:
			{
				updated = tryActivate(spawnRate);
				break;
			}
		}
		// What the scene draws: idle and locked balls are not drawn, a spawning ball is; a ball in
		// the text or on its way there is solid, any other fades with its arc.
		if(state == 0 || state == 3)
			visible = false;
		else if(state == 1 || state == 6)
			visible = true;
		alpha = (state == 2 || state == 5 || state == 7 || state == 9) ? 1.0f : phase;
		return updated;
	}
	
	/**
	 * Clears caught so that stepCatch first waits for the kick to reverse before pulling the ball
	 * in.
	 */
	public void beginDrop()
	{
		state = 5;
		caught = false;
		dirty = true;
	}

	/**
	 * The angle always advances, but amplitude is reshaped only when bouncing and once cooldown
	 * has gone below zero. The target swings between baseAmplitude*0.56 (cos = -1) and
	 * baseAmplitude (cos = 1); while rising, amplitude climbs at speed per second until it meets
	 * the target.
	 */
	public void hover(float dt)
	{
		angle += speed*dt; 
		if(bouncing)
		{
			if(cooldown < 0.0f)
			{
				float mapFactor = 0.22f;
				float targetAmplitude = baseAmplitude*(mapFactor*((float)Math.cos(angle)-1)+1);
				if(rising && amplitude < baseAmplitude)
				{
					amplitude += speed * dt;
					if(amplitude >= targetAmplitude)
					{
						rising = false;
					}
				}
				else if(rising && amplitude > baseAmplitude)
				{
					amplitude -= speed * dt;
					if(amplitude >= targetAmplitude)
					{
						rising = false;
					}
				}
				else
				{
					amplitude = targetAmplitude;
				}
			}
			else
			{
				cooldown -= dt;
			}
		}
	}
	
	
	/**
	 * mag is speed within ±15%, and wide is a fraction of a turn within ±spread/360, so spread 180
	 * covers the whole circle. y takes the cosine part and xy the sine part, which power then
	 * splits between z and x.
	 */
	public void applyKick(float speed, float spread) 
	{
		float mag   = (rng.nextFloat()-0.5f)*speed*0.3f + speed;
		float wide  = (rng.nextFloat()-0.5f)*spread/180;
		float power = rng.nextFloat();
	    
		float xy = mag*(float)Math.sin(wide*2*Math.PI);
		float y  = mag*(float)Math.cos(wide*2*Math.PI);
		
	    float z = (float)Math.cos(power*2*Math.PI)*xy;
	    float x = (float)Math.sin(power*2*Math.PI)*xy;
	    
	    // Mirror
	    float sign = Math.signum(position.x);
	    if(sign == 0)
	    {
	    	if(rng.nextFloat() > 0.5)
	    	{
	    		x = -x;
	    	}
	    }
	    else
	    {
	    	x = x*sign;
	    }
	    
	    sign = spread != 180.0f?1:Math.signum(position.y);
	    if(sign == 0)
	    {
	    	if(rng.nextFloat() > 0.5)
	    	{
	    		y = -y;
	    	}
	    }
	    else
	    {
	    	y = y*sign;
	    }
	    
	    sign = Math.signum(position.z);
	    if(sign == 0)
	    {
	    	if(rng.nextFloat() > 0.5)
	    	{
	    		z = -z;
	    	}
	    }
	    else
	    {
	    	z = z*sign;
	    }
	    
	    
	    velocity.set(x,y,z);
	    
	    
	    // Ties go to the later axis; for example, |x| = |z| gives axis 2.
	    if(Math.abs(velocity.x) > Math.abs(velocity.y))
	    {
	    	if(Math.abs(velocity.x) > Math.abs(velocity.z))
	    	{
	    		axis = 0;
	    	}
	    	else
	    	{
	    		axis = 2;
	    	}
	    }
	    else
	    {
	    	if(Math.abs(velocity.y) > Math.abs(velocity.z))
	    	{
	    		axis = 1;
	    	}
	    	else
	    	{
	    		axis = 2;
	    	}
	    }
	    // Opposes the kick at 0.8 of its size per second, so each component reverses after 1.25 s.
	    acceleration.set(x*-0.8f, y*-0.8f, z*-0.8f);
	}

	/**
	 * Spawns with a 0.5% chance per call (nextFloat above 0.995), about once per 200 idle frames,
	 * and returns whether it spawned.
	 */
	public boolean tryActivate(int spawnRate)
	{
		boolean bouncerReady = true;
		
		if(rng.nextFloat() > 0.995)
		{
			// Choose random position
			this.jitterPosition();
			timeLimit = (int)(4*rng.nextFloat());
		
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
			velocity.set((rng.nextFloat()-0.5f)*1.4f, (rng.nextFloat()-0.5f)*1.4f, 1);
			damping	 = 0.995f;
			
			
			if(mode == 1 || mode == 0)
			{				
				// Oscillate instead
				drift = 0.0f;
				phaseOffset = 6.28f*rng.nextFloat();
				angle = 0.0f;
				// The result lies between 0.25 and 0.5 and sets how fast sin(angle*bobRate) pulses
				// the amplitude.
				bobRate = (rng.nextFloat()*0.5f+0.5f);
				bobRate *= 0.5f;
				startOffset = 0;
				if(mode == 1)
				{
					direction = 1;
					// Falls at 1 to 1.5 units/s, and oscillate starts its fade once the ball drops
					// below y = -15.
					velocity.set(0, -1.0f-rng.nextFloat()*0.5f, 1);
					position.y = position.y + 5;
					position.y = 15;
				}
				if(mode == 0)
				{
					direction = 0;
					// Rises at 0.7 to 1.9 units/s, and oscillate starts its fade once the ball
					// climbs above y = 15.
					velocity.set(0, 0.7f+rng.nextFloat()*1.2f, 1);
					position.y = -15;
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

	/**
	 * Amplitude 2 makes updateFlutter's hops twice as high as at amplitude 1.
	 */
	public void release()
	{
		angularSpeed = 2*(float)(Math.PI);
    	angle        = (float)(Math.PI)/2f;
    	phase        = 1;
    	amplitude    = 2;
    	state        = 4;
    	dirty = true;
	}
	
	/**
	 * Works in two stages. Until caught, the kick slows under its acceleration; once the tracked
	 * axis (plus spin) has the same sign as that acceleration, the ball is steered to targetPoint
	 * with velocity equal to the gap times returnStrength. When every axis is within 0.01, the
	 * ball snaps onto the point and rests.
	 */
	public void stepCatch(float dt)
    {
    		
	        boolean end = true;
	        
	        // Once caught, acceleration.x holds the timer, so it is no longer added to velocity.
	        if(!caught)
	        {
		        // Add acceleration
		        velocity.add(acceleration.x*dt, acceleration.y*dt, acceleration.z*dt);
	        }
	        
	        // Check for capture
	        if((axis == 0 && Math.signum(velocity.x+spin) == Math.signum(acceleration.x)) ||
	           (axis == 1 && Math.signum(velocity.y+spin) == Math.signum(acceleration.y)) ||
	           (axis == 2 && Math.signum(velocity.z+spin) == Math.signum(acceleration.z)))
	        {
	        	caught = true;
	        	// acceleration.x is reused as a timer. It runs from PI/2 to 0 at 15/s (about 0.1 s),
	        	// fading returnStrength from 0 to 4.
	        	acceleration.x = (float)(Math.PI)/2;
	        }
	        
	        if(caught)
	        {
	        	// Pull toward the target point, with a strength that fades in over time.
	        	acceleration.x -=  dt*15;
	        	if(acceleration.x < 0)
	        	{
	        		acceleration.x = 0;
	        	}
	        	float returnStrength = (float)(Math.cos(acceleration.x)*4);
	        	velocity.set((targetPoint.x-position.x)*returnStrength,
	        	             (targetPoint.y-position.y)*returnStrength,
	        	             returnStrength*(targetPoint.z-position.z));
	        	if(!(Math.abs(targetPoint.x-position.x) < 0.01f &&
	        		 Math.abs(targetPoint.y-position.y) < 0.01f &&
	        		 Math.abs(targetPoint.z-position.z) < 0.01f))
	        	{
	        		end = false;
	        	}
	        }
	        else
	        {
	        	end = false;
	        }

	        // Velocity Euler step
	        position.add(velocity.x*dt, velocity.y*dt, velocity.z*dt);
	        
	        // When the distance goes low enough, lock the ball in.
	        if(end)
	        {
	        	state = 2;
	        	position.z = targetPoint.z;
	        	position.x = targetPoint.x;
	        	position.y = targetPoint.y;
	        }
	        
	        updateFlutter(dt);
	}
	
	/**
	 * Stretches the parent's box: with radius 20 and offset z 4, x spans -20 to 20, y spans -15 to
	 * 15, and z spans -16.4 to 11.6 in mode 2 or -4.9 to 23.1 otherwise.
	 */
	@Override
	public void jitterPosition() 
	{
	    super.jitterPosition();
	    
	    if(mode == 2)
	    {
	    	position.z = position.z*1.4f-8.0f;
	    }
	    else
	    {
	    	position.z = position.z*1.4f + 3.5f;
	    }
		position.x = position.x*2.0f;
		position.y = position.y*1.5f;
		
	}
	
	/**
	 * Sideways drift runs at a fifth of velocity, and depth moves by (1 - phase) per second,
	 * forward until flipSign turns negative past PI/2. At 2/PI rad/s the arc lasts about 4.9 s (PI
	 * squared over 2), after which the ball goes idle.
	 */
	public void stepFall(float dt)
	{
		stepArc(dt);
        position.add(velocity.x*dt*0.2f,
        			 velocity.y*dt*0.2f,
        			 flipSign*dt*(1-phase)*1f);
        updateFlutter(dt);         
        if(phase <= 0)
        {
        	state = 0;
        	dirty = false;
        }
	}
	
	/**
	 * The angle advances at twice the vertical speed, and x sways 0.15 either side of anchorX.
	 * Past the band edge, drift is subtracted from amplitude until amplitude reaches 0 and the
	 * ball starts returning.
	 */
	public void oscillate(float dt)
	{
		phase = 1;
		float fall = velocity.y*dt;
		 
		angle += velocity.y*dt*2;
		amplitude = Math.abs((float)Math.sin(angle*bobRate))*1.0f;
		amplitude += startOffset;
		position.x = anchorX + 0.15f*(float)Math.cos(angle + phaseOffset);
		position.y = position.y + fall;
		if(direction == 1 && position.y < -15)
		{
			drift += 2.0f*dt;
			amplitude -= drift;
			if(amplitude < 0)
			{
				amplitude  = 0;
			}
			if(amplitude == 0)
	    	{
	    		drift = 0;
	    		// 4*PI lies past stepArc's cap of PI, so the first return step clamps the angle
	    		// and sets phase to 0.
	    		angle       = (float)(4*Math.PI);;
	    		state       = 8;
	    	}
		}
		else if(position.y > 15)
		{
			drift += 2.0f*dt;
			amplitude -= drift;
			if(amplitude < 0)
			{
				amplitude = 0;
			}
			if(amplitude == 0)
	    	{
	    		drift = 0;
	    		angle       = (float)(4*Math.PI);;
	    		state       = 8;
	    	}
		}
		else
		{
			if(startOffset < 1)
			{
				startOffset += dt;
			}
		}
		updateFlutter(dt);
	}
	
	/**
	 * phase reaches 0 only through the clamp at PI, and that is the end signal callers test.
	 */
	void stepArc(float dt)
	{
		// Half a sine wave over [0, PI]; the travel direction flips once the angle passes PI/2.
		angle += angularSpeed*dt;
	    if(angle > (float)Math.PI)
	    {
	    	phase = 0;
	    	angle = (float)Math.PI;
	    }
	    else
	    {
	    	if(angle > (float)Math.PI/2)
	    	{
	    		flipSign = -1;
	    	}
	    	phase = (float)Math.sin(angle);
	    }
	}
	

	/**
	 * When not hopping and not returning, each call starts a hop with probability 1 - damping
	 * (0.5% at 0.995) if amplitude is non-zero. A hop rises until it passes amplitude*1.5, falls
	 * back at the same speed, and ends below 0.1; for example, amplitude 1 and hoverSpeed 3 rise
	 * at 4.5/s to 1.5.
	 */
	public void updateFlutter(float dt)
	{
		if(!hovering)
		{
			// Do motion
			if(state != 8)
			{
				if(rng.nextFloat() > damping && amplitude != 0)
				{
					hoverVelocity  = hoverSpeed*amplitude*1.5f;
					hoverHeight = 0.1f;
					hovering    = true;
				}
			}
		}
		else
		{
			// Finish the hover
			hoverHeight += hoverVelocity*dt;
			if(hoverHeight > amplitude*1.5f)
			{
				if(amplitude < 0.1f)
				{
					hoverVelocity = -hoverSpeed*1.5f;
				}
				else
				{
					hoverVelocity = -hoverSpeed*amplitude*1.5f;
				}
			}
			if(hoverHeight < 0.1f)
			{
				hoverHeight = 0.0f;
				hovering	  = false;	
			}
		}
	}
}
