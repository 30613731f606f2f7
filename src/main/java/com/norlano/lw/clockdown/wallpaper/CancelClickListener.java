package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	CancelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only closes installDialog, which must be non-null when this is clicked.
		activity.installDialog.cancel();
	}
	
}
