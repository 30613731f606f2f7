package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class AppLinkListener implements View.OnClickListener {
	final MoreActivity activity;
	
	private final String[] packageNames;
	private final int[] indices;

	AppLinkListener(MoreActivity activity, String[] packageNames, int[] indices) {
		this.activity = activity;
		this.packageNames = packageNames;
		this.indices = indices;

	}

	@Override
	public void onClick(View v) {
		// Opens the app shown in the first slot. With MoreActivity's order that is index 1,
		// com.norlano.lw.christmascountdown.gle.
		activity.openStoreListing(packageNames[indices[0]]);
	}
}
