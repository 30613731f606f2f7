/*
 * Records the nosomore flag in the preferences file named after the package and then sends
 * OneActivity to the market through openMarket. The file name matches the one LocationActivity
 * opens, so both read and write one file.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class RememberRateClickListener implements View.OnClickListener
{
    final OneActivity activity;

    RememberRateClickListener(OneActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Sets the nosomore flag and commits it synchronously before leaving for the market, so
        // the choice is stored before the activity loses focus.
        SharedPreferences preferences = activity.getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("nosomore", true);
        editor.commit();
        activity.openMarket();
    }

}
