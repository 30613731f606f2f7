/*
 * A view click asks the owning ClockDownActivity to launch the wallpaper chooser; the clicked view
 * is not used.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class SetWallpaperButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	SetWallpaperButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.launchWallpaperChooser();
	}
}
