/*
 * Closes the dialog it is attached to for whichever button is pressed; the which argument is
 * ignored.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	DialogCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
