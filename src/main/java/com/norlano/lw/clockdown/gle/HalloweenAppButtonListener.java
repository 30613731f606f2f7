/*
 * A click asks the owning ClockDownActivity to open the market entry for one hard-coded package
 * id; nothing else happens.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class HalloweenAppButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	HalloweenAppButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.halloweenfly.gle");
	}
}
