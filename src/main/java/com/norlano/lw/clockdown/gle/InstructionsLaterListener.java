/*
 * Dialog button handler that only cancels the dialog; the stored InstructionsActivity is never
 * used, and the which value is ignored.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class InstructionsLaterListener implements DialogInterface.OnClickListener {

	final InstructionsActivity activity;

	InstructionsLaterListener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
