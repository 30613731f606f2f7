/*
 * Starts the Settings activity with a plain intent carrying no extras on click, the same launch
 * OpenSettingsListener makes.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenSettingsTwoListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	OpenSettingsTwoListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent preferencesIntent = new Intent(activity, Settings.class);
		activity.startActivity(preferencesIntent);
	}
}
