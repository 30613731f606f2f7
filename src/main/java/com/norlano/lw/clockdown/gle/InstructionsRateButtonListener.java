/*
 * A view click calls rateApp on the owning InstructionsActivity, the same call
 * InstructionsRateListener makes from a dialog.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class InstructionsRateButtonListener implements View.OnClickListener {

	final InstructionsActivity activity;

	InstructionsRateButtonListener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rateApp();
	}
}
