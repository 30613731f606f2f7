/*
 * Builds a 17 by 17 grid of vertices at z = -10 and draws it as triangles whose colors ripple.
 * Each vertex takes 7 floats, xyz then rgba; vertices keeps base positions with a base brightness
 * in slot 3, and colors is the working copy that update, setScale and draw use. setColor must run
 * before update shows anything, since tint and intensity start at zero and multiply every color.
 */
package com.norlano.bounce.ball;

import com.norlano.core.engine.graphics.Mesh;
import com.norlano.engine.core.view.GameView;

import javax.microedition.khronos.opengles.GL10;

public class WaveMesh {
	int segments;
	int gridSize;
	int vertexCount;
	final Mesh mesh;
	final float[] vertices;
	final float[] colors;
	float tintRed;
	float tintGreen;
	float tintBlue;
	float intensity;
	int cursor;
	int frame;
	float phase = 0;
	
	public WaveMesh(GameView v){
		segments = 16;
		gridSize = segments+1;
		vertexCount = gridSize*gridSize;
		vertices = new float[ 7 * vertexCount];
		colors = new float[ 7 * vertexCount];
		mesh = new Mesh(v, vertexCount, segments*segments*6, true, false, false);
		cursor = 0;
		frame = 0;
		
		short[] indeces = new short[segments*segments*6];
		
		// the base vertex advances one per quad and skips the last vertex of every row
		for(int i=0, j=0; i<indeces.length; i+=6, j++){
			if(i>0 && i%(segments*6)==0){
				// At i = 96 the second row starts: j has reached 16 and skips to 17, which is
				// gridSize, the first vertex of row 1.
				j++;
			}
			
			if(i>segments/2){
				indeces[i+0] = (short)(0+(j)+ gridSize);
				indeces[i+1] = (short)(0+(j)+0);
				indeces[i+2] = (short)(0+(j)+ gridSize+1);
				indeces[i+3] = (short)(0+(j)+ gridSize+1);
				indeces[i+4] = (short)(0+(j)+1);
				indeces[i+5] = (short)(0+(j)+0);
			}
			else{
				indeces[i+0] = (short)(0+(j)+ gridSize);
				indeces[i+1] = (short)(0+(j)+ gridSize+1);
				indeces[i+2] = (short)(0+(j)+0);
				indeces[i+3] = (short)(0+(j)+0);
				indeces[i+4] = (short)(0+(j)+1);
				indeces[i+5] = (short)(0+(j)+ gridSize+1);
			}
		}
		
		mesh.setIndices(indeces, 0, indeces.length);
		
		// Base brightness per column, brightest at both edges and dimmest in the middle.
		float[] initialScale = new float[ gridSize];
		
		initialScale[0]=0.4f;
		initialScale[1]=0.37f;
		initialScale[2]=0.35f;
		initialScale[3]=0.335f;
		initialScale[4]=0.33f;
		initialScale[5]=0.323f;
		initialScale[6]=0.32f;
		initialScale[7]=0.313f;
		initialScale[8]=0.31f;
		initialScale[9]=0.313f;
		initialScale[10]=0.32f;
		initialScale[11]=0.323f;
		initialScale[12]=0.33f;
		initialScale[13]=0.335f;
		initialScale[14]=0.35f;
		initialScale[15]=0.37f;
		initialScale[16]=0.4f;
		
		for(int i=0; i<initialScale.length; i++){
			initialScale[i]*=1;
		}
		
		float f = initialScale[0]*0.107142866f;
		
		for(int j=0; j<gridSize; j++){
		for(int i=0; i<gridSize; i++){
			
			// x runs from -8 to 8 across columns and y from 8 down to -8 across rows, so vertex
			// (0,0) sits at (-8, 8, -10).
			vertices[gridSize*j*7+i*7  +0] = (float)(2f*(i-(gridSize/2))*(8f/((float)segments)));
			vertices[gridSize*j*7+i*7  +1] = (float)(2f*((gridSize/2)-j)*(8f/((float)segments)));
			vertices[gridSize*j*7+i*7  +2] = -10f;
			
			vertices[gridSize*j*7+i*7  +3] = initialScale[i];
			vertices[gridSize*j*7+i*7  +4] = 00f;
			vertices[gridSize*j*7+i*7  +5] = 0f;
			vertices[gridSize*j*7+i*7  +6] = 1f;
		}
		
		// each following row gets dimmer
		f = initialScale[0]*0.107142866f;
		for(int i=0; i<gridSize; i++){
			initialScale[i] -= f;
		}
		}
		for(int i=0; i<vertices.length; i++){
			colors[i] = vertices[i];
		}
		for(int i=0; i<vertices.length; i+=7){
			// The drawn copy starts with x stretched by 1.5; setScale rewrites all three
			// coordinates from vertices.
			colors[i ] = vertices[i]*1.5f;
		}
		
		f = initialScale[0]*0.107142866f;
	}
	
	public void resetView(){
		this.frame = 0;
		this.cursor = 0;
	}
	
	public void update(float delta){
		float frequency = 1f;
		float spread = 1.5f;
		// Equals pi/96 for 16 segments, so the pattern repeats each time phase grows by 192, every
		// 24 units of delta.
		float wavelength = 3.1415927f/((float)segments*(2f*frequency*spread)*2); 
		phase += delta*(8f);
		for(int j=0; j<gridSize; j++){
		for(int i=0; i<gridSize; i++){
			// brightness wave travelling along the columns
			float t = (1.4f*((((float)Math.cos((2*frequency*spread*(float)i+phase)*wavelength))-1f)/4f)+1.0f) * vertices[gridSize*j*7+i*7  +3];
			t = intensity * t;
			float r = t*tintRed;
			// Only the upper end is clamped.
			if(r>1)
				r=1f;
			colors[gridSize*j*7+i*7  +3] = r;
			r = t*tintGreen;
			if(r>1)
				r=1f;
			colors[gridSize*j*7+i*7  +4] = r;
			r = t*tintBlue;
			if(r>1)
				r=1f;
			colors[gridSize*j*7+i*7  +5] = r;
		}
		}
	}
	
	public void setScale(float x, float y, float z){
		for(int i=0; i<vertices.length; i+=7){
			colors[i  +0] = vertices[i  +0] * x;
			colors[i  +1] = vertices[i  +1] * y;
			colors[i  +2] = vertices[i  +2] * z;
		}
	}
	
	public void setColor(float r, float g, float b, float i){
		tintRed = r;
		tintGreen = g;
		tintBlue = b;
		intensity = i;
	}
	
	public void draw(){
		// Only colors is handed to the mesh; vertices stays as the base for later updates.
		mesh.setVertices(colors, 0, vertices.length);
		mesh.bind();
		mesh.draw(GL10.GL_TRIANGLES, 0, segments*segments*6);
		mesh.unbind();
	}
}
