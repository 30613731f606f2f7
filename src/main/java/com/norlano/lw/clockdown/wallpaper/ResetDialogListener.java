package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class ResetDialogListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	ResetDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Sets the wallpaper, then closes installDialog, which must already exist.
		activity.setAsWallpaper();
		activity.installDialog.cancel();
	}
}
