/*
 * Fills a float array with four vertices per sprite, each holding a position, an RGBA tint and
 * texture coordinates, and hands it to a Mesh whose index list is fixed at construction. begin
 * binds the texture and resets the counters, and draw appends sprites, flushing when full. end
 * uploads and draws whatever was appended.
 */
package com.norlano.wallpaper.framework.gl;

import com.norlano.base.engine.render.Sprite;
import com.norlano.core.engine.graphics.Mesh;
import com.norlano.engine.core.view.GameView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects square, tinted sprites of one texture between begin and end and draws them as one
 * mesh. A full batch is drawn and emptied on the next draw.
 */
public class SpriteBatch {
	static final int VERTEX_SIZE = 9; // x, y, z, r, g, b, a, u, v
	/**
	 * Sized for maxSprites * 4 vertices of VERTEX_SIZE floats; bufferIndex is the next free float
	 * and moves 36 per sprite.
	 */
	final float[] vertices;
	final Mesh mesh;
	final int maxSprites;
	int bufferIndex;
	int numSprites;

	public SpriteBatch(GameView view, int maxSprites) {
		this.maxSprites = maxSprites;
		this.vertices = new float[maxSprites * 4 * VERTEX_SIZE];
		this.mesh = new Mesh(view, maxSprites * 4, maxSprites * 6, true, true, false);
		short[] indices = new short[maxSprites * 6];
		// Two triangles per quad, 0-1-2 and 2-3-0, over the four vertices draw writes; sprite 1
		// gets 4, 5, 6, 6, 7, 4. The short casts keep the numbers right only while maxSprites * 4
		// stays at or below 32768.
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		// Indices never change, so they are uploaded once here; end only replaces vertices.
		mesh.setIndices(indices, 0, indices.length);
	}

	/**
	 * Binds the texture and starts an empty batch, dropping anything not yet drawn.
	 */
	public void begin(Drawable texture) {
		texture.render();
		numSprites = 0;
		bufferIndex = 0;
	}

	/**
	 * Uploads only the bufferIndex floats written and draws six indices per sprite. It leaves the
	 * counters as they are, so begin must start the next batch.
	 */
	public void end() {
		mesh.setVertices(vertices, 0, bufferIndex);
		mesh.bind();
		mesh.draw(GL10.GL_TRIANGLES, 0, numSprites * 6);
		mesh.unbind();
	}

	/**
	 * A square of side size centred on x, y, z, turned by angle (radians) about the y axis, tinted
	 * by r, g, b, a.
	 */
	public void draw(float x, float y, float z, float angle, float r, float g, float b, float a,
			float size, Sprite region) {
		// A full buffer is drawn with the still-bound texture before being reused, so any number
		// of sprites can pass through one batch.
		if (numSprites == maxSprites) {
			end();
			numSprites = 0;
			bufferIndex = 0;
		}
		float half = size / 2;
		// Turning about y moves the horizontal edges in x and z only. With size 2 and angle 0 the
		// corners sit at x ± 1 with z unchanged; at angle pi/2, dx is near 0 and z goes ± 1.
		float dx = half * (float) Math.cos(angle);
		float dz = half * (float) Math.sin(angle);
		// Corners go bottom-left, bottom-right, top-right, top-left to match the index pattern;
		// the bottom row takes v2 and the top row v1.
		put(x - dx, y - half, z - dz, r, g, b, a, region.u1, region.v2);
		put(x + dx, y - half, z + dz, r, g, b, a, region.u2, region.v2);
		put(x + dx, y + half, z + dz, r, g, b, a, region.u2, region.v1);
		put(x - dx, y + half, z - dz, r, g, b, a, region.u1, region.v1);
		numSprites++;
	}

	/**
	 * Writes one vertex in the VERTEX_SIZE layout and advances bufferIndex by 9; only the array's
	 * own bounds check guards overflow.
	 */
	void put(float x, float y, float z, float r, float g, float b, float a, float u, float v) {
		vertices[bufferIndex++] = x;
		vertices[bufferIndex++] = y;
		vertices[bufferIndex++] = z;
		vertices[bufferIndex++] = r;
		vertices[bufferIndex++] = g;
		vertices[bufferIndex++] = b;
		vertices[bufferIndex++] = a;
		vertices[bufferIndex++] = u;
		vertices[bufferIndex++] = v;
	}
}
