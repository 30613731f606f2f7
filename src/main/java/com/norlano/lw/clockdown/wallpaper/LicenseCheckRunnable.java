/*
 * Runs one license follow-up for Settings, chosen by fromResume. When true, it shows the license
 * dialog from Settings. When false, it shows a buy-or-support alert, but only once at least a day
 * has passed since the stored init time.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.AlertDialog;

class LicenseCheckRunnable implements Runnable
{
    final Settings settings;
    private final boolean fromResume;

    LicenseCheckRunnable(Settings settings, boolean fromResume)
    {
        this.settings = settings;
        this.fromResume = fromResume;
    }

    @Override
    public void run()
    {
        if(!this.fromResume)
        {
            // A stored value of -1, or no stored value, means there is no init time, and then no
            // alert is shown.
            long lastServiceTime = settings.prefs.getLong("pref_key_init_time", -1);
            if(lastServiceTime != -1)
            {
                long nowSeconds = System.currentTimeMillis() / 1000L;
                // 86400 seconds: with an init time of 90000 s and now at 176400 s, exactly one day
                // later, the alert already shows.
                if((nowSeconds - lastServiceTime) >= (60 * 60 * 24))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(settings);
                    builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(settings.getString(R.string.licenseproblem_title)).setMessage(settings.getString(R.string.licenseproblem_msg)).setPositiveButton(settings.getString(R.string.action_buy), new BuyLicenseListener(this)).setNegativeButton(settings.getString(R.string.instr_menu_support), new SupportLicenseListener(this)).create().show();
                }
            }
        }
        else
        {
            settings.showLicenseDialog();
        }

    }

}
