package com.norlano.lw.clockdown.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class RememberCloseClickListener implements View.OnClickListener
{
    final OneActivity activity;

    RememberCloseClickListener(OneActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Uses the same preference file and nosomore key as RememberRateClickListener; commit
        // writes them before the activity finishes.
        SharedPreferences preferences = activity.getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("nosomore", true);
        editor.commit();
        activity.finish();
    }

}
