/*
 * Receives the licence checker's answer and hands allow or refusal to the InstructionsActivity
 * through postResult. The reason codes are ignored, so every kind of allow or refusal is treated
 * alike.
 */
package com.norlano.lw.clockdown.gle;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The checker may answer off the UI thread, so the result goes through the activity's handler.
 * An application error changes nothing.
 */
class LicenseResultCallback implements LicenseCheckerCallback {

	final InstructionsActivity activity;

	LicenseResultCallback(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void allow(int reason) {
		// A finishing activity gets no result, so nothing is posted to a screen that is closing.
		if (!activity.isFinishing()) {
			activity.postResult(true);
		}
	}

	@Override
	public void dontAllow(int reason) {
		if (!activity.isFinishing()) {
			activity.postResult(false);
		}
	}

	@Override
	public void applicationError(int errorCode) {
	}
}
