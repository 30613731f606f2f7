package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * Sends the clicked view to checkRadioButton to identify the chosen radio.
 */
class ThirdRadioClickListener implements View.OnClickListener {

    final LocationActivity activity;

    ThirdRadioClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.checkRadioButton(v);
    }
}
