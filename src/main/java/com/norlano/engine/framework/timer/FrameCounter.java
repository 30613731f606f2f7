package com.norlano.engine.framework.timer;

/**
 * A renderer's frame counter, made anew for each GL surface. Only its constructor is used.
 */
public class FrameCounter {
}
