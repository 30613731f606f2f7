/*
 * Mutable record with public fields; nothing checks that type holds one of the three constants.
 */
package com.norlano.wallpaper.framework;

/**
 * One touch: type 0 down, 1 up, 2 drag, at pixel x, y.
 */
public class TouchEvent {
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_UP = 1;
	public static final int TOUCH_DRAGGED = 2;

	public int type;
	public int x;
	public int y;
}
