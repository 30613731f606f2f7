/*
 * Passes each checked-state change of a compound button straight to
 * MainActivity.saveCheckForUpdates, so the stored value follows the button; the button itself is
 * ignored.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.widget.CompoundButton;

/**
 * Stores the update-check preference on every change, including ones made through setChecked in
 * code.
 */
class AutoUpdatesCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    AutoUpdatesCheckedListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.saveCheckForUpdates (isChecked);
    }
}
