/*
 * Click handler that saves the checked state of autoUpdateCheck through saveCheckForUpdates, so
 * the stored flag follows the checkbox after each click.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final LocationActivity activity;

    ToggleClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.saveCheckForUpdates (activity.autoUpdateCheck.isChecked());
    }
}
