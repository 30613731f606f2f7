/*
 * Dialog button handler that calls setAsLiveWallpaper on the InstructionsActivity, ignoring which
 * button fired and not cancelling the dialog itself.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class InstructionsSetWallpaperListener implements DialogInterface.OnClickListener {

	final InstructionsActivity activity;

	InstructionsSetWallpaperListener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setAsLiveWallpaper();
	}
}
