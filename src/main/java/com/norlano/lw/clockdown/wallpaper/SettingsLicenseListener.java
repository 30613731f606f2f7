/*
 * Receives license checker results for the Settings screen. It forwards allow as true and
 * dontAllow as false to the static Settings.setLicensed, which takes the screen as its first
 * argument; the int response code is ignored.
 */
package com.norlano.lw.clockdown.wallpaper;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class SettingsLicenseListener implements LicenseCheckerCallback
{
    final Settings settings;

    SettingsLicenseListener(Settings settings)
    {
        this.settings = settings;
    }

    /**
     * The isFinishing checks skip license updates once Settings is closing; applicationError
     * never changes the license state.
     */
    @Override
    public void allow(int i)
    {
        if (!settings.isFinishing())
        {
            Settings.setLicensed(settings, true);
        }
    }

    @Override
    public void dontAllow(int i)
    {
        if (!settings.isFinishing())
        {
            Settings.setLicensed(settings, false);
        }
    }

    @Override
    public void applicationError(int i)
    {
        if (settings.isFinishing())
        {
        }
    }

}
