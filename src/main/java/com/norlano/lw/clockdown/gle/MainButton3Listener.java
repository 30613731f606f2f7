package com.norlano.lw.clockdown.gle;

import android.view.View;

class MainButton3Listener implements View.OnClickListener {

	final ClockDownActivity activity;

	MainButton3Listener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.christmascountdown.gle");
	}
}
