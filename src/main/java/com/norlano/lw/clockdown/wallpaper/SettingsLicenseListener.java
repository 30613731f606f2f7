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
     * The isFinishing checks skip license updates once Settings is closing; c never changes the
     * license state.
     */
    @Override
    public void a(int i)
    {
        if (!settings.isFinishing())
        {
            Settings.setLicensed(settings, true);
        }
    }

    @Override
    public void b(int i)
    {
        if (!settings.isFinishing())
        {
            Settings.setLicensed(settings, false);
        }
    }

    @Override
    public void c(int i)
    {
        if (settings.isFinishing())
        {
        }
    }

}
