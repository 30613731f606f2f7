/*
 * A mutable holder for the surface size and the GL10, both set from outside; getGl returns null
 * until setGl is called, and Mesh fetches it again on every call.
 */
package com.norlano.engine.core.view;

import javax.microedition.khronos.opengles.GL10;

/**
 * The drawing surface as the scene sees it: its size in pixels and the GL it draws with.
 */
public class GameView {
	int width;
	int height;
	GL10 gl;

	public GameView(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setGl(GL10 gl) {
		this.gl = gl;
	}

	public GL10 getGl() {
		return gl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
