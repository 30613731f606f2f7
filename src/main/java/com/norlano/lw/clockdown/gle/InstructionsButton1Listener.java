package com.norlano.lw.clockdown.gle;

import android.view.View;

class InstructionsButton1Listener implements View.OnClickListener {

	final InstructionsActivity activity;

	InstructionsButton1Listener(InstructionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setAsLiveWallpaper();
	}
}
