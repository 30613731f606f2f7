package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	RefreshClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Reapplies the wallpaper only. Unlike ResetDialogListener, it closes no dialog.
		activity.setAsWallpaper();
	}
}
