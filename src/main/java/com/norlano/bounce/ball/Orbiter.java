/*
 * Moves Pose's position around an ellipse in the xz plane about center, with amplitude as the x
 * half-axis and radius as the z half-axis. stepAngle is the per-frame entry: it runs the step for
 * the current mode (1 holds, 2 spins angle, 3 decays the swing offset, 4 swings at constant
 * speed), then reports where the position lies. kick and setSwinging feed swingVelocity, which the
 * mode steps consume.
 */
package com.norlano.bounce.ball;

import com.norlano.a.math.Pose;
import com.norlano.a.math.Vector3;

public class Orbiter extends Pose {
	public float radius;
	public float amplitude;
	public float phaseOffset = 0f;
	float baseRadius;
	float angularSpeed;
	boolean clamped = false;
	Vector3 center;
	float angle;
	float maxSwing;
	float minSwing;
	float swing;
	float swingVelocity;
	float swingBase;
	float swingDrift;
	int mode;
		
	public Orbiter(float x, float y, float z, float r, float a){
		super(0,0,0,1);
		center = new Vector3(x,y,z);
		angle = 0f;
		baseRadius = r;
		radius = baseRadius;
		amplitude = a;
		// 6 degrees in radians
		angularSpeed = 0.10471976f;
		position.x = (float)Math.sin(angle)*a+center.x;
		position.z = (float)Math.cos(angle)*r+center.z;
		maxSwing = 5f;
		minSwing = -5f;
		swingVelocity = 0f;
		swingDrift = 0f;
		swing = 0f;
		swingBase = 0f;
		mode = 3;
	}
	
	public float getRatio(){
		// Distance of position from the origin in the xz plane over radius; a zero radius gives
		// infinity or NaN.
		return (float)Math.sqrt(position.x*position.x+position.z*position.z)/radius;
	}
	
	public void setSwing(float f){
		swing = f;
	}
	
	public void setSize(float r, float a){
		radius = r;
		amplitude = a;
		position.x = (float)Math.sin(angle)*a+center.x;
		position.z = (float)Math.cos(angle)*r+center.z;
	}
	
	public void setClamped(boolean c){
		clamped = c;
	}
	
	public float getAngle(){
		return angle+swing;
	}
	
	public void setSwinging(boolean swing){
		if(swing){
			mode = 4;
			// Switching back to mode 3 keeps the current velocity, which dampSwing then decays.
			swingVelocity = 0.05f;
		}
		else {
			mode = 3;
		}
	}
	
	public float stepAngle(float delta) {
		switch(mode){
		case 1:
			break;
		case 2:
			stepSpin(delta);
			break;
		case 3:
			stepSway(delta);
			break;
		case 4:
			stepSwingSpin(delta);
		}
		// angle of the current position around the y axis, in [0, 2*PI)
		float angle = position.z/(float)Math.sqrt(position.x*position.x+position.z*position.z);
		if(angle>1){
			angle=1;
		}
		if(angle<-1){
			angle=-1;
		}
		angle = (float)Math.acos(angle);
		if(position.x < 0){
			angle = 6.2831855f - angle;
		}
		return angle;
	}
	
	void stepSpin(float d){
		angle += angularSpeed*d;
		// Past one full turn the lap ends: angle restarts at 0 and, unless in mode 4, the mode
		// drops to sway.
		if(angle > 6.2831855f){
			angle = 6.2831855f;
			if(mode != 4)
				mode = 3;
			angle = 0f;
		}
		dampSwing(d);
		float a = angle+swing;
		position.x = (float)Math.sin(a)*amplitude+center.x;
		position.z = (float)Math.cos(a)*radius+center.z;
	}
	
	void stepSwingSpin(float d){
		stepSwing(d);
		float a = angle+swing+phaseOffset;
		position.x = (float)Math.sin(a)*amplitude+center.x;
		position.z = (float)Math.cos(a)*radius+center.z;
	}

	
	void stepSwing(float d){
		swing += swingVelocity*d;
		if(clamped){
			// Clamped swing bounces between -1.35 and 1.35 at speed 0.05, whatever speed hit the
			// limit; unclamped swing is unbounded.
			if(swing<-1.35f){
				swing = -1.35f;
				swingVelocity = 0.05f;
			}
			if(swing>1.35f){
				swing = 1.35f;
				swingVelocity = -0.05f;
			}
		}
	}
	
	void stepSway(float d){
		dampSwing(d);
		float a = angle+swing+phaseOffset;
		position.x = (float)Math.sin(a)*amplitude+center.x;
		position.z = (float)Math.cos(a)*radius+center.z;
	}
	
	void dampSwing(float d){
		if(swingVelocity != 0){
			swing += swingVelocity*d;
			if(clamped){
				if(swing<-1.35f){
					swing = -1.35f;
				}
				if(swing>1.35f){
					swing = 1.35f;
				}
			}
			float s = swingVelocity;
			// Velocity scales by (1 - 2d): 0.1 with d of 0.1 becomes 0.08. For d of 0.5 or more it
			// would reach zero or flip sign, so it is zeroed and the decay stops.
			swingVelocity = swingVelocity-swingVelocity*d*2f;
			if(Math.signum(swingVelocity)!=Math.signum(s)){
				swingVelocity = 0f;
			}
		}
	}
	
	public void kick(float delta){
		// Ignored in mode 4; otherwise kick(0.01) adds about 0.063 to swingVelocity.
		if(mode!=4)
		swingVelocity += delta*Math.PI*2.0;
	}
}
