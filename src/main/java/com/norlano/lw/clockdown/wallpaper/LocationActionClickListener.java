/*
 * Click handler that starts the city lookup by calling geocodeCity on the location activity; the
 * clicked view is ignored.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class LocationActionClickListener implements View.OnClickListener {

    final LocationActivity activity;

    LocationActionClickListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.geocodeCity();
    }
}
