/*
 * Dialog button handler for ClockDownActivity dialogs that only cancels the dialog; the activity
 * and the which value go unused.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener {

	final ClockDownActivity activity;

	OkDialogListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
