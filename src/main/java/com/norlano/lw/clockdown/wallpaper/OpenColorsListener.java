/*
 * Opens the Settings activity with the boolean extra startColors set to true when the view is
 * clicked, using the main activity as context.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenColorsListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	OpenColorsListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent preferencesIntent = new Intent(activity, Settings.class);
		preferencesIntent.putExtra("startColors", true);
		activity.startActivity(preferencesIntent);
	}
	
}
