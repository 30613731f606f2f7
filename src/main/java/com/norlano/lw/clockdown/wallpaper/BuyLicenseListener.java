/*
 * Handles the buy button of the license-problem alert that LicenseCheckRunnable builds. It opens
 * the store for a fixed package name, passing false as the second argument, and then cancels the
 * dialog.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

class BuyLicenseListener implements DialogInterface.OnClickListener
{
    final LicenseCheckRunnable owner;

    BuyLicenseListener(LicenseCheckRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        owner.settings.openStore("com.norlano.lw.clockdown.gle", false);
        dialog.cancel();
    }

}
