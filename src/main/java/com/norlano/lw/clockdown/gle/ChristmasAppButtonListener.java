/*
 * Handles a button click by asking the owning ClockDownActivity to open the market entry of one
 * fixed package id.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class ChristmasAppButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	ChristmasAppButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.christmascountdown.gle");
	}
}
