/*
 * A view click asks the owning InstructionsActivity to set the live wallpaper through
 * setAsLiveWallpaper; the clicked view is ignored.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class InstructionsSetWallpaperButtonListener implements View.OnClickListener {

	final InstructionsActivity activity;

	InstructionsSetWallpaperButtonListener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setAsLiveWallpaper();
	}
}
