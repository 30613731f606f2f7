/*
 * Button handler inside installDialog: it sets the wallpaper first and cancels the dialog
 * afterwards, so the dialog only closes after setAsWallpaper returns.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class SetWallpaperDialogListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	SetWallpaperDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Sets the wallpaper, then closes installDialog, which must already exist.
		activity.setAsWallpaper();
		activity.installDialog.cancel();
	}
}
