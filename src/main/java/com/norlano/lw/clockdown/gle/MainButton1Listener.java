package com.norlano.lw.clockdown.gle;

import android.view.View;

class MainButton1Listener implements View.OnClickListener {

	final ClockDownActivity activity;

	MainButton1Listener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.launchWallpaperChooser();
	}
}
