package com.norlano.lw.clockdown.wallpaper;

import android.widget.CompoundButton;

/**
 * Stores the update-check preference on every change, including ones made through setChecked in
 * code.
 */
class SecondCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    SecondCheckedChangeListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.saveCheckForUpdates (isChecked);
    }
}
