/*
 * Drives the wallpaper's settings screen. onCreate wires each row and toggle to listener objects
 * that receive this activity. onResume writes first-run defaults, copies older keys into "_2"
 * keys, and then shows the stored values in the toggles and the location text. A location comes
 * either from the network provider's last known fix, followed by a background address lookup, or
 * from a city search dialog whose results return through showCityResults and selectCity.
 * Coordinates, address, units, time mode and the update flag are kept both in fields and in one
 * private preference file, and each save is committed at once.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.plus.PlusOneButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Tells which palette the open color dialog edits; showColorDialog sets it just before it
	 * fills the checkboxes.
	 */
	boolean dayMode;
	AlertDialog installDialog;
	PlusOneButton plusOneButton;
	ToggleButton hourModeToggle, tempModeToggle, autoUpdatesToggle;
	int[] colorCheckBoxIds = {R.id.checkBoxRed, R.id.checkBoxYellow, R.id.checkBoxOrange, R.id.checkBoxViolet,
			R.id.checkBoxBlue, R.id.checkBoxCyan, R.id.checkBoxGreen};
	String[] colorNames = {"red", "yellow", "orange", "violet", "blue", "cyan", "green"};
	View colorsView;
	/**
	 * Parallel resource arrays loaded in onCreate: the spinner shows countryNames, and the search
	 * dialog matches the locale's country against countryCodes to find the same index, so both
	 * arrays must line up.
	 */
	String[] countryNames, countryCodes;
	SharedPreferences prefs;
	/**
	 * Coordinates are kept as strings, the same text that is written to preferences and shown in
	 * locationView.
	 */
	String latitude, longitude, statusText, coordinatesAddress;
	EditText cityEditText;
	Spinner citySpinner;
	boolean coordinatesSet, checkForUpdates;
	TextView locationView;
	/**
	 * Raw lists filled by showCityResults and read by index in selectCity; cityNames holds the
	 * addresses list passed there, not the names shown in the picker.
	 */
	ArrayList cityLatitudes, cityLongitudes, cityNames;
	String playStoreUrl = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle";
	/**
	 * Read here only by the no-results message of showCityResults.
	 */
	String searchQuery, searchCountry;
	/**
	 * The last city search dialog shown by detectLocation, kept so a later call does not stack a
	 * second one on top of it.
	 */
	Dialog citySearchDialog;
	
	/**
	 * Builds and shows the city search dialog. The EditText and Spinner go into the cityEditText
	 * and citySpinner fields, where code holding this activity can read the query and the country,
	 * and the dialog is returned so detectLocation can track it.
	 */
	private Dialog showCitySearchDialog(){
		//----- Dialog View
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_manual_location, (ViewGroup) this.findViewById(R.id.layout_root));
		
		builder.setTitle(getString(R.string.search_city_title)).setCancelable(false);

		cityEditText = (EditText) layout.findViewById(R.id.editText1);
		citySpinner = (Spinner) layout.findViewById(R.id.spinner1);
		// The spinner's order follows countryNames, so a selected index also indexes countryCodes.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryNames);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    citySpinner.setAdapter(adapter);
	    
	    // Preselect the country of the default locale
	    String countryCode = Locale.getDefault().getCountry();
		// The comparison ignores case, so "us" matches "US"; if the locale's country is not in
		// countryCodes, the spinner keeps its first entry.
		if (countryCode != null) {
			for (int i = 0; i < countryCodes.length; i++) {
				if (countryCode.equalsIgnoreCase(countryCodes[i])) {
					citySpinner.setSelection(i);
					break;
				}
			}
		}
		
		// Search is the only button, and setCancelable(false) above keeps Back from closing the
		// dialog, so a search is the only way out.
		builder.setNeutralButton(getString(R.string.action_search), new SearchConfirmListener(this)).setView(layout);
		
        final AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Every key this activity reads or writes lives in this one private file.
		prefs = getSharedPreferences("com.norlano.lw.clockdown.gle", MODE_PRIVATE);
		
		// Init
		prefs.getInt("pref_version", -1);

		// Must be found here, before onResume, because detectLocation, saveCoordinates and
		// showAddress all write to it.
		locationView = (TextView) findViewById(R.id.textViewLocation);

		// Location
		findViewById(R.id.linearLayoutActionLocation).setOnClickListener(
				new OpenLocationListener(this));
		
		// Instructions phases
		findViewById(R.id.linearLayoutActionInstructions).setOnClickListener(
				new OpenSettingsTwoListener(this));
		
		// Color
		findViewById(R.id.linearLayoutActionColors).setOnClickListener(
				new OpenColorsListener(this));
		
		// Countdowns
		findViewById(R.id.linearLayoutActionCountdowns).setOnClickListener(
				new OpenCountdownsListener(this));
		

		// Moon
		findViewById(R.id.linearLayoutActionMoon).setOnClickListener(
				new OpenAdvancedListener(this));
		
		// Conditions info
		findViewById(R.id.linearLayoutActionConditions).setOnClickListener(
				new OpenAdvancedConditionsListener(this));
		
		// Data provider
		findViewById(R.id.linearLayoutActionProvider).setOnClickListener(
				new OpenAdvancedProviderListener(this));

		// Set our theme
		findViewById(R.id.linearLayoutSetUs).setOnClickListener(
				new SetWallpaperClickListener(this));

		// Settings
		findViewById(R.id.linearLayoutSettings).setOnClickListener(
				new OpenSettingsListener(this));

		// Write a review
		findViewById(R.id.linearLayoutRate).setOnClickListener(
				new RateClickListener(this));

		// Share
		findViewById(R.id.imageViewShare).setOnClickListener(
				new ShareClickListener(this));
		
		// Whatsapp
		ImageView imageViewWhatsapp = (ImageView) findViewById(R.id.imageViewWhatsapp);
		
		// The icon is hidden when no share target matches; see isAppInstalled for how the match is
		// made.
		if (isAppInstalled("whatsapp")) {
			imageViewWhatsapp.setOnClickListener(
					new WhatsappClickListener(this));
		} else {
			imageViewWhatsapp.setVisibility(View.GONE);
		}

		// Set day and night colors
		findViewById(R.id.linearLayoutDayColors).setOnClickListener(
				new DayColorsClickListener(this));
		findViewById(R.id.linearLayoutNightColors).setOnClickListener(
				new NightColorsClickListener(this));

		// Set hour mode toggle
		hourModeToggle = (ToggleButton) findViewById(R.id.toggleButtonHourMode);
		// These listeners are attached before onResume sets the toggles, so each setChecked there
		// fires its listener whenever the stored value differs from the current state.
		hourModeToggle.setOnCheckedChangeListener(new HourModeCheckedListener(this));
		
		// Set check for updates toggle
		autoUpdatesToggle = (ToggleButton) findViewById(R.id.toggleButtonAutoUpdates);
		autoUpdatesToggle.setOnCheckedChangeListener(new AutoUpdatesCheckedListener(this));

		// Set temp mode toggle
		tempModeToggle = (ToggleButton) findViewById(R.id.toggleButtonTempMode);
		tempModeToggle.setOnCheckedChangeListener(new TempModeCheckedListener(this));

		// Dialog country names
		countryNames = getResources().getStringArray(R.array.country_names);
		countryCodes = getResources().getStringArray(R.array.country_codes);

		// Initialized with the store URL on every onResume.
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);  
	}

	/**
	 * Every dialog id builds the install dialog; the id is not checked, and onResume asks for id
	 * 0.
	 */
	protected Dialog onCreateDialog(int id) {
		return createInstallDialog(id);
	}

	/**
	 * Builds the cancelable first-run dialog from install_view; each of its two buttons gets a
	 * listener that receives this activity.
	 */
	private Dialog createInstallDialog(int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.install_view, (ViewGroup) this.findViewById(R.id.layout_root));
		builder.setTitle(getString(R.string.app_name)).setIcon(R.drawable.icon).setCancelable(true);
		// Set the open button
		Button button = (Button) layout.findViewById(R.id.buttonOpen);
		button.setOnClickListener(new SetWallpaperDialogListener(this));
		// Set the welcome button
		button = (Button) layout.findViewById(R.id.buttonWelcome);
		button.setOnClickListener(new CancelClickListener(this));
		// Kept in a field so code holding this activity can reach the dialog after it shows.
		installDialog = builder.setView(layout).create();
		return installDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_help:
				sendSupportEmail();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Opens a chooser for a plain-text support mail, with the subject from resources and a body of
	 * one newline.
	 */
	private void sendSupportEmail(){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"help@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_support_subject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n");
		try {
			// Prefer the Gmail app when it is available
			List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
			ResolveInfo gmailInfo = null;
			// The loop has no break, so when several activities match, the last one wins; a match
			// is a package ending in ".gm" or an activity name containing "gmail" in any case.
			for (ResolveInfo resolveInfo: resolveInfos){
				if (resolveInfo.activityInfo.packageName.endsWith(".gm") || resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
					gmailInfo = resolveInfo;
				}
			}
			if (gmailInfo != null) {
				// setPackage limits the chooser to that one app; with no match, every sender stays
				// on offer.
				emailIntent.setPackage(gmailInfo.activityInfo.packageName);
			}
			startActivity(Intent.createChooser(emailIntent, getString(R.string.mail_support_chooser)));
		} catch (Exception e) {
			try {
				Intent emailIntent2 = new Intent(Intent.ACTION_SEND);
				emailIntent2.setType("text/plain");
				emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"help@mail.example"});
				emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_support_subject));
				emailIntent2.putExtra(android.content.Intent.EXTRA_TEXT, "\n");
				startActivity(Intent.createChooser(emailIntent2, getString(R.string.mail_support_chooser)));
			} catch (Exception ex) {
			}

		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Entry point for the set-wallpaper listeners; it only delegates to the picker launch.
	 */
	final void setAsWallpaper() {
		// Apply the wallpaper
		launchLiveWallpaperPicker();
	}

	/**
	 * Builds a non-cancelable dialog for the day or night palette. The mode and the inflated view
	 * are stored in fields before the dialog shows, so the save listener, which gets this
	 * activity, finds them describing the open dialog.
	 */
	void showColorDialog(boolean thisDayMode) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Title
		if (thisDayMode) {
			builder.setTitle(getString(R.string.color_dialog_day_title)).setCancelable(false);
		} else {
			builder.setTitle(getString(R.string.color_dialog_night_title)).setCancelable(false);
		}
		colorsView = inflater.inflate(R.layout.colors, (ViewGroup) this.findViewById(R.id.layout_root));
		dayMode = thisDayMode;

		// Check the color boxes from the saved preferences
		String mode = "";
		if (!dayMode) {
			mode = "night";
		} else {
			mode = "day";
		}
		// colorCheckBoxIds and colorNames are parallel arrays. Index i ties a checkbox to a key
		// such as "pref_key_day_color_red_2", the twin that the first run writes with the defaults.
		for (int i = 0; i < colorCheckBoxIds.length; i++) {
			CheckBox checkBox = (CheckBox) colorsView.findViewById(colorCheckBoxIds[i]);
			// Only the "_2" keys are read; when a key is absent, its box starts unchecked.
			if (prefs.getBoolean("pref_key_" +mode + "_color_" + colorNames[i] + "_2", false)){
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}

		builder.setNegativeButton(getString(R.string.action_cancel), new DialogCancelListener(this)).setPositiveButton(getString(R.string.action_ok), new ColorSaveListener(this)).setView(colorsView);

		builder.create().show();
	}
	
	/**
	 * Launch the live wallpaper picker, with our wallpaper preselected where the platform supports it.
	 */
	private void launchLiveWallpaperPicker() {
		try {
			Intent intent = new Intent();
			// API 16 and later accept an extra naming the component, here this package plus
			// ".ClockDownWS", so the picker opens on this wallpaper; older versions get the
			// generic chooser and a toast with the set_lw_msg text.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				ComponentName cn = new ComponentName(getPackageName(), getPackageName() + ".ClockDownWS");
				intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
			} else {
				//-----------Old way
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				Toast.makeText(MainActivity.this, getString(R.string.set_lw_msg),Toast.LENGTH_LONG).show();
			}
			startActivityForResult(intent, 105);
		} catch (Exception e) {
			// No app takes the direct action: the general chooser is offered instead.
			try {
				startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 105);
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Targets the com.whatsapp package directly; if no activity there takes the intent,
	 * startActivity throws and the generic share chooser runs instead.
	 */
	final void shareViaWhatsapp() {
		// Share it
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreUrl);
			shareIntent.setPackage("com.whatsapp");
			startActivity(shareIntent);
		} catch (Exception e) {
			shareApp();
		}

	}
	
	/**
	 * Shares the store URL, with the app name as subject, through a chooser; any failure is
	 * swallowed.
	 */
	final void shareApp() {
		// Share it
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreUrl);
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.msg_share_choose)));
		} catch (Exception e) {

		}

	}

	/**
	 * Uses only the network provider's cached fix and requests no new one, so a device without a
	 * cached fix gets the search dialog instead.
	 */
	public void detectLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			setStatusText(getString(R.string.location_currentlocation) + getString(R.string.location_unknow));
			// A search dialog still open from an earlier resume stays the only one.
			if (citySearchDialog == null || !citySearchDialog.isShowing()) citySearchDialog = showCitySearchDialog();
		} else {
			// The coordinates are saved and shown first; the lookup task gets them through its
			// fields before execute, and the Location passed to execute is a fresh object, not the
			// fix.
			saveCoordinates(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
			// Look up the address in the background
			LocationLookupTask lookupTask = new LocationLookupTask(MainActivity.this, this);
			lookupTask.latitude = location.getLatitude();
			lookupTask.longitude = location.getLongitude();
			lookupTask.execute(new Location(""));
		}
	}

	/**
	 * which is the index picked in the showCityResults dialog and must be below the size of those
	 * lists; for example, 2 saves latitudes[2] and longitudes[2] and shows addresses[2].
	 */
	public void selectCity(int which) {
		saveCoordinates(String.valueOf(cityLatitudes.get(which)),String.valueOf(cityLongitudes.get(which)));
		// The cast assumes the address list holds strings; a null entry takes showAddress's
		// unknown-address branch.
		showAddress((String)cityNames.get(which));
	}

	/**
	 * Updates the fields, the location text and four preference keys together; the set-state key
	 * is always "OK" here, and commit writes before it returns.
	 */
	public void saveCoordinates(String lat, String lon) {
		latitude = lat;
		longitude = lon;
		coordinatesSet = true;
		locationView.setText(getString(R.string.location_currentlocation)
				+ "\n" + "\n" + "Lat.: " + latitude + "\n" + "Lon.:"
				+ longitude);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_latitude", latitude);
		editor.putString("key_longitude", longitude);
		editor.putBoolean("key_coordinates_is_set", coordinatesSet);
		editor.putString("key_coordinates_set_state", "OK");
		editor.commit();
	}

	/**
	 * Show city results
	 * 
	 * @param names
	 * @param addresses
	 * @param latitudes
	 * @param longitudes
	 */
	public void showCityResults(ArrayList names, ArrayList addresses,
								ArrayList latitudes, ArrayList longitudes) {
		//Save city coordinates for later use
		if (names.size() > 0) {
			// The four lists are parallel: entry i of names is shown in the picker, and entry i of
			// the other three is what selectCity uses, so names itself is not kept.
			cityLatitudes = latitudes;
			cityLongitudes = longitudes;
			cityNames = addresses;
			// toArray into a CharSequence[] throws at runtime if any element is not a
			// CharSequence.
			CharSequence[] charSequenceItems = (CharSequence[]) names
					.toArray(new CharSequence[names.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_menu_more);
			builder.setTitle(getString(R.string.search_city_pick));

			// Item 0 starts checked, and a pick goes to a listener that receives this activity.
			builder.setSingleChoiceItems(charSequenceItems, 0, new ItemSelectListener(this));

			builder.setCancelable(true).setNegativeButton(
					getString(R.string.action_cancel), null);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// Show error
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.search_server_no_results));
			builder.setMessage(getString(R.string.search_server_no_results_for)
					+ " '" + searchQuery + "' " + getString(R.string.search_server_in) + " " + searchCountry);
			builder.setCancelable(true).setNegativeButton(
					getString(R.string.action_cancel), null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Stores the 24-hour flag that onResume reads back into the hour toggle.
	 */
	void saveTimeMode24h(boolean mode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pref_time_mode_24h", mode);
		// Commit the preferences
		editor.commit();
	}
	
	/**
	 * Returns true if any activity that takes a plain-text send has a class name containing
	 * lookfor; it matches the activity name, not the package, and any exception gives false.
	 */
	boolean isAppInstalled(String lookfor) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// The extras do not affect queryIntentActivities, which matches here on the action and
			// the type.
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Weather clock app!");
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle");
			boolean installed = false;
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(
					sendIntent, 0);
			for (ResolveInfo ri : list) {
				if (ri.activityInfo.name.contains(lookfor)) {
					installed = true;
					break;
				}
			}
			return installed;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Keeps the last status in a field and shows it in locationView at once.
	 */
	public void setStatusText(String text) {
		statusText = text;
		locationView.setText(text);
	}

	/**
	 * true stores "1" and false stores "0"; onResume pairs "0" with an unchecked toggle and the F
	 * instructions image.
	 */
	void saveTempUnit(boolean mode) {
		String tempValue = "1";
		if (mode) {
			tempValue = "1";
		} else {
			tempValue = "0";
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pref_key_temp_unit", tempValue);
		// Commit the preferences
		editor.commit();
	}

	/**
	 * A null address shows the unknown label with the coordinates and saves nothing, so any
	 * earlier stored address remains; a real address is shown and saved, which lets a later
	 * onResume skip detection.
	 */
	void showAddress(String address) {
		if (address == null) {
			locationView.setText(getString(R.string.location_currentlocation)
					+ " " + getString(R.string.location_unknow) + "\n"
					+ "\n" + "Lat.: " + latitude + "\n" + "Lon.:"
					+ longitude);
		} else {
			locationView.setText(getString(R.string.location_currentlocation)
					+ " " + address + "\n" + "\n" + "Lat.: "
					+ latitude + "\n" + "Lon.:" + longitude);
			// Save address
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("key_coordinates_address", address);
			// Commit the preferences
			editor.commit();
		}
	}

	/**
	 * After this call the field and the key agree; onResume reads the key back into the toggle.
	 */
	public void saveCheckForUpdates(boolean activate) {
		checkForUpdates = activate;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("key_coordinates_check_for_updates", checkForUpdates);
		editor.commit();
	}

	/**
	 * Tries the market: scheme first; if no app handles it, startActivity throws and the store's
	 * web page opens instead, and a failure there is not caught.
	 */
	void openPlayStore(String packageNameToAdd) {
		try {
			Uri uri = Uri.parse("market://details?id=" + packageNameToAdd);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		} catch (Exception e) {
			Uri uri = Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ packageNameToAdd + "&feature=search_result");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		plusOneButton.initialize(playStoreUrl, 0);
		// -1 means no version is stored yet, so this is a first run; the rest of onResume depends
		// on this value, which is read before any defaults are written.
		int versionCode = prefs.getInt("pref_version", -1);
		// The flag is cleared and committed before the dialog shows, so it appears at most once
		// even when onResume runs again.
		if (prefs.getBoolean("launchinstalldialog", true)
				&& versionCode == -1) {
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			editor.putBoolean("launchinstalldialog", false);
			editor.commit();
			showDialog(0);
		}
		int currentVersion = ClockDownWS.getVersionCode(this);

		if (versionCode == -1) {
			// First run: set defaults
			SharedPreferences.Editor editor = prefs.edit();
			// Set temp scale
			String userCountryCode = Locale.getDefault().getCountry();
			// Only country "US" gets "0"; any other country, or none, gets "1". The toggle set
			// here is set again later in onResume from the same key.
			if (userCountryCode != null) {
				if (userCountryCode.equals("US")){
					tempModeToggle.setChecked(false);
					editor.putString("pref_key_temp_unit", "0");
				} else {
					editor.putString("pref_key_temp_unit", "1");
				}
			} else {
				editor.putString("pref_key_temp_unit", "1");
			}

			// Set time mode
			SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeFormat(this);
	        String pattern = sdf.toLocalizedPattern();
			// A pattern without a 24-hour field (H or k) is a 12-hour one. For example, "h:mm a" and
			// "a h:mm" give false (12-hour) and "HH:mm" gives true (24-hour).
			if (pattern.indexOf('H') < 0 && pattern.indexOf('k') < 0){
				editor.putBoolean("pref_time_mode_24h", false);
			} else {
				editor.putBoolean("pref_time_mode_24h", true);
			}
			
			// Weather scale and version
			editor.putInt("key_preference_weather_scale", 125);
			editor.putInt("pref_version", currentVersion);
			editor.putBoolean("pref_key_noreverse_enabled", true);

			// Default countdown
			editor.putString("pref_key_countdown_0", getString(R.string.countdowndialog_defaultcountdownname));
			editor.putString("pref_key_countdown_0_name", getString(R.string.countdowndialog_defaultcountdownname));
			editor.putInt("pref_key_countdown_0_day", 1);
			editor.putInt("pref_key_countdown_0_month", 5);
			
			// Depth brightness
			editor.putInt("key_preference_depth_brightness_2",  prefs.getInt("key_preference_depth_brightness", 75));
			editor.putInt("key_preference_day_depth_brightness_2", prefs.getInt("key_preference_day_depth_brightness", 80));
			editor.putInt("key_preference_night_depth_brightness_2", prefs.getInt("key_preference_night_depth_brightness", 55));
			editor.putBoolean("pref_key_daynight_enable_2",  !prefs.getBoolean("pref_key_daynight_enable", true));
			editor.putString("pref_theme_sel_2", prefs.getString("pref_theme_sel", "0"));
			String[] prefColors = new String[]{ "red", "yellow", "orange", "violet", "blue", "cyan", "green" };
			// The night defaults are the inverse of the day defaults: red is off by day and on at
			// night, while yellow is on by day and off at night.
			boolean[] defaultColorValues = new boolean[]{ false, true, true, false, false, true, true };
			for (int i = 0; i < prefColors.length; i++) {
				editor.putBoolean("pref_key_night_color_" + prefColors[i] + "_2", prefs.getBoolean("pref_key_night_color_" + prefColors[i], !defaultColorValues[i]));
				editor.putBoolean("pref_key_day_color_" + prefColors[i] + "_2", prefs.getBoolean("pref_key_day_color_" + prefColors[i], defaultColorValues[i]));
			}
			
			editor.commit();
			// From here on the rest of onResume treats the preferences as set up; if
			// currentVersion is below 21, the copy block below runs too and writes the same values
			// again.
			versionCode = currentVersion;
		}
		
		// Copy old settings to the "_2" keys for stored versions below 21
		if (versionCode < 21){
			// On an upgrade, for example from stored version 20, the old values are copied and
			// pref_version moves to the current one, so once the current version is 21 or more
			// this block is not entered again.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("key_preference_depth_brightness_2",  prefs.getInt("key_preference_depth_brightness", 75));
			editor.putInt("key_preference_day_depth_brightness_2", prefs.getInt("key_preference_day_depth_brightness", 80));
			editor.putInt("key_preference_night_depth_brightness_2", prefs.getInt("key_preference_night_depth_brightness", 55));
			editor.putBoolean("pref_key_daynight_enable_2",  !prefs.getBoolean("pref_key_daynight_enable", true));
			editor.putString("pref_theme_sel_2", prefs.getString("pref_theme_sel", "0"));
			String[] prefColors = new String[]{ "red", "yellow", "orange", "violet", "blue", "cyan", "green" };
			boolean[] defaultColorValues = new boolean[]{ false, true, true, false, false, true, true };
			for (int i = 0; i < prefColors.length; i++) {
				editor.putBoolean("pref_key_night_color_" + prefColors[i] + "_2", prefs.getBoolean("pref_key_night_color_" + prefColors[i], !defaultColorValues[i]));
				editor.putBoolean("pref_key_day_color_" + prefColors[i] + "_2", prefs.getBoolean("pref_key_day_color_" + prefColors[i], defaultColorValues[i]));
			}
			editor.putInt("pref_version", currentVersion);
			editor.commit();
		}
		
		// Set hour mode toggle
		hourModeToggle.setChecked(prefs.getBoolean("pref_time_mode_24h", true));
				
		// Check for updates
		checkForUpdates = prefs.getBoolean("key_coordinates_check_for_updates", false);
		autoUpdatesToggle.setChecked(checkForUpdates);
		// Set temp mode toggle
		if (prefs.getString("pref_key_temp_unit", "0").equals("0")) {
			tempModeToggle.setChecked(false);
		} else {
			tempModeToggle.setChecked(true);
		}

		coordinatesSet = prefs.getBoolean("key_coordinates_is_set", false);
		coordinatesAddress = prefs.getString("key_coordinates_address", "");
		// The saved address is reused only when coordinates were set and an address was stored;
		// otherwise detection runs on every resume and may open the search dialog, unless one is
		// already showing.
		if (versionCode != -1 && coordinatesSet && !coordinatesAddress.equals("")) {
			latitude = prefs.getString("key_latitude", "");
			longitude = prefs.getString("key_longitude", "");
			showAddress(coordinatesAddress);
		} else {
			detectLocation();
		}
		// Same "0" test as for the toggle above: "0" picks the F image, and any other value the C
		// image.
		if (prefs.getString("pref_key_temp_unit", "0").equals("0")) {
			((ImageView)findViewById(R.id.imageViewInstructions)).setImageResource(R.drawable.instruccionesf);// F
		} else {
			((ImageView)findViewById(R.id.imageViewInstructions)).setImageResource(R.drawable.instrucciones);// C
		}
	}
}
