/*
 * Clicking the button makes the owning ClockDownActivity open the market entry of a single fixed
 * package id.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class HeartsAppButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	HeartsAppButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.valentines.gle");
	}
}
