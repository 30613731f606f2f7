/*
 * One of three radio click listeners on the location screen; all call checkRadioButton, which
 * compares the view against cityRadio to pick method 1.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * Passes the clicked view on, so the activity can tell this radio apart.
 */
class CityRadioClickListener implements View.OnClickListener {

    final LocationActivity activity;

    CityRadioClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.checkRadioButton(v);
    }
}
