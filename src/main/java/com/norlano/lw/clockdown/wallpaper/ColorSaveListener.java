/*
 * Saves the color checkbox states from the colors dialog into shared preferences under day or
 * night keys, then closes the dialog.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class ColorSaveListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ColorSaveListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String suffix;
		if (!activity.dayMode)
			suffix = "night";
		else
			suffix = "day";

		SharedPreferences.Editor editor = activity.prefs.edit();
		// colorCheckBoxIds and colorNames are read by the same index, so they must stay parallel;
		// with dayMode false and a name "red", one box writes pref_key_night_color_red and
		// pref_key_night_color_red_2 with the same checked value.
		for (int i = 0; i < activity.colorCheckBoxIds.length; i++) {
			CheckBox cb = ((CheckBox) activity.colorsView
					.findViewById(activity.colorCheckBoxIds[i]));
			editor.putBoolean("pref_key_" + suffix + "_color_"
					+ activity.colorNames[i], cb.isChecked());
			editor.putBoolean("pref_key_" + suffix + "_color_"
					+ activity.colorNames[i]+"_2", cb.isChecked());
		}
		editor.commit();

		dialog.cancel();
	}
}
