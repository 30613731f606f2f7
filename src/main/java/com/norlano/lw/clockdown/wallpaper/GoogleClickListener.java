/*
 * Opens a fixed social page through a system view intent, started from the context held by the
 * PreferenceFollow that created this listener; the page is parsed anew on each click.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GoogleClickListener implements View.OnClickListener
{
    final PreferenceFollow preference;

    GoogleClickListener(PreferenceFollow preference)
    {
        this.preference = preference;
    }

    @Override
    public void onClick(View view)
    {
        Uri link = Uri.parse("https://plus.google.com/+SampleAppPage");
        // ACTION_VIEW lets the system pick the handling app; startActivity throws if nothing can
        // open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        preference.context.startActivity(intent);
    }

}
