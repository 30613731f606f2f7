/*
 * A button click asks the owning ClockDownActivity to open one fixed web address through openUrl.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class VisitUsButtonListener implements View.OnClickListener {

	final ClockDownActivity activity;

	VisitUsButtonListener(ClockDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openUrl("http://studio.example");
	}
}
