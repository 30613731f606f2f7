/*
 * Builds the wallpaper's preference screen on a named SharedPreferences file and keeps that data
 * consistent. onCreate seeds first-run defaults, copies legacy keys into their "_2" twins, starts
 * the Play licensing check and adds one row per countdown slot. Clicks go through
 * onPreferenceTreeClick, which opens countdown, license, share, support and location actions.
 * onSharedPreferenceChanged mirrors each legacy key into its twin and back. The change listener is
 * registered in onResume and dropped in onPause, and every commit this class makes detaches it
 * first so the mirror does not trigger itself.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings.Secure;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norlano.a.graphics.WeatherScene;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the change listener for its own preference file. prefs is assigned in onCreate, and
 * every method that reads it relies on onCreate having run first.
 */
public class Settings extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	SharedPreferences prefs; 

//	START LICENSING PORTION
	
	public static boolean unlocked = false;
	/**
	 * Key bytes for the AES-based wrapper given to ServerManagedPolicy: the platform-default
	 * encoding of the literal's first 20 characters.
	 */
	static final byte[] keyBytes = 
			     "UNj7ay06PgiW6tbp+2hymP2BUmRnJqRHg6iuMqFW9UNj7ay06P86X+vI+rqTQDV".substring(0, 20).getBytes();

    /**
     * Callback handed to checkAccess. It is built in onCreate only while the licensed flag is
     * unset, so otherwise it stays null.
     */
    private LicenseCheckerCallback licenseListener;


    /**
     * Posts to handler so the check starts on the thread that owns handler. checkAccess runs only
     * when flagCheck is true and a checker exists, and any exception from posting is swallowed.
     */
    private void runLicenseCheck(final boolean flagCheck ) {
        try {
        	handler.post(new Runnable() {
                public void run() {
        	        if (flagCheck && licenseChecker!= null) initLicenseChecker();
            }});
        } catch (Exception e) {
        	} 
    }
    
//   END LICENSING PORTION
    
	boolean flagC = false; 
	boolean flagD = false;
	boolean flagE = false;
	boolean locationLaunched = false;
	boolean flagG = false;
	boolean startPending;
	
	 /**
	  * Created in onCreate only on the unlicensed path, so it is bound to the main thread's
	  * looper. runLicenseCheck and setLicensed post through it.
	  */
	 private Handler handler;

	
	
	/**
	 * Snapshot of pref_key_color_krotate taken in onCreate. markLicensed sets that preference to
	 * true, and a true value skips building the license checker.
	 */
	private boolean krotateEnabled;
	long lastCheck = 0;

	/**
	 * Null unless onCreate built it; onDestroy releases it only when it is set.
	 */
	private LicenseChecker licenseChecker = null;

	/**
	 * Static, so it keeps counting across activity instances within one process; onResume tests it
	 * modulo 5.
	 */
	static int resumeCount = 0;
	
	/**
	 * Opens the edit dialog for countdown slot index and fills the pref_countdown layout from the
	 * keys pref_key_countdown_<index>_name, _day, _month and _active. The index is stored in
	 * countdownIndex because the button listeners run later and must know which slot they act on.
	 */
	private void showCountdownDialog(final int index) {
		countdownIndex = index;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.settings_countdown_countdwon) + " "+ getString(R.string.instr_action_settings)).setCancelable(true);
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			countdownView= inflater.inflate(R.layout.pref_countdown, (ViewGroup)this.findViewById(R.id.layout_root));
			EditText nameInput = (EditText) countdownView.findViewById(R.id.countdownName);
			
			String defname = getString(R.string.settings_countdown_countdwon) + " " +index;
			// Slot 0 gets a fixed default name, matching the row title onCreate gives slot 0.
			if (index ==0) defname = "Christmas";
			nameInput.setText(prefs.getString("pref_key_countdown_"+index+"_name", defname));
			
			
			Spinner daysSpinner = (Spinner) countdownView.findViewById(R.id.countdownDay);
			// Days are stored 1-based but spinner positions are 0-based, so day 25 selects
			// position 24. Values above 31 are clamped to 31, which is position 30.
			int defcountdownDay = prefs.getInt("pref_key_countdown_"+index+"_day", 25);
			if (defcountdownDay > 31)defcountdownDay = 31;
			daysSpinner.setSelection(defcountdownDay-1);
			
			Spinner monthsSpinner = (Spinner) countdownView.findViewById(R.id.countdownMonth);
			// Months are stored 0-based and used as the spinner position directly. The default 11
			// is the last position, and larger values are clamped to it.
			int defcountdownMonth = prefs.getInt("pref_key_countdown_"+index+"_month", 11);
			if (defcountdownMonth > 11) defcountdownMonth = 11;
			monthsSpinner.setSelection(defcountdownMonth);
			
			boolean defcountdownActive = prefs.getBoolean("pref_key_countdown_"+index+"_active",true);		
			CheckBox activeCheck = (CheckBox) countdownView.findViewById(R.id.countdownCheck);
			activeCheck.setChecked(defcountdownActive);
			
			
			// Saving is delegated to CountdownSaveListener; Cancel only closes the dialog.
			builder.setPositiveButton(getString(R.string.action_ok), new CountdownSaveListener(this))
			.setNegativeButton(getString(R.string.action_cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setNeutralButton((getString(R.string.action_delete)),
					new DialogInterface.OnClickListener() {
				// Removes the row from the countdowns category. When the slot lies below
				// pref_countdown_number, it also flags the slot _isdeleted so onCreate skips it
				// next time. The other keys of the slot stay and the count is not lowered, so
				// later slots keep their numbers. Example: with count 3, deleting slot 1 sets
				// pref_key_countdown_1_isdeleted.
				public void onClick(DialogInterface dialog, int id) {
					
					Editor editor = prefs.edit();
					Preference pref = findPreference("pref_key_countdown_"+countdownIndex);
					if (pref!=null) {
					    Preference pc = findPreference("pref_cat_countdowns");
					    if (pc!=null)((PreferenceCategory) pc).removePreference(pref);
					    int countdownCount = prefs.getInt("pref_countdown_number",1);
					    if (countdownIndex +1 <= countdownCount) editor.putBoolean("pref_key_countdown_"+countdownIndex+"_isdeleted", true);
						
						// The listener is detached around commit so this write never reaches
						// onSharedPreferenceChanged.
						prefs.unregisterOnSharedPreferenceChangeListener(Settings.this);
						editor.commit();
						prefs.registerOnSharedPreferenceChangeListener(Settings.this); 
					}
					dialog.cancel();
				}
			});
			builder.setView(countdownView);
			AlertDialog alert = builder.create();
			alert.show(); 
		
			
	}

    /**
     * Returns the MD5 digest of plainText's platform-default-encoded bytes as hex text, two digits
     * per byte with the high nibble first. The 16-byte digest therefore gives a 32-character
     * string. Any exception makes it return null.
     */
    public static String md5(String plainText) {
        String md5Text = null;
        try {
            MessageDigest md5dig = MessageDigest.getInstance("MD5");
            md5dig.reset();
            md5dig.update(plainText.getBytes());
            byte[] bytes = md5dig.digest();
            int len = bytes.length;
            StringBuilder buffer = new StringBuilder(len << 1);
            for (int j = 0; j < len; j++) {
                // Masking with 0xf0 before the shift keeps negative bytes from sign-extending. For
                // (byte)0x9F, (0x9F & 0xf0) >> 4 gives 9 and 0x9F & 0x0f gives 15, so the pair is
                // "9f".
                buffer.append(Character.forDigit((bytes[j] & 0xf0) >> 4, 16));
                buffer.append(Character.forDigit(bytes[j] & 0x0f, 16));
            }

        return buffer.toString();

        } catch (Exception e) {}
        return md5Text;
    }
	
	/**
	 * Slot index of the countdown dialog that was opened last; its Delete button reads it.
	 */
	int countdownIndex =0;

	View countdownView;
	View licenseView;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Order matters here. The file name must be set before the XML is inflated and before
	    // prefs is fetched, so the widgets and prefs both use the named file rather than the
	    // default one.
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.pref_main); 
	    getPreferenceManager().setSharedPreferencesName("com.norlano.lw.clockdown.gle");
		addPreferencesFromResource(R.xml.preference_settings);
		prefs = getPreferenceManager().getSharedPreferences(); 
		int versionCode = ClockDownWS.getVersionCode(this);
		// A missing pref_version marks a first run. The temperature unit is seeded from the
		// locale's country: "0" for US and "1" for any other country, including an empty one.
		if (prefs.getInt("pref_version", -1) == -1) {
			Editor editor = prefs.edit();
			String country = Locale.getDefault().getCountry();
			if (country!=null) {
				if (country.equals("US")) {
				editor.putString("pref_key_temp_unit", "0");
				} else editor.putString("pref_key_temp_unit", "1");
			} else  editor.putString("pref_key_temp_unit", "1");

			java.text.SimpleDateFormat fmt = (java.text.SimpleDateFormat) DateFormat.getTimeFormat(this);
			String pattern = fmt.toLocalizedPattern();
			// The localized time pattern counts as 24-hour if it contains H (0-23) or k (1-24).
			// For example, "h:mm a" stores false and "HH:mm" stores true.
			if (pattern.indexOf('H') < 0 && pattern.indexOf('k') < 0) {
				editor.putBoolean("pref_time_mode_24h",false);
			} else editor.putBoolean("pref_time_mode_24h", true);
			editor.putInt("key_preference_weather_scale",125);
			editor.putInt("pref_version",versionCode);
			editor.putBoolean("pref_key_noreverse_enabled", true);
			
			editor.putString("pref_key_countdown_0", getString(R.string.countdowndialog_defaultcountdownname)); 
			editor.putString("pref_key_countdown_0_name", getString(R.string.countdowndialog_defaultcountdownname)); 
			
			editor.putInt("pref_key_countdown_0_day", 1);
			editor.putInt("pref_key_countdown_0_month",5);
			
			
			// Each "_2" twin is seeded from its legacy key, with the same defaults the legacy keys
			// use. pref_key_daynight_enable_2 stores the inverse of pref_key_daynight_enable, and
			// onSharedPreferenceChanged keeps that inversion.
			editor.putInt("key_preference_depth_brightness_2",prefs.getInt("key_preference_depth_brightness", 75));
			editor.putInt("key_preference_day_depth_brightness_2",prefs.getInt("key_preference_day_depth_brightness", 80));
			editor.putInt("key_preference_night_depth_brightness_2",prefs.getInt("key_preference_night_depth_brightness", 55));
			editor.putBoolean("pref_key_daynight_enable_2", !prefs.getBoolean("pref_key_daynight_enable", true));
			editor.putString("pref_theme_sel_2",prefs.getString("pref_theme_sel", "0"));
			 
			// Per-colour defaults: day colours take prefdefs and night colours its negation. Red,
			// for example, defaults to off by day and on by night.
			String prefvals[] = { "red", "yellow", "orange", "violet", "blue", "cyan", "green"};
			boolean prefdefs[] = {false,true,true,false,false,true,true};
			for (int i =0 ; i < prefvals.length; i++) { 
						editor.putBoolean( "pref_key_night_color_"+prefvals[i]+"_2", prefs.getBoolean( "pref_key_night_color_"+prefvals[i], !prefdefs[i]));
						editor.putBoolean( "pref_key_day_color_"+prefvals[i]+"_2", prefs.getBoolean( "pref_key_day_color_"+prefvals[i], prefdefs[i]));
			}
			editor.commit(); 
		} 
		
		
		// Runs for stored versions below 21, which includes the version first-run just wrote if
		// versionCode itself is below 21. It repeats the twin copy so upgraded installs get "_2"
		// keys from their current legacy values, then stores the current version.
		if (prefs.getInt("pref_version", -1) < 21) {
			Editor editor = prefs.edit(); 
			editor.putInt("key_preference_depth_brightness_2",prefs.getInt("key_preference_depth_brightness", 75));
			editor.putInt("key_preference_day_depth_brightness_2",prefs.getInt("key_preference_day_depth_brightness", 80));
			editor.putInt("key_preference_night_depth_brightness_2",prefs.getInt("key_preference_night_depth_brightness", 55));
			editor.putBoolean("pref_key_daynight_enable_2", !prefs.getBoolean("pref_key_daynight_enable", true));
			editor.putString("pref_theme_sel_2",prefs.getString("pref_theme_sel", "0"));
			 
			String prefvals[] = { "red", "yellow", "orange", "violet", "blue", "cyan", "green"};
			boolean prefdefs[] = {false,true,true,false,false,true,true};
			for (int i =0 ; i < prefvals.length; i++) { 
						editor.putBoolean( "pref_key_night_color_"+prefvals[i]+"_2", prefs.getBoolean( "pref_key_night_color_"+prefvals[i], !prefdefs[i]));
						editor.putBoolean( "pref_key_day_color_"+prefvals[i]+"_2", prefs.getBoolean( "pref_key_day_color_"+prefvals[i], prefdefs[i]));
			}
			editor.putInt("pref_version",versionCode);
			editor.commit(); 
		}
		
		
			
		// The license checker is built only while the licensed flag is unset. Once markLicensed
		// has stored true, neither handler nor licenseChecker is created.
		krotateEnabled = prefs.getBoolean("pref_key_color_krotate", false);
		if (!krotateEnabled) {
			handler = new Handler();
			
			
			// The device identifier for the AES wrapper is ANDROID_ID followed by the first ten
			// characters of two literals.
			String android_id = Secure.getString(getContentResolver(),
                    Secure.ANDROID_ID); 
			android_id+="nFtGhXzZyZIqETmm+j/jCmCdpBxmL0dh1COeubKB4HQRP/XSqIBb5Tho1g8Ne".substring(0, 10) ;
			
			android_id+= "5SGyDU6IYr/uPO8FliJY400ej0J6S2WA3H8u3j0dkygIp5d7fF10BkeIHi8di7SAGapCA0V".substring(0, 10) ;
			
			// allow stores the licensed flag and shows a confirmation toast. dontAllow hands false
			// to setLicensed. applicationError writes a reason for the error code into the license
			// status summary.
			licenseListener = new LicenseCheckerCallback() {
		    	public void allow(int reason) {
		    		markLicensed();
		            Toast t = Toast.makeText(Settings.this, getString(R.string.settings_checklicense_vercode) + " "+ getString(R.string.action_ok), Toast.LENGTH_LONG);
		            t.setGravity(Gravity.CENTER, 0, 0);
		            t.show();
		    	}

		    	public void dontAllow(int reason) {
		    		setLicensed(Settings.this, false);
		    		}

		    	public void applicationError(final int errorCode) {
		            switch (errorCode) {

		                case ERROR_INVALID_PACKAGE_NAME:
		                    findPreference("pref_key_license_status").setSummary(getString(R.string.settings_summary_licensecheck)+". "+getString(R.string.settings_summary_invalidpackagename));
		                    break;

		                case ERROR_NON_MATCHING_UID:
		                    findPreference("pref_key_license_status").setSummary(getString(R.string.settings_summary_licensecheck)+". "+getString(R.string.settings_summary_nomatchingid));
		                    break;

		                case ERROR_NOT_MARKET_MANAGED:
		                    findPreference("pref_key_license_status").setSummary(getString(R.string.settings_summary_licensecheck)+". "+getString(R.string.settings_summary_notmarketmanaged));
		                    break;

		                default:
		                    findPreference("pref_key_license_status").setSummary(getString(R.string.settings_summary_licensecheck)+". "+getString(R.string.settings_summary_unknownproblem));
		                    break;
		            }

		        }
		    };
		    
		    
	        // ServerManagedPolicy keeps its state through the AES wrapper, keyed by keyBytes, the
	        // package name and the device identifier. The last argument is assembled by
	        // concatenating suffixes of several literals.
	        licenseChecker =  new LicenseChecker(Settings.this,  
	        new ServerManagedPolicy(this,
	        new AESObfuscator(keyBytes, getPackageName(),
	        android_id)), // Your public licensing key.
	        "VYM5AMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsFAY".substring(5)
	        + "dh1COeuI1N2vxJIVRpG9xLQVYM5A8DrnvcZxhuGkyNb2kkshnFtGhXz9smLVB".substring(7)
	        + "nFtGhXzZyZIqETmm+j/jCmCdpBxmL0dh1COeubKB4HQRP/XSqIBb5Tho1g8Ne".substring(7)
	        + "FLaOO0suatzPThltCCdlDHHxfa0XMHqEKIg5t0EkOl6JnH0VETCMslLabn/f".substring(6)
	        + "UNj7ay06PgiW6tbp+2hymP2BUmRnJqRHg6iuMqFW9UNj7ay06P86X+vI+rqTQDV".substring(9)
	        + "5SGyDU6IYr/uPO8FliJY400ej0J6S2WA3H8u3j0dkygIp5d7fF10BkeIHi8di7SAGapCA0V".substring(1)
	        + "dRWYx+r0+PlhKfpSCXzWtfe0e5iQ9lOMTF9JGYDXZfFLaOO0gJxcvewIDAQAB".substring(3))  ;
			// Starts the asynchronous check at once; the callback methods above run when the
			// result arrives.
			initLicenseChecker();
		}
		
		
		
		
		// Builds one row for each slot from 0 to pref_countdown_number - 1 and skips slots flagged
		// _isdeleted. Each row's key is pref_key_countdown_<i>, which onPreferenceTreeClick parses
		// back into the slot index. The value stored under that key is the row title, and the
		// summary shows whether _active is set.
		int number = prefs.getInt("pref_countdown_number",1);
		Preference pref;	
		PreferenceCategory pc = (PreferenceCategory)findPreference("pref_cat_countdowns");
		String countdownMsg; 
		for (int i =0; i < number; i++) {
			
			if (prefs.getBoolean("pref_key_countdown_"+i+"_isdeleted", false)) continue;
			pref = new Preference(this); 
			pref.setKey("pref_key_countdown_"+i);
			String title = getString(R.string.settings_countdown_countdwon)+" "+i ;
			if (i==0) title="Christmas";
			pref.setTitle(prefs.getString("pref_key_countdown_"+i, title));
			
			countdownMsg =getString(R.string.settings_countdown_active)+". ";
			if (!prefs.getBoolean("pref_key_countdown_"+i+"_active", true)) countdownMsg = getString(R.string.settings_countdown_noactive)+". ";
			
			pref.setSummary(countdownMsg+getString(R.string.settings_countdown_defaultmsg));
			
			pref.setPersistent(true);
			pref.setWidgetLayoutResource(R.layout.pref_action);
			pc.addPreference(pref);
		}

		
		// pref_screen_ad is enabled only when day/night mode is off, and the day and night colour
		// screens only when it is on. onPreferenceTreeClick applies the same rule again when the
		// toggle is clicked.
		boolean daynightEnable = prefs.getBoolean("pref_key_daynight_enable", true);
		Preference screenPref = findPreference("pref_screen_ad");
		 screenPref.setEnabled(!daynightEnable);
		 screenPref = findPreference("pref_screen_daycolors");
		 screenPref.setEnabled(daynightEnable);
		  screenPref = findPreference("pref_screen_nightcolors");
		 screenPref.setEnabled(daynightEnable);

		
		// Extras let a caller jump straight into the screen. The location flag starts
		// LocationActivity, and the other flags simulate a tap on a fixed position in the root
		// list. Each flag sets startPending, so onResume later posts a tap at position 6.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getBoolean("startLocation")) {
				startActivity(new Intent(this, LocationActivity.class));
				startPending = true; 
			}
			
			if (extras.getBoolean("startColors")) {
				getPreferenceScreen().onItemClick(null, null, 11, 0);
				startPending = true; 
			}
			
			if (extras.getBoolean("startCoutdowns")) {
				getPreferenceScreen().onItemClick(null, null, 12, 0);
				startPending = true;
			}
			
			
			if (extras.getBoolean("startAdvanced")) {
				getPreferenceScreen().onItemClick(null, null, 14, 0);
				startPending = true;
			}
			
			
		} 
	}


	/**
	 * Checks a code entered by hand. The expected value is the MD5 hex of a ten-character prefix,
	 * ANDROID_ID and two more ten-character prefixes, and it must equal code exactly. On a match,
	 * the licensed flag is stored and the status summary and a toast confirm it; otherwise only a
	 * toast reports the code as incorrect.
	 */
	final void checkLicenseCode(String code) {
		String android_id = Secure.getString(getContentResolver(),
                Secure.ANDROID_ID); 
		String actualCode = "FLaOO0suatzPThltCCdlDHHxfa0XMHqEKIg5t0EkOl6JnH0VETCMslLabn/f".substring(0, 10) + android_id
				+ "nFtGhXzZyZIqETmm+j/jCmCdpBxmL0dh1COeubKB4HQRP/XSqIBb5Tho1g8Ne".substring(0, 10)
				+ "5SGyDU6IYr/uPO8FliJY400ej0J6S2WA3H8u3j0dkygIp5d7fF10BkeIHi8di7SAGapCA0V".substring(0, 10);
		String view = md5(actualCode);
		
		if (view.equals(code)){
			
			markLicensed();
			findPreference("pref_key_license_status").setSummary(getString(R.string.action_ok)+".");
			final String msg = getString(R.string.settings_checklicense_vercode) + " "+ getString(R.string.action_ok);
			Toast toast = Toast
					.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
		} else {
			final String msg = getString(R.string.settings_checklicense_vercode) + " "+ getString(R.string.settings_checklicense_incorrect);
			Toast toast = Toast
					.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}


	/**
	 * Opens a support mail composer. The body carries ANDROID_ID only when more than 25 minutes
	 * (1500 s) have passed since pref_key_init_time and the licensed flag is still unset. When the
	 * init time is missing, the default is now, so diff is 0 and the body stays blank.
	 */
	final void sendSupportEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
				"help@studio.example"
				});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" " + getString(R.string.instr_menu_support).toLowerCase());
		
		String android_id = Secure.getString(getContentResolver(),
                Secure.ANDROID_ID); 
		long initTime = prefs.getLong("pref_key_init_time", System.currentTimeMillis() / 1000);
		final long currentTime = System.currentTimeMillis() / 1000;
	    final long diff = currentTime - initTime;
		String msg;
		if (diff > 25 * 60 && !prefs.getBoolean("pref_key_color_krotate", false)) msg = getString(R.string.settings_support_dontdelete) + " ["+android_id+"]\n\n ";
		else msg = " ";
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		

        try {
        	   PackageManager pm = getPackageManager();
        	      List<ResolveInfo> emailApps = pm.queryIntentActivities(emailIntent, 0);

        	      // Of the activities that accept the intent, the last one whose package ends in
        	      // ".gm" or whose class name contains the given text is kept, and the intent is
        	      // pinned to its package. When none matches, every handler is offered.
        	      ResolveInfo best = null;
        	      for (ResolveInfo info : emailApps)
        	         if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
        	      if (best != null){
        	         emailIntent.setPackage(best.activityInfo.packageName);
        	      }
 				startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_support_choosermsg)));

        } catch (Exception e) {
        	// If the query or the start fails, the same mail is rebuilt without a package
        	// restriction and shown through a plain chooser. A second failure is ignored.
        	try {
                Intent supportIntent = new Intent(Intent.ACTION_SEND);
                supportIntent.setType("text/plain");
                supportIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
        				"help@studio.example"
        				});
                supportIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" " + getString(R.string.instr_menu_support).toLowerCase());
                supportIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                String title = getString(R.string.settings_support_choosermsg);
                Intent chooser = Intent.createChooser(supportIntent, title);
                startActivity(chooser);
        	} catch (Exception e1) {}
        }
	}
	
	private void openMain() {
    	Intent intentInstructions = new Intent(this, MainActivity.class);
		startActivity(intentInstructions);
	}
	
	/**
	 * Sends the store link straight to the app matched by isAppInstalled. When no matching share
	 * target exists, it uses shareApp instead.
	 */
	private void shareViaWhatsapp(){
			if (!isAppInstalled("whatsapp")) {
				shareApp();
				return;
			}

	        try
	        {
	            // If the package is missing, starting the activity fails
	            // and the catch block falls back to the generic chooser
	            
	        	Intent waIntent = new Intent(Intent.ACTION_SEND);
	            waIntent.setType("text/plain"); 
	                   
	            String text = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle";
	           
	           
	            waIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	            waIntent.putExtra(Intent.EXTRA_TEXT, text);

	            waIntent.setPackage("com.whatsapp");

	            startActivity(waIntent);

	        }
	        catch ( Exception e)  {
	        	shareApp();
	        }
	}

    
    /**
     * Generic share chooser carrying the store link; any failure is ignored.
     */
    private void shareApp() {
        try {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.msg_share_choose)));
        } catch (Exception e) {}
    }
    
    
    
            
	/**
	 * Asks for a license code in the pref_license layout; the positive button passes the cleaned
	 * text to checkLicenseCode.
	 */
	void showLicenseDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.settings_checklicense_licenseverification)).setCancelable(true); 
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			licenseView= inflater.inflate(R.layout.pref_license, (ViewGroup)this.findViewById(R.id.layout_root));
						
			builder.setPositiveButton(getString(R.string.settings_countdown_active),
					new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
		         
						EditText tV = (EditText) licenseView.findViewById(R.id.license);
						// Surrounding spaces and dashes are stripped, then the text is
						// upper-cased, so " ab-12 " becomes "AB12". An empty entry becomes "0".
						String code = tV.getText().toString().trim().replace("-", "");
						if (code == null || code.length() == 0) code = "0";
						 code = code.toUpperCase();		
						 checkLicenseCode(code);
			
					dialog.cancel();
				}
			}).setNegativeButton(getString(R.string.action_cancel),
					new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
		
					dialog.cancel();
				}
			});
			
			builder.setView(licenseView);
			AlertDialog alert = builder.create();
			alert.show(); 
 
	}
	
	/**
	 * Needs both licenseChecker and licenseListener, which are set only on onCreate's unlicensed
	 * path.
	 */
	private void initLicenseChecker() {
		licenseChecker.checkAccess(licenseListener);
	}
	
	/**
	 * Stores the licensed flag once more than 1500 seconds have passed since pref_key_init_time,
	 * and does nothing when that key is absent (-1). Example: with init 1000 and now 2600, diff is
	 * 1600, which passes.
	 */
	final void checkLicenseExpiry() {
							long initTime = prefs.getLong("pref_key_init_time", -1);
							if (initTime != -1) {
								final long currentTime = System.currentTimeMillis() / 1000;
							    final long diff = currentTime - initTime;
							    if (diff > 25 * 60) markLicensed();
							}
							}
	
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	// LicenseChecker.onDestroy releases the checker's connection to the licensing service.
    	if(licenseChecker != null)licenseChecker.onDestroy();
		
		super.onDestroy();
	} 
	 
	@Override
	protected void onPause() { 
		super.onPause();
		// Paired with the registration at the end of onResume, so changes made while paused are
		// not mirrored.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		// Uses the current count as the new slot index, writes its title and name, raises
		// pref_countdown_number by one and opens the slot's dialog. Example: with count 2, the new
		// row is pref_key_countdown_2 and the count becomes 3.
		if (preference.getKey().equalsIgnoreCase("pref_key_add_countdown")) {
			
			int number = prefs.getInt("pref_countdown_number",1);
			Preference pref;	
			PreferenceCategory pc = (PreferenceCategory)findPreference("pref_cat_countdowns");
			 
				pref = new Preference(this); 
				pref.setKey("pref_key_countdown_"+number); 
				pref.setTitle(prefs.getString("pref_key_countdown_"+number, getString(R.string.settings_countdown_countdwon)+" "+number));
				
				String countdownMsg =getString(R.string.settings_countdown_noactive)+". ";
				if (prefs.getBoolean("pref_key_countdown_"+number+"_active", true)) countdownMsg = getString(R.string.settings_countdown_active)+". ";
				
				pref.setSummary(countdownMsg+getString(R.string.settings_countdown_defaultmsg));
				
				pref.setPersistent(true);
			
				pref.setWidgetLayoutResource(R.layout.pref_action);
				pc.addPreference(pref);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pref_key_countdown_"+number, getString(R.string.settings_countdown_countdwon)+" "+number); 
				editor.putString("pref_key_countdown_"+number+"_name", getString(R.string.settings_countdown_countdwon)+" "+number); 
				number++;
				editor.putInt("pref_countdown_number", number);  
				// Detached around commit for the same reason as in the delete handler.
				prefs.unregisterOnSharedPreferenceChangeListener(this); 
				editor.commit();   
				prefs.registerOnSharedPreferenceChangeListener(this);  
				showCountdownDialog(number-1);  
		}
		
		
		// The manual-code dialog opens only under the same condition that makes onResume show the
		// license problem summary.
		if (preference.getKey().equalsIgnoreCase("pref_key_license_status")) {	
			long initTime = prefs.getLong("pref_key_init_time", System.currentTimeMillis() / 1000);
			final long currentTime = System.currentTimeMillis() / 1000;
		    final long diff = currentTime - initTime;
		    if (diff > 25*60 && !prefs.getBoolean("pref_key_color_krotate", false))	showLicenseDialog();
		}
		
		
		// Any other clicked key containing the countdown prefix is parsed as a slot number, so
		// pref_key_countdown_4 opens slot 4. The add row's key does not contain this prefix, so
		// the two branches never both run.
		if (preference.getKey().indexOf("pref_key_countdown_") != -1) {	
			String countdownNumberS = preference.getKey().substring("pref_key_countdown_".length());
			showCountdownDialog(Integer.valueOf(countdownNumberS));
		}

		if (preference.getKey().equalsIgnoreCase("visitus")) {
			Uri uri = Uri.parse("http://studio.example");
			Intent intent =
			new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		
		if (preference.getKey().equalsIgnoreCase("pref_key_morelws")) { 
			openDeveloperPage();
		} 
		
		// Both location rows start LocationActivity.
		if (preference.getKey().equalsIgnoreCase("launchlocation") || 
				preference.getKey().equalsIgnoreCase("launchlocation_2")) {
			startActivity(new Intent(this, LocationActivity.class)); 
			locationLaunched = true;
		} 
		

		// A CheckBoxPreference stores its new value before this callback runs, so reading prefs
		// here gives the state after the click.
		if (preference.getKey().equalsIgnoreCase("pref_key_daynight_enable")) {	
			boolean daynightEnable = prefs.getBoolean("pref_key_daynight_enable", true);
			Preference screenPref = findPreference("pref_screen_ad");
			 screenPref.setEnabled(!daynightEnable);
			 screenPref = findPreference("pref_screen_daycolors");
			 screenPref.setEnabled(daynightEnable);
			  screenPref = findPreference("pref_screen_nightcolors");
			 screenPref.setEnabled(daynightEnable);
		}
		
		// The "_2" toggle stores the inverse value, so the rule is reversed: pref_screen_ad
		// follows the value and the colour screens follow its negation.
		if (preference.getKey().equalsIgnoreCase("pref_key_daynight_enable_2")) {	
			boolean daynightEnable = prefs.getBoolean("pref_key_daynight_enable_2", false);
			Preference screenPref = findPreference("pref_screen_ad");
			 screenPref.setEnabled(daynightEnable);
			 screenPref = findPreference("pref_screen_daycolors");
			 screenPref.setEnabled(!daynightEnable);
			  screenPref = findPreference("pref_screen_nightcolors");
			 screenPref.setEnabled(!daynightEnable);
		}
		
		if (preference.getKey().equalsIgnoreCase("key_support")) {
			sendSupportEmail();
		}
		 
		if (preference.getKey().equalsIgnoreCase("key_instructions")) {
			openMain();
		}
		
	
		if (preference.getKey().equalsIgnoreCase("key_share")) {
			shareViaWhatsapp();
		}	
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	} 
	
	@Override
	protected void onResume() { 
		super.onResume();

		
		// On resumes where resumeCount is 2, 7, 12 and so on, OneActivity starts if
		// pref_previewislaunched is true and nosomore is false.
		if (resumeCount%5 == 2 && prefs.getBoolean("pref_previewislaunched", false) && prefs.getBoolean("nosomore", false) == false)
			startActivity(new Intent(this, OneActivity.class));
		resumeCount++;
		
		
		Preference pref = findPreference("pref_key_weather_status");
		final String nw ="\n";
		String prefSummary = ""; 
		boolean validCoords = !prefs.getString("key_latitude", "").equals("");
		// State 3 without a stored latitude shows the location error, and state 4 shows the
		// service error. Any other state builds a provider line, with the label chosen by whether
		// savedMode is 0, followed by a status line.
		if (WeatherScene.state == 3 && !validCoords) {
			prefSummary = getString(R.string.settings_summary_errorlocation);
		} else if (WeatherScene.state == 4)  {
			prefSummary = getString(R.string.settings_summary_errorservice); 
		} else {	 
			String providerPrefix; 
			
			if (WeatherScene.savedMode == 0) {
				providerPrefix = getString(R.string.settings_summary_errorprovider) +": openweathermap.org, "; 
			} else { 
				providerPrefix = getString(R.string.settings_summary_errorprovider) +": World Weather Online, "; 
			}

			// State 0 shows that data is being fetched and state 1 a successful status; any other
			// value shows an error. The last two cases also add the next sync time.
			if (WeatherScene.state == 0)  {
				prefSummary = providerPrefix +nw
				+ getString(R.string.settings_summary_currentstatus) +" "
				+ getString(R.string.settings_summary_statusgettingdata)+ nw ;
			} else if (WeatherScene.state == 1) {
				prefSummary = providerPrefix +nw +  getString(R.string.settings_summary_currentstatus) + ": "
						+ getString(R.string.action_ok) + ", ";
				java.text.SimpleDateFormat fmt3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A next-fetch time that formats into the epoch year counts as not scheduled, so
				// the waiting text replaces the time.
				if (fmt3.format(WeatherScene.nextFetchTime).substring(0,4).equals("1970")) {
					prefSummary +=  nw+ 
							getString(R.string.settings_summary_nextsync) +" "
							+ getString(R.string.settings_summary_waitinglw) +nw ;
				} else prefSummary +=  nw+ 
						getString(R.string.settings_summary_nextsync) +" "
						+fmt3.format(WeatherScene.nextFetchTime)+nw ;
			} else {
				prefSummary = providerPrefix +nw + getString(R.string.settings_summary_currentstatus) +" "
				+ getString(R.string.settings_summary_error) +", ";
				java.text.SimpleDateFormat fmt3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (fmt3.format(WeatherScene.nextFetchTime).substring(0,4).equals("1970")) {
					prefSummary += nw+ 
							getString(R.string.settings_summary_nextsync) +" "
							+ getString(R.string.settings_summary_waitinglw) +nw ;
				} else 
					prefSummary += nw+ 
							getString(R.string.settings_summary_nextsync) +" "+fmt3.format(WeatherScene.nextFetchTime)+nw ;
			}
			
			// With statusCode -1, the sync and condition lines are left out. Code 0 with an empty
			// statusDetail shows current conditions. Otherwise statusCode is shown as a day
			// offset, so 2 gives "+2d", and statusDetail and statusUnit are shown as the minimum
			// and maximum temperatures.
			if (WeatherScene.statusCode != -1) {
				java.text.SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				prefSummary += getString(R.string.settings_summary_datasync) +" " + fmt.format (WeatherScene.lastLoadTime)+", ";
				

				if (WeatherScene.statusCode == 0 && WeatherScene.statusDetail!= null &&
						WeatherScene.statusDetail.equals("")) {
						prefSummary += nw+
								getString(R.string.settings_summary_currentcondition) + WeatherScene.status+", ";
						prefSummary += nw+ 
						getString(R.string.settings_summary_temp) +" "+ WeatherScene.statusUnit;
				} else {
					prefSummary += nw+
					getString(R.string.settings_summary_forecastcondition) + " " + WeatherScene.status+", ";
					prefSummary += "+" + WeatherScene.statusCode + "d, ";
					prefSummary += nw+ 
					getString(R.string.settings_summary_min) +" " + 
					getString(R.string.settings_summary_temp) +
					" " + WeatherScene.statusDetail + ", " + nw +
					getString(R.string.settings_summary_max) +" "+ 
					getString(R.string.settings_summary_temp) +" "+ WeatherScene.statusUnit;
				}
			}
			

	        try {
		        // Sunrise and sunset come from WeatherScene.label and extraText and are added only
		        // when label is non-empty. Any exception here is ignored, so the summary is still
		        // set.
		        if (WeatherScene.label != null && WeatherScene.label.length()> 0) {
		        	 prefSummary += nw+getString(R.string.keyword_sunrise)+": "+WeatherScene.label;  
		        	 prefSummary += " ,"+getString(R.string.keyword_sunset)+": "+WeatherScene.extraText;  
		        }
	        } catch (Exception e) {}

        }
		pref.setSummary(prefSummary);

		// The location row shows the tap hint. When key_coordinates_is_set is true, it adds either
		// the stored address or the raw latitude and longitude strings.
		Preference locationPref = findPreference("launchlocation_2");
		String summaryText = getString(R.string.settings_summary_taptochange);
		String latitude = prefs.getString("key_latitude", "");
		String longitude = prefs.getString("key_longitude", "");
		boolean isSet = prefs.getBoolean("key_coordinates_is_set", false);
		String address = prefs.getString("key_coordinates_address", "");

		// Set a location summary text
		if (isSet) {
			if (!address.equals("")) summaryText += nw+ " " +getString(R.string.settings_summary_mycurrentlocation) + address;
			else {
				summaryText += nw+ " " +"Lat:" + latitude;
				summaryText += nw+ " " +"Lon:" + longitude;
			}
		}
		// Set summary text
		locationPref.setSummary(summaryText);
		


		 // The license status defaults to OK. It changes to the problem text only when more than
		 // 1500 seconds have passed since pref_key_init_time without the licensed flag; a missing
		 // init time counts as now, giving diff 0.
		 Preference p = (Preference) findPreference("pref_key_license_status");
		 p.setSummary(getString(R.string.action_ok));
			long initTime = prefs.getLong("pref_key_init_time", System.currentTimeMillis() / 1000);
			final long currentTime = System.currentTimeMillis() / 1000;
		    final long diff = currentTime - initTime;
		    if (diff > 25*60 && !prefs.getBoolean("pref_key_color_krotate", false))	
		    	p.setSummary(getString(R.string.settings_summary_licenseproblem));

			

		// Registered here and removed in onPause, so the mirroring in onSharedPreferenceChanged is
		// active only while the screen is in the foreground.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// After a jump requested by the intent extras, a tap on root row 6 is posted 100 ms later.
		// The flag is cleared first, so this happens once per request.
		if (startPending) {
			startPending = false;
			Handler handler2 = new Handler();
     		handler2.postDelayed(new Runnable() { 
	            @Override 
	            public void run() { 
	            	getPreferenceScreen().onItemClick(null, null, 6, 0);
	            } 
	        }, 100); 
		} 
	}
 
	/**
	 * Opens a publisher search in the store app. If no activity handles that scheme, startActivity
	 * throws and the web developer page opens instead, with the spaces in the name replaced by +.
	 */
	void openDeveloperPage() {
		try {
	    Uri uri = Uri.parse("market://search?q=pub:" + "Example Studio");
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
	} catch (Exception e) {
	    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id="+ "Example Studio".replace(" ", "+"));
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	}

	/**
	 * Checks whether any activity accepting a plain-text share has a class name containing the
	 * given text; the match is on activityInfo.name, not the package. It returns false if the
	 * query throws.
	 */
	boolean isAppInstalled(String packageName) {

		try { 
			PackageManager pm = getPackageManager();
			boolean appInstalled = false;
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Weather clock app!");
			intent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle");

			// activities that can handle the share intent
			List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);


			for (ResolveInfo info : activityList)
			{
			if(info.activityInfo.name.contains(packageName)) 
				{
					appInstalled = true;
					break;
				}
			}
			return appInstalled;
		
		}catch (Exception e) {}
		return false;

}


	 
	/**
	 * Keeps each legacy key equal to its "_2" twin. The twin is found by cutting the key at its
	 * first "_2", or by appending "_2" when there is none, so pref_key_day_color_red maps to
	 * pref_key_day_color_red_2 and back. The listener is detached while the twin is committed so
	 * the write cannot re-enter here, and then the twin's widget is updated.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Changing pref_true_color only shows an informational dialog.
		if (key.equalsIgnoreCase("pref_true_color")) {
			showTrueColorDialog(this);
		}
		
		
		// indexOf(...) == 0 is a prefix test, so the legacy key and the twin of a family both land
		// in the same branch.
		if (key.indexOf("pref_key_day_color") == 0) { 
	
			int suffixIndex = key.indexOf("_2");
			
			String key2 = key+"_2";
			if (suffixIndex!=-1) {
				key2 = key.substring(0, suffixIndex);
			}
			
			
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			 
			Editor editor = prefs.edit();
			boolean newC = prefs.getBoolean(key, false);
			
			editor.putBoolean( (key2) , newC);
			editor.commit();
			prefs.registerOnSharedPreferenceChangeListener(this);
 			((CheckBoxPreference) findPreference(key2)).setChecked(newC);
		}
		
		
		if (key.indexOf("pref_key_night_color") == 0) { 
			
			int suffixIndex = key.indexOf("_2");
			
			String key2 = key+"_2";
			if (suffixIndex!=-1) {
				key2 = key.substring(0, suffixIndex);
			}
			
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			 
			Editor editor = prefs.edit();
			boolean newC = prefs.getBoolean(key, false); 
			editor.putBoolean( (key2) ,(newC));
			editor.commit();
			prefs.registerOnSharedPreferenceChangeListener(this); 
 			((CheckBoxPreference) findPreference(key2)).setChecked((newC));
		}
		
		// Day/night enable is mirrored inverted: a legacy true stores a twin false, matching the
		// seeding in onCreate.
		if (key.indexOf("pref_key_daynight_enable") == 0) { 
			
			int suffixIndex = key.indexOf("_2");
			
			String key2 = key+"_2";
			if (suffixIndex!=-1) {
				key2 = key.substring(0, suffixIndex);
			}
			
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			 
			Editor editor = prefs.edit();
			boolean newC = prefs.getBoolean(key, false);
			
			editor.putBoolean( (key2) ,(!newC));
			editor.commit();
			prefs.registerOnSharedPreferenceChangeListener(this); 
 			((CheckBoxPreference) findPreference(key2)).setChecked((!newC));
		}
		
		// Theme selections are strings and are copied unchanged; the ListPreference widget of the
		// twin is then set to the same value.
		if (key.indexOf("pref_theme_sel") == 0) { 
			
			int suffixIndex = key.indexOf("_2");
			
			String key2 = key+"_2";
			if (suffixIndex!=-1) {
				key2 = key.substring(0, suffixIndex);
			}
			
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			 
			Editor editor = prefs.edit();
			String newC = prefs.getString(key, "0");
			
			editor.putString( (key2) ,(newC));
			editor.commit();
			prefs.registerOnSharedPreferenceChangeListener(this); 
 			((ListPreference) findPreference(key2)).setValue((newC));
		}
		
		// The brightness prefixes do not overlap, since neither of the other two brightness
		// prefixes begins key_preference_day_depth_brightness, so each change runs only one
		// branch.
		if (key.indexOf("key_preference_day_depth_brightness") == 0) {
			int suffixIndex = key.indexOf("_2");
			
			String key2 = key+"_2";
			if (suffixIndex!=-1) {
				key2 = key.substring(0, suffixIndex);
			}
			
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			 
			Editor editor = prefs.edit();
			int newC = prefs.getInt(key, 80);
			
			editor.putInt( (key2) ,(newC));
			editor.commit();
			prefs.registerOnSharedPreferenceChangeListener(this); 
 			((PreferenceSeekBar) findPreference(key2)).setValue((newC)); 
		}
		
		
		if (key.indexOf("key_preference_night_depth_brightness") == 0) {
			int suffixIndex = key.indexOf("_2");
			
			String key2 = key+"_2";
			if (suffixIndex!=-1) {
				key2 = key.substring(0, suffixIndex);
			}
			
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			 
			Editor editor = prefs.edit();
			int newC = prefs.getInt(key, 80);
			
			editor.putInt( (key2) ,(newC));
			editor.commit();
			prefs.registerOnSharedPreferenceChangeListener(this); 
 			((PreferenceSeekBar) findPreference(key2)).setValue(prefs.getInt(key, 55)); 
		}
		
		if (key.indexOf("key_preference_depth_brightness") == 0) {
			int suffixIndex = key.indexOf("_2");
			
			String key2 = key+"_2";
			if (suffixIndex!=-1) {
				key2 = key.substring(0, suffixIndex);
			}
			
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			 
			Editor editor = prefs.edit();
			int newC = prefs.getInt(key, 75);
			
			editor.putInt( (key2) ,(newC));
			editor.commit();
			prefs.registerOnSharedPreferenceChangeListener(this); 
 			((PreferenceSeekBar) findPreference(key2)).setValue(prefs.getInt(key, 80)); 
		}
   	}

	/**
	 * Shown on every change of pref_true_color; its only button dismisses it.
	 */
	public void showTrueColorDialog(Context c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.settings_truecolor_title))
		.setMessage(getString(R.string.settings_truecolor_msg)).setCancelable(true)
		.setNegativeButton(getString(R.string.action_ok), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * For true, the flag is stored at once. For false, a LicenseCheckRunnable carrying false is
	 * posted to handler, so it runs on the main thread after the current callback returns.
	 */
	static void setLicensed(Settings settings, boolean licensed) {
		if (licensed) settings.markLicensed();
		else settings.handler.post(new LicenseCheckRunnable(settings, false));
	}

	/**
	 * Commits pref_key_color_krotate as true. Every license test in this class reads that key, so
	 * once it is stored the checker is no longer built and the status row stays OK.
	 */
	public void markLicensed() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pref_key_color_krotate", true);
		
		editor.commit();
	}
	
	/**
	 * Opens the store page of the given app id, in Amazon's store if amazon is set.
	 */
	void openStore(String id, boolean amazon) {
		// The app-scheme address is tried first. If no activity can open it, the web address is
		// used with market2 appended as an extra query parameter.
		String market = amazon ? "amzn://apps/android?p=" : "market://details?id=" ;
		String market2 = amazon ? "&showAll=1" : "&feature=search_result" ;
		try {
		    Uri uri = Uri.parse(market + id);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
		 
		} catch (Exception anfe) {
			market = amazon ? "http://www.amazon.com/gp/mas/dl/android?p=" : "https://market.android.com/details?id=" ;
		    Uri uri = Uri.parse(market + id + market2);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
		}
	}

}
