/*
 * Hands each checked change of the temperature switch to MainActivity.saveTempUnit, so the saved
 * unit follows the switch, including changes made by setChecked.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.widget.CompoundButton;

class TempModeCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final MainActivity activity;
	
	TempModeCheckedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton modButton, boolean isChecked) {
		// The checked state alone is passed on; the button itself is ignored.
		activity.saveTempUnit(isChecked);
	}	
}
