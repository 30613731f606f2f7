package com.norlano.lw.clockdown.gle;

import android.view.View;

class InstructionsButton3Listener implements View.OnClickListener {

	final InstructionsActivity activity;

	InstructionsButton3Listener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendSupportEmail();
	}
}
