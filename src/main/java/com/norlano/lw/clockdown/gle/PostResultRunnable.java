/*
 * Carries one licence answer, fixed at construction, to whichever thread runs it, and enables
 * colour rotation on the InstructionsActivity only when that answer was true.
 */
package com.norlano.lw.clockdown.gle;

/**
 * A valid licence sets pref_key_color_krotate; a refusal changes nothing.
 */
class PostResultRunnable implements Runnable {

	final InstructionsActivity activity;
	private final boolean result;

	PostResultRunnable(InstructionsActivity activity, boolean result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public void run() {
		if (result) {
			activity.enableColorRotate();
		}
	}
}
