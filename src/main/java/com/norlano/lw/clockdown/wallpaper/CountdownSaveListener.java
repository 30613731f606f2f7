/*
 * Saves the countdown editor dialog into shared preferences under keys built from
 * settings.countdownIndex. It then updates that countdown's preference title and summary to match
 * what was saved.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

class CountdownSaveListener implements DialogInterface.OnClickListener
{
    final Settings settings;

    CountdownSaveListener(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        String nameValue = ((EditText) settings.countdownView.findViewById(R.id.countdownName)).getText().toString();
        // The day spinner is zero-based, so one is added and position 0 stores day 1; the month
        // keeps its raw zero-based position.
        int dayValue = ((Spinner) settings.countdownView.findViewById(R.id.countdownDay)).getSelectedItemPosition() + 1;
        int monthValue = ((Spinner) settings.countdownView.findViewById(R.id.countdownMonth)).getSelectedItemPosition();
        boolean activeValue = ((CheckBox) settings.countdownView.findViewById(R.id.countdownCheck)).isChecked();
        SharedPreferences.Editor editor = settings.prefs.edit();
        // The name is stored twice: under the bare key, which is also the key of the preference
        // entry found below, and under the _name key.
        editor.putString("pref_key_countdown_" + settings.countdownIndex, nameValue);
        editor.putString("pref_key_countdown_" + settings.countdownIndex + "_name", nameValue);
        editor.putInt("pref_key_countdown_" + settings.countdownIndex + "_day", dayValue);
        editor.putInt("pref_key_countdown_" + settings.countdownIndex + "_month", monthValue);
        editor.putBoolean("pref_key_countdown_" + settings.countdownIndex + "_active", activeValue);
        editor.commit();
        // findPreference must find the entry here, or setTitle throws.
        Preference pref = settings.findPreference("pref_key_countdown_" + settings.countdownIndex);
        pref.setTitle(nameValue);
        // The summary reads back the active flag just committed, defaulting to true, and picks the
        // active or not-active text. The default message then follows after an extra space, giving
        // status, period, two spaces, message.
        String summaryValue = settings.getString(R.string.settings_countdown_noactive) + ". ";
        summaryValue = settings.prefs.getBoolean("pref_key_countdown_" + settings.countdownIndex + "_active", true) ? settings.getString(R.string.settings_countdown_active) + ". " : summaryValue;
        summaryValue = summaryValue + " " + settings.getString(R.string.settings_countdown_defaultmsg);
        pref.setSummary(summaryValue);
        dialog.cancel();
    }

}
