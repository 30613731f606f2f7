/*
 * Opens a map app at the latitude and longitude typed into the LocationActivity fields, using an
 * ACTION_VIEW intent with a geo: URI.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MapLocationClickListener implements View.OnClickListener
{
    final LocationActivity activity;

    MapLocationClickListener(LocationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // The field text goes into the URI as entered: with 52.5 and 13.4, the query reads
        // q=52.5,13.4 followed by the label in parentheses.
        String lat = activity.latitudeValue.getText().toString();
        String lon = activity.longitudeValue.getText().toString();
        // Opens a map centred on the entered coordinates, with the label in parentheses
        Uri geoLocation = Uri.parse("geo:0,0?q=" + lat + "," + lon + "(" + activity.getString(R.string.location_updateinprogress) + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoLocation);
        activity.startActivity(mapIntent);
    }

}
