/*
 * Opens the Settings activity with no extras when the view is clicked, using the main activity to
 * start it.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenSettingsListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	OpenSettingsListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent preferencesIntent = new Intent(activity, Settings.class);
		activity.startActivity(preferencesIntent);
	}
	
}
