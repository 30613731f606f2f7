/*
 * Dialog button handler that calls rateApp on the InstructionsActivity; unlike the OK and later
 * listeners, it does not cancel the dialog itself.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class InstructionsRateListener implements DialogInterface.OnClickListener {

	final InstructionsActivity activity;

	InstructionsRateListener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.rateApp();
	}
}
