/*
 * A click calls setAsWallpaper on MainActivity; since it touches no dialog, it works whether or
 * not installDialog has been built.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class SetWallpaperClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	SetWallpaperClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Reapplies the wallpaper only. Unlike SetWallpaperDialogListener, it closes no dialog.
		activity.setAsWallpaper();
	}
}
