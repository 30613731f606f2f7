/*
 * Passes the position of the tapped dialog list item to the activity's selectCity, then closes the
 * list dialog.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

class ItemSelectListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	ItemSelectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectCity(which);
		dialog.cancel();
	}
	
}
