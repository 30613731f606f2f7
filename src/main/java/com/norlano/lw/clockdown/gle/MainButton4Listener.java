package com.norlano.lw.clockdown.gle;

import android.view.View;

class MainButton4Listener implements View.OnClickListener {

	final ClockDownActivity activity;

	MainButton4Listener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.halloweenfly.gle");
	}
}
