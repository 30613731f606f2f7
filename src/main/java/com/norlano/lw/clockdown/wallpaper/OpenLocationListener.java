/*
 * Starts Settings from MainActivity with startLocation true on every click; no startAdvanced extra
 * is put, so that key is absent from the intent.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.view.View;

/**
 * Opens Settings with the boolean extra "startLocation" set. The key must match the one Settings
 * looks up.
 */
class OpenLocationListener implements View.OnClickListener {
    final MainActivity activity;

    OpenLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, Settings.class);
        intent.putExtra("startLocation", true);
        activity.startActivity(intent);
    }
}
