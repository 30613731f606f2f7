/*
 * Forwards a click to MainActivity.shareApp; the clicked view is ignored and the activity does the
 * sharing.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * A click calls shareApp on the activity; nothing is stored here.
 */
class ShareClickListener implements View.OnClickListener {

    final MainActivity activity;

    ShareClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.shareApp();
    }
}
