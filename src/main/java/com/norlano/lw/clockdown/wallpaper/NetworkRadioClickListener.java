/*
 * Wired to the network radio; checkRadioButton treats it as method 0, storing that and reading the
 * last network location again.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * Forwards the clicked view, so checkRadioButton can tell which radio fired.
 */
class NetworkRadioClickListener implements View.OnClickListener {

    final LocationActivity activity;

    NetworkRadioClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.checkRadioButton(v);
    }
}
