/*
 * Cancels the dialog whichever button fired it; like the later listener, it never touches the
 * InstructionsActivity it holds.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class InstructionsOkListener implements DialogInterface.OnClickListener {

	final InstructionsActivity activity;

	InstructionsOkListener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
