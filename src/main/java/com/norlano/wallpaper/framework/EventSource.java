/*
 * Single-method interface that callers poll for batches of TouchEvent records.
 */
package com.norlano.wallpaper.framework;

import java.util.List;

/**
 * Hands out the touch events (TouchEvent) gathered since the last call.
 */
public interface EventSource {
	List<TouchEvent> getEvents();
}
