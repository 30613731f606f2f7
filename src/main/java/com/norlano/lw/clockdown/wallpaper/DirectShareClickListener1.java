/*
 * Click handler that forwards any click to shareFirst on the PreferenceDirectShare it holds,
 * without looking at the clicked view.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class DirectShareClickListener1 implements View.OnClickListener
{
    final PreferenceDirectShare activity;

    DirectShareClickListener1(PreferenceDirectShare activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.shareFirst();
    }

}
