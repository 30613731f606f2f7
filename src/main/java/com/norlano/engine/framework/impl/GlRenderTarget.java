/*
 * Turns Android MotionEvents into TouchEvents: onTouch maps the down, move, up and cancel actions,
 * scales the coordinates and appends the result under a lock on the list, and getEvents takes
 * everything collected so far. The object is its own conduit, and it registers itself as the touch
 * listener only when given a view.
 */
package com.norlano.engine.framework.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.norlano.lib.gl.input.TouchHandler;
import com.norlano.wallpaper.framework.EventSource;
import com.norlano.wallpaper.framework.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the touches handed to its conduit (the view's, when there is one) as TouchEvents, in
 * pixels times the scale, until the scene takes them with getEvents.
 */
public class GlRenderTarget extends TouchHandler implements EventSource, View.OnTouchListener {

	final float scaleX;
	final float scaleY;
	final List<TouchEvent> events = new ArrayList<TouchEvent>();

	public GlRenderTarget(Context context, View view, float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// Being its own conduit lets a wallpaper engine with no view forward its touches through
		// the same onTouch.
		conduit = this;
		if (view != null) {
			view.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TouchEvent touch = new TouchEvent();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touch.type = TouchEvent.TOUCH_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				touch.type = TouchEvent.TOUCH_DRAGGED;
				break;
			case MotionEvent.ACTION_UP:
			// A cancel is delivered as an up, so a gesture always ends with TOUCH_UP.
			case MotionEvent.ACTION_CANCEL:
				touch.type = TouchEvent.TOUCH_UP;
				break;
			default:
				// Other actions, such as a second finger going down, are not consumed and produce
				// no event.
				return false;
		}
		// Scaling happens before truncation to int: x 541 at scale 0.5 gives 270.
		touch.x = (int) (event.getX() * scaleX);
		touch.y = (int) (event.getY() * scaleY);
		synchronized (events) {
			events.add(touch);
		}
		return true;
	}

	/** The touches since the last call; the GL thread takes them while the main thread adds. */
	@Override
	public List<TouchEvent> getEvents() {
		synchronized (events) {
			// The copy and the clear happen under the same lock, so each touch is returned exactly
			// once.
			List<TouchEvent> taken = new ArrayList<TouchEvent>(events);
			events.clear();
			return taken;
		}
	}
}
