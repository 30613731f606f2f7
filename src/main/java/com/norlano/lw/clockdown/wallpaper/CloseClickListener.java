/*
 * Click handler that finishes the OneActivity it was built with, closing that screen without
 * writing any preference.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final OneActivity activity;

    CloseClickListener(OneActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }

}
