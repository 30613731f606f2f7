package com.norlano.lw.clockdown.gle;

import android.view.View;

class MainButton25Listener implements View.OnClickListener {

	final ClockDownActivity activity;

	MainButton25Listener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openUrl("http://studio.example");
	}
}
