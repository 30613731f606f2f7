/*
 * Wired to the manual-coordinates radio; checkRadioButton matches the view against manualRadio to
 * select method 2 and switch automatic updates off.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * Sends the clicked view to checkRadioButton to identify the chosen radio.
 */
class ManualRadioClickListener implements View.OnClickListener {

    final LocationActivity activity;

    ManualRadioClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.checkRadioButton(v);
    }
}
