/*
 * A view click calls rateApp on the owning ClockDownActivity; nothing is stored.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class RateButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	RateButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rateApp();
	}
}
