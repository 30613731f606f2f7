/*
 * Sends true to MainActivity.showColorDialog on every click; the matching night listener sends
 * false, so the flag alone picks the colour set.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class DayColorsClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	DayColorsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the color dialog for the day colors.
		activity.showColorDialog(true);
	}
}
