/*
 * Click handler that calls saveTempUnit(false) on the main activity, whichever view was clicked.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class DisableClickListener implements View.OnClickListener {

    final MainActivity activity;

    DisableClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.saveTempUnit(false);
    }
}
