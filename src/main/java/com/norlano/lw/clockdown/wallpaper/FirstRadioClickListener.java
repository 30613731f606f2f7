package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * Forwards the clicked view, so checkRadioButton can tell which radio fired.
 */
class FirstRadioClickListener implements View.OnClickListener {

    final LocationActivity activity;

    FirstRadioClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.checkRadioButton(v);
    }
}
