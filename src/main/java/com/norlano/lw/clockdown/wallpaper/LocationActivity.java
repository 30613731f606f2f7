/*
 * Edits the stored location in the shared preferences file and shows what is set. onCreate wires
 * each control to a small listener that calls back into this activity, then restores the saved
 * coordinates, address, state text and method. A radio click goes through checkRadioButton, which
 * stores the method and either re-reads the last network location or switches the update box off;
 * a city search shows its results through showLocationChoices, and a picked row ends in
 * onLocationPicked. Every write is committed at once, and onAddressFound closes each lookup by
 * hiding the progress bar and saving the OK state.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The location screen. The location is set one of three ways, chosen by the radio buttons and
 * stored as key_coordinates_method: 0 the last known network location, 1 a city search, 2 typed
 * coordinates.
 */
public class LocationActivity extends Activity {
	SharedPreferences prefs;
	RadioButton networkRadio, cityRadio, manualRadio;
	EditText cityInput, manualLatInput, manualLonInput;
	Spinner countrySpinner;
	View searchButton, mapsSiteButton;
	TextView latitudeValue, longitudeValue, cityNameView, stateValue;
	ProgressBar progressBar;
	CheckBox autoUpdateCheck;
	/**
	 * Parallel arrays from resources: the spinner position indexes both, so position i pairs a
	 * shown name with its code, and the two arrays need the same length.
	 */
	String[] countryNames, countryCodes;
	/**
	 * The last search's text and country name, kept so the no-results message can quote them.
	 */
	String searchQuery, searchCountry;
	/**
	 * Raw lists from the last search that had results, parallel by index with the dialog rows; a
	 * search with no results leaves them untouched.
	 */
	ArrayList choiceLatitudes, choiceLongitudes, choiceLabels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		setTitle(getString(R.string.location_title));
		// The file name matches the one RememberRateClickListener opens, so both work on one
		// preferences file.
		prefs = getSharedPreferences("com.norlano.lw.clockdown.gle", MODE_PRIVATE);

		networkRadio = (RadioButton) findViewById(R.id.radioNetwork);
		networkRadio.setOnClickListener(new NetworkRadioClickListener(this));
		cityRadio = (RadioButton) findViewById(R.id.radioCity);
		cityRadio.setOnClickListener(new CityRadioClickListener(this));
		manualRadio = (RadioButton) findViewById(R.id.radioManual);
		manualRadio.setOnClickListener(new ManualRadioClickListener(this));

		// City search
		cityInput = (EditText) findViewById(R.id.editTextCity);
		countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
		countryNames = getResources().getStringArray(R.array.country_names);
		countryCodes = getResources().getStringArray(R.array.country_codes);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);
		// Preselect the country of the default locale
		String countryCode = Locale.getDefault().getCountry();
		if (countryCode != null) {
			// The locale's country is matched against the codes ignoring case; with no match the
			// spinner keeps its first entry, position 0.
			for (int i = 0; i < countryCodes.length; i++) {
				if (countryCode.equalsIgnoreCase(countryCodes[i])) {
					countrySpinner.setSelection(i);
					break;
				}
			}
		}
		searchButton = findViewById(R.id.buttonSearch);
		searchButton.setOnClickListener(new LocationActionClickListener(this));

		// Manual coordinates
		manualLatInput = (EditText) findViewById(R.id.editTextLatitude);
		manualLatInput.setOnFocusChangeListener(new LatitudeFocusListener(this));
		manualLonInput = (EditText) findViewById(R.id.editTextLongitude);
		manualLonInput.setOnFocusChangeListener(new LongitudeFocusListener(this));
		mapsSiteButton = findViewById(R.id.buttonMapsSite);
		mapsSiteButton.setOnClickListener(new MapsSiteClickListener(this));

		// What is set now
		latitudeValue = (TextView) findViewById(R.id.textViewLatitude);
		longitudeValue = (TextView) findViewById(R.id.textViewLongitude);
		cityNameView = (TextView) findViewById(R.id.textViewCity);
		stateValue = (TextView) findViewById(R.id.textViewState);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.buttonMap).setOnClickListener(new MapLocationClickListener(this));

		autoUpdateCheck = (CheckBox) findViewById(R.id.checkBoxAutoUpdate);
		// A click listener, not a checked-change one, so the setChecked on the next line and in
		// checkRadioButton call no listener and store nothing.
		autoUpdateCheck.setOnClickListener(new ToggleClickListener(this));
		autoUpdateCheck.setChecked(prefs.getBoolean("key_coordinates_check_for_updates", false));

		if (prefs.getBoolean("key_coordinates_is_set", false)) {
			latitudeValue.setText(prefs.getString("key_latitude", ""));
			longitudeValue.setText(prefs.getString("key_longitude", ""));
			String address = prefs.getString("key_coordinates_address", "");
			// An empty stored address shows the unknown text; saveCoordinates leaves it empty
			// until a place is found.
			cityNameView.setText(address.equals("") ? getString(R.string.location_unknow) : address);
		} else {
			cityNameView.setText(getString(R.string.location_unknow));
		}
		// The state text comes back as last saved, so a lookup cut short still shows its trying
		// text.
		stateValue.setText(prefs.getString("key_coordinates_set_state", ""));
		// Method 0 when none is stored; showMethod only updates the views, so restoring the screen
		// starts no lookup.
		showMethod(prefs.getInt("key_coordinates_method", 0));
	}

	/**
	 * Checks the radio of the method and enables only that method's inputs.
	 */
	private void showMethod(int method) {
		// A value other than 0, 1 or 2 leaves every radio unchecked and every input disabled; the
		// update box is usable only with the network method.
		networkRadio.setChecked(method == 0);
		autoUpdateCheck.setEnabled(method == 0);
		cityRadio.setChecked(method == 1);
		cityInput.setEnabled(method == 1);
		countrySpinner.setEnabled(method == 1);
		searchButton.setEnabled(method == 1);
		manualRadio.setChecked(method == 2);
		manualLatInput.setEnabled(method == 2);
		manualLonInput.setEnabled(method == 2);
		mapsSiteButton.setEnabled(method == 2);
	}

	void checkRadioButton(View v) {
		// Any view that is neither the city nor the manual radio counts as the network method.
		int method = 0;
		if (v == cityRadio) {
			method = 1;
		} else if (v == manualRadio) {
			method = 2;
		}
		showMethod(method);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("key_coordinates_method", method);
		// Committed before the lookup starts, so the chosen method is stored even if detection
		// finds nothing.
		editor.commit();
		if (method == 0) {
			// Clicking the network radio again repeats the read of the last location each time.
			detectLocation();
		} else {
			// The wallpaper refreshes from the network while this box is on, whatever the method,
			// so a chosen city or typed coordinates switch it off
			autoUpdateCheck.setChecked(false);
			// setChecked fires no click listener, so the stored flag is cleared explicitly here.
			saveCheckForUpdates(false);
		}
	}

	/**
	 * Takes the last known network location and looks up its place; no new fix is requested.
	 */
	void detectLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			// On null only the screen shows the no-network text; the stored state and coordinates
			// are left as they were.
			stateValue.setText(getString(R.string.location_nonetwork));
		} else {
			saveCoordinatesState(getString(R.string.location_locationsettrying));
			progressBar.setVisibility(View.VISIBLE);
			// Coordinates are saved before the address lookup, so they are kept whatever the
			// lookup returns; saveCoordinates also clears the old stored address.
			saveCoordinates(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
			cityNameView.setText("");
			// The coordinates travel in the task's fields, which must be set before execute hands
			// the work to the worker thread.
			ReverseGeocodeTask task = new ReverseGeocodeTask(this, this);
			task.latitude = location.getLatitude();
			task.longitude = location.getLongitude();
			task.execute(new Location(""));
		}
	}

	void geocodeCity() {
		int position = countrySpinner.getSelectedItemPosition();
		searchQuery = cityInput.getText().toString();
		// The country's shown name is kept for the no-results message, while its code goes to the
		// task.
		searchCountry = countryNames[position];
		CitySearchTask task = new CitySearchTask(this, this);
		// Must be set before execute, because searchCities reads it on the worker thread.
		task.countryCode = countryCodes[position];
		task.execute(searchQuery);
	}

	void showLocationChoices(ArrayList names, ArrayList labels, ArrayList latitudes, ArrayList longitudes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With results, the lists are kept for onLocationPicked and row 0 is preselected; with
		// none, the message quotes the query and the chosen country.
		if (names.size() > 0) {
			choiceLatitudes = latitudes;
			choiceLongitudes = longitudes;
			choiceLabels = labels;
			// Every name must be a CharSequence, or toArray throws ArrayStoreException.
			CharSequence[] items = (CharSequence[]) names.toArray(new CharSequence[names.size()]);
			builder.setIcon(android.R.drawable.ic_menu_more);
			builder.setTitle(getString(R.string.location_pickcity));
			// Tapping a row reports its index at once through LocationPickListener.
			builder.setSingleChoiceItems(items, 0, new LocationPickListener(this));
		} else {
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.location_noresults));
			builder.setMessage(getString(R.string.location_noresults_for) + " '" + searchQuery + "', " + searchCountry);
		}
		// Cancel has no listener, so it only dismisses the dialog and nothing is stored.
		builder.setCancelable(true).setNegativeButton(getString(R.string.action_cancel), null);
		builder.create().show();
	}

	void onLocationPicked(int which) {
		// String.valueOf turns each stored number into text, e.g. a Double 48.85 gives "48.85".
		saveCoordinates(String.valueOf(choiceLatitudes.get(which)), String.valueOf(choiceLongitudes.get(which)));
		// Must follow saveCoordinates, which clears the stored address; called first, the label
		// would be wiped.
		onAddressFound((String) choiceLabels.get(which));
	}

	/**
	 * Coordinates are stored as strings with a decimal point. The old address no longer fits, so
	 * it is cleared until the new one is found.
	 */
	void saveCoordinates(String lat, String lon) {
		// A comma decimal becomes a point, e.g. "48,85" is stored as "48.85".
		lat = lat.replace(",", ".");
		lon = lon.replace(",", ".");
		latitudeValue.setText(lat);
		longitudeValue.setText(lon);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_latitude", lat);
		editor.putString("key_longitude", lon);
		// This flag is what onCreate checks before showing the stored values.
		editor.putBoolean("key_coordinates_is_set", true);
		editor.putString("key_coordinates_address", "");
		editor.commit();
	}

	void saveCoordinatesState(String text) {
		stateValue.setText(text);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_coordinates_set_state", text);
		editor.commit();
	}

	void onAddressFound(String locality) {
		progressBar.setVisibility(View.GONE);
		// A null locality shows the unknown text and leaves the stored address empty; either way
		// the state ends as OK and the progress bar is hidden.
		if (locality == null) {
			cityNameView.setText(getString(R.string.location_unknow));
		} else {
			cityNameView.setText(locality);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("key_coordinates_address", locality);
			editor.commit();
		}
		saveCoordinatesState(getString(R.string.action_ok));
	}

	void openMapsSite() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/")));
	}

	public void saveCheckForUpdates(boolean activate) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("key_coordinates_check_for_updates", activate);
		editor.commit();
	}
}
