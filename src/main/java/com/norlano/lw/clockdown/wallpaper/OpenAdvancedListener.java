package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenAdvancedListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	OpenAdvancedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent preferencesIntent = new Intent(activity, Settings.class);
		// Uses the same startAdvanced extra as the conditions and provider variants, so all three start
		// Settings identically.
		preferencesIntent.putExtra("startAdvanced", true);
		activity.startActivity(preferencesIntent);
	}
	
}
