package com.norlano.lw.clockdown.wallpaper;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * a marks the license valid and b invalid; c leaves the service's current state unchanged.
 */
class ServiceLicenseListener implements LicenseCheckerCallback
{
    final ClockDownWS service;

    ServiceLicenseListener(ClockDownWS service)
    {
        this.service = service;
    }

    @Override
    public void a(int i)
    {
        ClockDownWS.setLicenseValid(service, true);
    }

    @Override
    public void b(int i)
    {
        ClockDownWS.setLicenseValid(service, false);
    }

    @Override
    public void c(int i)
    {
    }

}
