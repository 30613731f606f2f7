/*
 * An abstract base holding only a public conduit, which stays null until a subclass sets it.
 */
package com.norlano.lib.gl.input;

import android.view.View;

/**
 * Takes the touches of a view or of a wallpaper engine: they are handed in through the conduit,
 * with or without a view.
 */
public abstract class TouchHandler {

	public View.OnTouchListener conduit;
}
