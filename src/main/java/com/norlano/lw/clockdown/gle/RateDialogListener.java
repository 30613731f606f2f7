/*
 * Dialog button handler that calls rateApp on the ClockDownActivity, whichever button fired,
 * without cancelling the dialog itself.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class RateDialogListener implements DialogInterface.OnClickListener {

	final ClockDownActivity activity;

	RateDialogListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.rateApp();
	}
}
