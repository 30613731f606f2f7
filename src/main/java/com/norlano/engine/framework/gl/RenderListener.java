/*
 * A one-method callback; GLWallpaperEngine implements it by passing the request to its GL thread.
 */
package com.norlano.engine.framework.gl;

/**
 * Asked by a renderer for one more frame.
 */
public interface RenderListener {

	void requestRender();
}
