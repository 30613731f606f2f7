/*
 * A click calls openMapsSite on LocationActivity, which opens a fixed map website through a view
 * intent; the view is ignored.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * A click opens the maps site through the activity; nothing is reset here.
 */
class MapsSiteClickListener implements View.OnClickListener {

    final LocationActivity activity;

    MapsSiteClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.openMapsSite();
    }
}
