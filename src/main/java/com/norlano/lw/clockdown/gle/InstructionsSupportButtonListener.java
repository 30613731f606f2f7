/*
 * A view click asks the owning InstructionsActivity to send the support email through
 * sendSupportEmail; no state is kept.
 */
package com.norlano.lw.clockdown.gle;

import android.view.View;

class InstructionsSupportButtonListener implements View.OnClickListener {

	final InstructionsActivity activity;

	InstructionsSupportButtonListener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendSupportEmail();
	}
}
