package com.norlano.lw.clockdown.gle;

import android.view.View;

class InstructionsButton2Listener implements View.OnClickListener {

	final InstructionsActivity activity;

	InstructionsButton2Listener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rateApp();
	}
}
