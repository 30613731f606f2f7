/*
 * Confirms deletion of the countdown at settings.countdownIndex. It flags that countdown as
 * deleted and inactive in the shared preferences, then removes its entry from the settings list.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceCategory;

class CountdownDeleteListener implements DialogInterface.OnClickListener
{
    final Settings settings;

    CountdownDeleteListener(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        SharedPreferences.Editor editor = settings.prefs.edit();
        editor.putBoolean("pref_key_countdown_" + settings.countdownIndex + "_isdeleted", true);
        editor.putBoolean("pref_key_countdown_" + settings.countdownIndex + "_active", false);
        // commit writes synchronously, so both flags are stored before the entry leaves the list.
        editor.commit();
        Preference pref = settings.findPreference("pref_key_countdown_" + settings.countdownIndex);
        if(pref != null)
        {
            // The entry is removed from the screen root and then from the countdowns category. Any
            // exception, such as a missing category, is swallowed, and if the first removal throws
            // the second is skipped.
            try
            {
                settings.getPreferenceScreen().removePreference(pref);
                PreferenceCategory category = (PreferenceCategory) settings.findPreference("pref_cat_countdowns");
                category.removePreference(pref);
            }
            catch(Exception e)
            {
            }
        }
        dialog.cancel();
    }

}
