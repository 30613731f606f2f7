/*
 * Captures System.nanoTime() once, into start, when the object is built.
 */
package com.norlano.wallpaper.framework.gl;

/**
 * Remembers when it was made (System.nanoTime).
 */
public class Timer {
	final long start;

	public Timer() {
		start = System.nanoTime();
	}
}
