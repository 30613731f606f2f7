/*
 * Handles the support button of the license-problem alert from LicenseCheckRunnable. It starts a
 * support email through Settings, then cancels the dialog.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

class SupportLicenseListener implements DialogInterface.OnClickListener
{
    final LicenseCheckRunnable owner;

    SupportLicenseListener(LicenseCheckRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        owner.settings.sendSupportEmail();
        dialog.cancel();
    }

}
