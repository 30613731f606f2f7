/*
 * Click handler that calls saveTempUnit(true) on the main activity, whichever view was clicked.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class EnableClickListener implements View.OnClickListener {

    final MainActivity activity;

    EnableClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.saveTempUnit(true);
    }
}
