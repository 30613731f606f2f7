/*
 * Turns a pixel rectangle of a Drawable into texture coordinates once, at construction.
 */
package com.norlano.base.engine.render;

import com.norlano.wallpaper.framework.gl.Drawable;

/**
 * A region of a texture, given in texture pixels and kept as texture coordinates. A negative
 * width gives a mirrored region.
 */
public class Sprite {
	public final Drawable texture;
	public final float u1, v1, u2, v2;

	public Sprite(Drawable texture, float x, float y, float width, float height) {
		this.texture = texture;
		// Dividing by the texture size maps pixels to 0..1; x 64 on a 256 wide texture gives u1
		// 0.25.
		this.u1 = x / texture.width;
		this.v1 = y / texture.height;
		this.u2 = (x + width) / texture.width;
		this.v2 = (y + height) / texture.height;
	}
}
