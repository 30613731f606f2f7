/*
 * Click handler that opens a fixed Twitter profile URL with an ACTION_VIEW intent, started from
 * the context held by the given PreferenceFollow.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class TwitterClickListener implements View.OnClickListener
{
    final PreferenceFollow preference;

    TwitterClickListener(PreferenceFollow preference)
    {
        this.preference = preference;
    }

    @Override
    public void onClick(View view)
    {
        Uri link = Uri.parse("http://twitter.com/#!/sampleapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        preference.context.startActivity(intent);
    }

}
