/*
 * When built with true, marks the wallpaper service's license as valid and stores
 * pref_key_color_krotate as true; when built with false, running it does nothing.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.SharedPreferences;

class KRotateEnabler implements Runnable {
	final ClockDownWS clockDownWS;
	private final boolean enabled;

	KRotateEnabler(ClockDownWS clockDownWS, boolean enabled) {
		this.clockDownWS = clockDownWS;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (enabled){
			clockDownWS.licenseValid = true;
			// The license flag is set even when prefs is null; only the stored preference is
			// skipped then.
			if(clockDownWS.prefs != null){
				SharedPreferences.Editor editor = clockDownWS.prefs.edit();
				editor.putBoolean("pref_key_color_krotate", true);
				editor.commit();
			}
		}
	}
}
