/*
 * Every click sends false to MainActivity.showColorDialog; the day listener sends true, so the
 * flag alone picks which colour set opens.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class NightColorsClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	NightColorsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the color dialog for the night colors.
		activity.showColorDialog(false);
	}
}
