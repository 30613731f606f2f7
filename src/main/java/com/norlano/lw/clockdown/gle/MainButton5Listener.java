package com.norlano.lw.clockdown.gle;

import android.view.View;

class MainButton5Listener implements View.OnClickListener {

	final ClockDownActivity activity;

	MainButton5Listener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.valentines.gle");
	}
}
