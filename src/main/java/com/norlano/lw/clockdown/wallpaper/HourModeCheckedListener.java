/*
 * Hands every checked change to MainActivity.saveTimeMode24h unchanged, so the stored mode tracks
 * the switch; the button reference itself goes unused.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.widget.CompoundButton;

/**
 * Saves the 24-hour mode on every change, including changes made through setChecked in code.
 */
class HourModeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    HourModeCheckedListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.saveTimeMode24h (isChecked);
    }
}
