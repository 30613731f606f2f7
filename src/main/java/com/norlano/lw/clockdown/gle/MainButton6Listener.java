package com.norlano.lw.clockdown.gle;

import android.view.View;

class MainButton6Listener implements View.OnClickListener {

	final ClockDownActivity activity;

	MainButton6Listener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rateApp();
	}
}
