/*
 * Opens the market entry of a fixed package id through the owning ClockDownActivity whenever the
 * button is clicked.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class FlowersAppButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	FlowersAppButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.flowers");
	}
}
