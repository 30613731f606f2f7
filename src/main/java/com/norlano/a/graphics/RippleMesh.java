/*
 * Builds a 3×3 grid of nine vertices and eight triangles from pixel positions, stores it as x, y,
 * z, u, v floats per vertex and fills a direct index buffer. update() moves every vertex in a
 * small circle around its rest position in vertices, then spins x into x and z by phase;
 * renderData keeps the constructor's copy and update() leaves it alone.
 */
package com.norlano.a.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import com.norlano.engine.core.view.GameView;

public class RippleMesh {
	public float[] vertices = new float[] { 0f, 0f, 0, 128f, 0f, 0, 256f, 0f, 0, 0f,
			64f, 0, 128f, 64f, 0, 256f, 64f, 0, 0f, 128f, 0, 128f, 128f, 0,
			256f, 128f, 0, };
	/**
	 * Each grid cell is two triangles, for example 4, 3, 0 and 0, 1, 4 for the cell with corners
	 * 0, 1, 3 and 4.
	 */
	short[] indices = new short[] { 4, 3, 0, 0, 1, 4, 5, 4, 1, 1, 2, 5, 7, 6, 3,
			3, 4, 7, 8, 7, 4, 4, 5, 8 };
	float phase = 0;
	final float[] angles = new float[9];
	final float[] speeds = new float[9];
	final float[] scales = new float[9];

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

	public RippleMesh(GameView glProvider) {
		for (int i = 0; i < 9; i++) {
			angles[i] = i * 1.19320f;
			speeds[i] = 0.2f;
			if (i % 2 == 0)
				speeds[i] = -0.2f;
			scales[i] = 1f;
		}

		vertexData = new float[vertices.length * 5 / 3];
		renderData = new float[vertices.length * 5 / 3];
		for (int i = 0; i < vertices.length / 3; i++) {
		
		}

		// Derive texture coordinates from the pixel layout, then move the
		// positions into model space
		for (int i = 0; i < vertices.length / 3; i++) {

			// u maps x from 0..256 to 0.25..0.5 and v maps y from 0..128 to 0.25..0.125.
			vertexData[i * 5 + 3] = (256f + vertices[i * 3]) / 1024f;
			vertexData[i * 5 + 4] = (256f - vertices[i * 3 + 1]) / 1024f;
			// x maps 0, 128, 256 to -2, 0, 2 and y maps 0, 64, 128 to -2, -1, 0; from here on
			// vertices holds these rest positions.
			vertices[i * 3] = (vertices[i * 3] / 64f - 2f);
			vertices[i * 3 + 1] = (vertices[i * 3 + 1] / 64f - 2f);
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
		// Only positions and texture coordinates are on, so 5 floats make a 20-byte stride.
		this.stride = 4 * numComponents;

		int numVertices = vertexData.length;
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

	public void update(float deltaTime) {

		int[] ids = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		for (int i = 0; i < ids.length; i++) {
			angles[i] += speeds[i] * deltaTime;
			// The centre vertex 4 circles with radius 0.15, the others with 0.08; offsets are
			// rebuilt from the rest position on each call, so only the angles accumulate.
			float offsetx = ((i == 4) ? 0.15f : 0.08f)
					* (float) Math.sin(angles[i]);
			float offsety = ((i == 4) ? 0.15f : 0.08f)
					* (float) Math.cos(angles[i]);
			vertexData[ids[i] * 5] = offsetx + vertices[ids[i] * 3];
			vertexData[ids[i] * 5 + 1] = offsety + vertices[ids[i] * 3 + 1];

			// With phase 0, x is kept and z becomes 0.
			float x = vertexData[ids[i] * 5] * (float) Math.cos(phase);
			float z = vertexData[ids[i] * 5] * (float) Math.sin(phase);
			vertexData[ids[i] * 5] = x;
			vertexData[ids[i] * 5 + 2] = z;
		}
	}

	public void setIndices(short[] ind, int offset, int len) {
		((Buffer) indexBuffer).clear();
		indexBuffer.put(ind, offset, len);
		((Buffer) indexBuffer).flip();
	}
}
