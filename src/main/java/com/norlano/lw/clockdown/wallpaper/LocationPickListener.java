/*
 * Used for the single-choice rows in showLocationChoices, where the value is the tapped row's
 * index into the activity's choice lists; the dialog is cancelled only after the pick is stored.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

/**
 * Forwards the dialog's which value unchanged, such as the negative BUTTON_POSITIVE constant, then
 * closes.
 */
class LocationPickListener implements DialogInterface.OnClickListener
{
    final LocationActivity activity;

    LocationPickListener(LocationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        activity.onLocationPicked(id);
        dialog.cancel();
    }

}
