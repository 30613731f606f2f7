/*
 * Opens the Settings activity with the boolean extra startAdvanced set to true;
 * OpenAdvancedProviderListener builds the same intent, so both buttons start Settings alike.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenAdvancedConditionsListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	OpenAdvancedConditionsListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent preferencesIntent = new Intent(activity, Settings.class);
		// Identical intent to OpenAdvancedListener: Settings with startAdvanced set to true.
		preferencesIntent.putExtra("startAdvanced", true);
		activity.startActivity(preferencesIntent);
	}
	
}
