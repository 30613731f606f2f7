/*
 * Dialog button handler that launches the wallpaper chooser through the ClockDownActivity; it
 * ignores which button fired and does not cancel the dialog itself.
 */
package com.norlano.lw.clockdown.gle;

import android.content.DialogInterface;

class SetWallpaperListener implements DialogInterface.OnClickListener {

	final ClockDownActivity activity;

	SetWallpaperListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.launchWallpaperChooser();
	}
}
