/*
 * Holds a 21-vertex mesh laid out on a 256-pixel square, moves it into scaled model space,
 * animates it and draws it with fixed-function OpenGL ES. vertices keeps the rest positions;
 * setRotationAndScale() and animate() write the posed mesh into vertexData, translate() copies it
 * with an x/y shift into renderData, and draw() uploads renderData and draws the indexed
 * triangles. A pose change therefore needs translate() before draw(), or draw() shows the earlier
 * renderData. Each vertex is 5 floats: x, y, z, u, v.
 */
package com.norlano.a.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.norlano.wallpaper.framework.gl.Drawable;
import com.norlano.engine.core.view.GameView;

public class SpriteMesh {
	public float[] vertices = new float[] { 0f, 0f, 0, 256f, 0f, 0, 128f, 32f, 0,
			48f, 72f, 0, 96f, 72f, 0, 144f, 72f, 0, 202f, 72f, 0, 0f, 128f, 0,
			32f, 128f, 0, 60f, 128f, 0, 128f, 128f, 0, 196f, 128f, 0, 224f,
			128f, 0, 256f, 128f, 0, 48f, 184f, 0, 96f, 184f, 0, 144f, 184f, 0,
			202f, 184f, 0, 128f, 224f, 0, 0f, 256f, 0, 256f, 256f, 0 };

	short[] indices = new short[] { 3, 0, 2, 2, 0, 1, 2, 1, 6, 2, 6, 5, 2, 5,
			4, 3, 2, 4, 0, 3, 7, 7, 3, 8, 8, 3, 9, 9, 3, 4, 4, 10, 9, 10, 4,
			5, 10, 5, 11, 11, 5, 6, 11, 6, 12, 12, 6, 13, 13, 6, 1, 13, 17, 12,
			12, 17, 11, 11, 17, 16, 11, 16, 10, 10, 16, 15, 10, 15, 9, 9, 15,
			14, 9, 14, 8, 8, 14, 7, 7, 14, 19, 19, 14, 18, 18, 14, 15, 18, 15,
			16, 18, 16, 17, 18, 17, 20, 20, 17, 13, 20, 19, 18 };

	/**
	 * Angle of a turn about the vertical axis, applied as x' = x cos r and z = x sin r, with y
	 * unchanged.
	 */
	float rotation = 0f;
	float scale = 1f;

	/**
	 * These seven-entry arrays serve the inner vertices moved in animate(); the six-entry arrays
	 * serve the corner and edge vertices.
	 */
	final float[] angles = new float[7];
	final float[] speeds = new float[7];
	final float[] scales = new float[7];
	final float[] phases = new float[6];
	final float[] phaseSpeeds = new float[6];
	final float[] amplitudes = new float[6];

	public float[] vertexData;
	public float[] renderData;
	final GameView glProvider;
	final boolean hasColor;
	final boolean hasTexCoords;
	final boolean hasNormals;
	final int stride;
	final int[] scratchInts;
	final IntBuffer vertexBuffer;
	final ShortBuffer indexBuffer;

	public SpriteMesh(GameView glProvider) {
		for (int i = 0; i < 7; i++) {
			angles[i] = i * 0.628f;
			speeds[i] = 0.2f;
			if (i % 2 == 0)
				speeds[i] = -0.2f;
			scales[i] = 1f;
		}

		for (int i = 0; i < 6; i++) {
			phases[i] = i * 0.9420001f;
			phaseSpeeds[i] = 0.2f;
			if (i % 2 == 0)
				phaseSpeeds[i] = -0.2f;
			amplitudes[i] = 0.05f;
		}
		// Entries 2 and 3 belong to vertices 7 and 13, the left and right edge midpoints, which
		// move less.
		amplitudes[2] = 0.03f;
		amplitudes[3] = 0.03f;

		vertexData = new float[vertices.length * 5 / 3];
		renderData = new float[vertices.length * 5 / 3];
		for (int i = 0; i < vertices.length / 3; i++) {
		
		}

		// Derive texture coordinates from the pixel layout, then move the
		// positions into scaled model space
		for (int i = 0; i < vertices.length / 3; i++) {

			vertexData[i * 5 + 3] = (512f + vertices[i * 3]) / 1024f;
			vertexData[i * 5 + 4] = (256f - vertices[i * 3 + 1]) / 1024f;
			// x maps 0, 128, 256 to -2.4, 0, 2.4, while u = (512 + x) / 1024 runs from 0.5 to 0.75
			// over the same range.
			vertices[i * 3] = (vertices[i * 3] / 64f - 2f) * 1.2f;
			vertices[i * 3 + 1] = (vertices[i * 3 + 1] / 64f - 2f) * 1.2f;
			vertexData[i * 5] = vertices[i * 3];
			vertexData[i * 5 + 1] = vertices[i * 3 + 1];
			vertexData[i * 5 + 2] = vertices[i * 3 + 2];
		}

		for (int i = 0; i < renderData.length; i++) {
			renderData[i] = vertexData[i];
		}

		this.glProvider = glProvider;
		this.hasColor = false;
		this.hasTexCoords = true;
		this.hasNormals = false;
		int numComponents = 3;
		if (hasColor)
			numComponents += 4;
		if (hasTexCoords)
			numComponents += 2;
		if (hasNormals)
			numComponents += 3;
		this.stride = 4 * numComponents;

		int numVertices = vertexData.length;
		// vertexData has 105 floats, so this holds 110 ints, enough for one full upload of
		// renderData.
		scratchInts = new int[numVertices + 5];
		ByteBuffer buffer = ByteBuffer.allocateDirect(numVertices * stride);
		buffer.order(ByteOrder.nativeOrder());
		vertexBuffer = buffer.asIntBuffer();

		int len = indices.length;
		if (len > 0) {
			ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(len * 2
					* 16 / 16);
			indicesBuffer.order(ByteOrder.nativeOrder());
			indexBuffer = indicesBuffer.asShortBuffer();
		} else {
			indexBuffer = null;
		}

		setIndices(indices, 0, indices.length);
	}

	/**
	 * The upload must come before bindPointers(), whose pointers read vertexBuffer from the
	 * positions it sets.
	 */
	public void draw() {
		setVertices(renderData, 0, renderData.length);
		bindPointers();
		drawElements(GL10.GL_TRIANGLES, 0, indices.length);
		disableClientStates();
	}

	public void drawWith(Drawable texture) {
		texture.render();
	}

	public void animate(float deltaTime) {

		// Inner vertices circle their scaled rest position with radius 0.2 × scale; even entries
		// turn the other way.
		int[] ids = new int[] { 4, 5, 9, 11, 15, 16, 10 };
		for (int i = 0; i < ids.length; i++) {
			angles[i] += speeds[i] * deltaTime;
			float offsetx = scale * 0.2f * (float) Math.sin(angles[i]);
			float offsety = scale * 0.2f * (float) Math.cos(angles[i]);
			vertexData[ids[i] * 5] = offsetx + scale * vertices[ids[i] * 3];
			vertexData[ids[i] * 5 + 1] = offsety + scale * vertices[ids[i] * 3 + 1];

			float x = vertexData[ids[i] * 5] * (float) Math.cos(rotation);
			float z = vertexData[ids[i] * 5] * (float) Math.sin(rotation);
			vertexData[ids[i] * 5] = x;
			vertexData[ids[i] * 5 + 2] = z;
		}

		// Corners 0, 1, 19, 20 and edge midpoints 7, 13 move by a shared cosine term times their
		// amplitude, with signs set per vertex; the midpoints move only along x.
		ids = new int[] { 0, 1, 7, 13, 19, 20 };
		for (int i = 0; i < ids.length; i++) {
			// Phases advance 10 × 0.2 = 2 radians per time unit.
			phases[i] += 10f * phaseSpeeds[i] * deltaTime;
			float sine = amplitudes[i] * (float) Math.sin(phases[0]);
			float offsety = (float) Math.cos(phases[0]) * amplitudes[i];
			float offsetx = offsety;
			if (i == 0) {
				offsetx = -offsetx;
				offsety = -offsety;
			}
			if (i == 2) {
				offsetx = -offsetx;
				offsety = 0;
			}
			if (i == 3) {
				offsety = 0;
			}
			if (i == 4) {
				offsetx = -offsetx;
			}
			if (i == 1) {
				offsety = -offsety;
			}
			vertexData[ids[i] * 5] = offsetx + scale * vertices[ids[i] * 3];
			vertexData[ids[i] * 5 + 1] = offsety + scale * vertices[ids[i] * 3 + 1];

			float x = vertexData[ids[i] * 5] * (float) Math.cos(rotation);
			float z = vertexData[ids[i] * 5] * (float) Math.sin(rotation);
			vertexData[ids[i] * 5] = x;
			vertexData[ids[i] * 5 + 2] = z;
		}
	}

	/**
	 * Rebuilds every position from its rest value, dropping earlier animate() offsets; texture
	 * coordinates are not touched.
	 */
	public void setRotationAndScale(float rotation, float scale) {
		this.rotation = rotation;
		this.scale = scale;
		for (int i = 0; i < this.vertices.length / 3; i++) {
			float x = scale * this.vertices[i * 3] * (float) Math.cos(rotation);
			float z = scale * this.vertices[i * 3] * (float) Math.sin(rotation);
			this.vertexData[i * 5] = x;
			this.vertexData[i * 5 + 1] = scale * this.vertices[i * 3 + 1];
			this.vertexData[i * 5 + 2] = z;
		}
	}

	public void drawElements(int primitiveType, int offset, int length) {
		GL10 gl = glProvider.getGl();
		if (indexBuffer != null) {
			((Buffer) indexBuffer).position(offset);
			gl.glDrawElements(primitiveType, length,
					GL10.GL_UNSIGNED_SHORT, indexBuffer);
		} else {
			gl.glDrawArrays(primitiveType, offset, length);
		}
	}

	public void setVertices(float[] vertices, int offset, int length) {
		((Buffer) vertexBuffer).clear();
		int last = offset + length;
		for (int i = offset, j = 0; i < last; i++, j++) {
			// Raw int bits keep each float's exact bit pattern, so the native-order IntBuffer
			// holds the bytes GL reads as GL_FLOAT.
			scratchInts[j] = Float.floatToRawIntBits(vertices[i]);
		}
		vertexBuffer.put(scratchInts, 0, length);
		((Buffer) vertexBuffer).flip();
	}

	public void setIndices(short[] ind, int offset, int len) {
		((Buffer) indexBuffer).clear();
		indexBuffer.put(ind, offset, len);
		((Buffer) indexBuffer).flip();
	}

	public void disableClientStates() {
		GL10 gl = glProvider.getGl();
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (hasTexCoords)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (hasColor)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if (hasNormals)
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}

	/**
	 * Only positions shift; the texture coordinates in renderData stay as copied in the
	 * constructor.
	 */
	public void translate(float x, float y) {
		for (int i = 0; i < vertices.length / 3; i++) {
			renderData[i * 5] = vertexData[i * 5] + x;
			renderData[i * 5 + 1] = vertexData[i * 5 + 1] + y;
			renderData[i * 5 + 2] = vertexData[i * 5 + 2];
		}
	}

	public void bindPointers() {
		GL10 gl = glProvider.getGl();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		((Buffer) vertexBuffer).position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, stride, vertexBuffer);

		if (hasColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			((Buffer) vertexBuffer).position(3);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride, vertexBuffer);
		}

		if (hasTexCoords) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			int offset = 3;
			if (hasColor)
				offset += 4;
			((Buffer) vertexBuffer).position(offset);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride, vertexBuffer);
		}

		if (hasNormals) {
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			int offset = 3;
			if (hasColor)
				offset += 4;
			if (hasTexCoords)
				offset += 2;
			((Buffer) vertexBuffer).position(offset);
			gl.glNormalPointer(GL10.GL_FLOAT, stride, vertexBuffer);
		}
	}
}
