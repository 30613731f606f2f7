/*
 * Lays out interleaved vertices in direct native-order buffers and feeds them to fixed-function
 * GL10 arrays. setVertices and setIndices fill the buffers, bind points each enabled client array
 * at its component offset, draw issues any number of draws, and unbind disables the same arrays.
 * Each GL call gets the GL10 from the GameView at call time, so that view must already hold the
 * current GL.
 */
package com.norlano.core.engine.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.norlano.engine.core.view.GameView;

/**
 * Vertices and indices in direct buffers, drawn through the view's GL10. A vertex is a position
 * (3 floats), then a colour (4) if hasColor, texture coordinates (2) if hasTexCoords and a normal
 * (3) if hasNormals.
 */
public class Mesh {
	final GameView glProvider;
	final boolean hasColor;
	final boolean hasTexCoords;
	final boolean hasNormals;
	/**
	 * Bytes per vertex: colour and texture coordinates give 3 + 4 + 2 = 9 floats, so 36 bytes.
	 */
	final int stride;
	final int[] scratchInts;
	final IntBuffer vertexBuffer;
	final ShortBuffer indexBuffer;

	public Mesh(GameView glProvider, int maxVertices, int maxIndices, boolean hasColor,
			boolean hasTexCoords, boolean hasNormals) {
		this.glProvider = glProvider;
		this.hasColor = hasColor;
		this.hasTexCoords = hasTexCoords;
		this.hasNormals = hasNormals;
		int numComponents = 3;
		if (hasColor)
			numComponents += 4;
		if (hasTexCoords)
			numComponents += 2;
		if (hasNormals)
			numComponents += 3;
		this.stride = 4 * numComponents;

		// Sized in floats, so length passed to setVertices must not exceed maxVertices times the
		// components per vertex.
		scratchInts = new int[maxVertices * numComponents];
		ByteBuffer buffer = ByteBuffer.allocateDirect(maxVertices * stride);
		buffer.order(ByteOrder.nativeOrder());
		vertexBuffer = buffer.asIntBuffer();

		if (maxIndices > 0) {
			ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(maxIndices * 2);
			indicesBuffer.order(ByteOrder.nativeOrder());
			indexBuffer = indicesBuffer.asShortBuffer();
		} else {
			// Without indices, draw uses glDrawArrays, and setIndices must not be called.
			indexBuffer = null;
		}
	}

	public void setVertices(float[] vertices, int offset, int length) {
		((Buffer) vertexBuffer).clear();
		int last = offset + length;
		for (int i = offset, j = 0; i < last; i++, j++)
			scratchInts[j] = Float.floatToRawIntBits(vertices[i]);
		vertexBuffer.put(scratchInts, 0, length);
		((Buffer) vertexBuffer).flip();
	}

	public void setIndices(short[] indices, int offset, int length) {
		((Buffer) indexBuffer).clear();
		indexBuffer.put(indices, offset, length);
		((Buffer) indexBuffer).flip();
	}

	public void bind() {
		GL10 gl = glProvider.getGl();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		((Buffer) vertexBuffer).position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, stride, vertexBuffer);

		int offset = 3;
		if (hasColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			((Buffer) vertexBuffer).position(offset);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride, vertexBuffer);
			offset += 4;
		}
		if (hasTexCoords) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			((Buffer) vertexBuffer).position(offset);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride, vertexBuffer);
			offset += 2;
		}
		if (hasNormals) {
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			((Buffer) vertexBuffer).position(offset);
			gl.glNormalPointer(GL10.GL_FLOAT, stride, vertexBuffer);
		}
	}

	/**
	 * offset and count are in indices when the mesh has indices, else in vertices.
	 */
	public void draw(int primitiveType, int offset, int count) {
		GL10 gl = glProvider.getGl();
		if (indexBuffer != null) {
			((Buffer) indexBuffer).position(offset);
			gl.glDrawElements(primitiveType, count, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		} else {
			gl.glDrawArrays(primitiveType, offset, count);
		}
	}

	public void unbind() {
		GL10 gl = glProvider.getGl();
		// Disables the same arrays that bind enabled, based on the same flags.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (hasColor)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if (hasTexCoords)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (hasNormals)
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}
}
