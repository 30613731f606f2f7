/*
 * A button click asks the owning ClockDownActivity to open the market entry of one fixed package
 * id.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class SantaAppButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	SantaAppButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMarket("com.norlano.lw.santami.hd.gle");
	}
}
