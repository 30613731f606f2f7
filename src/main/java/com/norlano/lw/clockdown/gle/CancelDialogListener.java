/*
 * A dialog click listener that cancels the dialog whichever button is pressed, which runs the
 * dialog's cancel handling.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final ClockDownActivity activity;

	CancelDialogListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
