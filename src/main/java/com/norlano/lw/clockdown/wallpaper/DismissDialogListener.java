/*
 * Dialog button handler that just cancels its dialog; the Settings passed in is stored but onClick
 * does nothing with it.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final Settings settings;

    DismissDialogListener(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }

}
