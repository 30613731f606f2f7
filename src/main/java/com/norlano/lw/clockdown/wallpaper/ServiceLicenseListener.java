package com.norlano.lw.clockdown.wallpaper;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * allow marks the license valid and dontAllow invalid; applicationError leaves the service's
 * current state unchanged.
 */
class ServiceLicenseListener implements LicenseCheckerCallback
{
    final ClockDownWS service;

    ServiceLicenseListener(ClockDownWS service)
    {
        this.service = service;
    }

    @Override
    public void allow(int i)
    {
        ClockDownWS.setLicenseValid(service, true);
    }

    @Override
    public void dontAllow(int i)
    {
        ClockDownWS.setLicenseValid(service, false);
    }

    @Override
    public void applicationError(int i)
    {
    }

}
