package com.norlano.lw.clockdown.gle;

import android.view.View;

class MainButton26Listener implements View.OnClickListener {

	final ClockDownActivity activity;

	MainButton26Listener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.santami.hd.gle");
	}
}
