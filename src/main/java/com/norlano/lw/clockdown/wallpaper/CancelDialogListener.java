/*
 * Dialog button handler that only cancels the dialog it was clicked in, so any cancel listener set
 * on that dialog also runs.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final Settings settings;

    CancelDialogListener(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }

}
