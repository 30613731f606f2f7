/*
 * Opens the Settings activity with the boolean extra startCoutdowns set to true on click; the key
 * must match exactly what Settings reads.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenCountdownsListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	OpenCountdownsListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent preferencesIntent = new Intent(activity, Settings.class);
		preferencesIntent.putExtra("startCoutdowns", true);
		activity.startActivity(preferencesIntent);
	}
	
}
