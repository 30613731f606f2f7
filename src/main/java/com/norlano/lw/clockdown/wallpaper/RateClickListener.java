/*
 * Sets the nosomore flag in MainActivity's preferences and then opens this app's own store page
 * through openPlayStore; the flag is written before the store is reached.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Stores the "nosomore" flag before opening the store. commit writes synchronously, so the flag is
 * kept even if the activity goes away next.
 */
class RateClickListener implements View.OnClickListener {

    final MainActivity activity;

    RateClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("nosomore", true);
        editor.commit();
        activity.openPlayStore("com.norlano.lw.clockdown.gle");
    }
}
