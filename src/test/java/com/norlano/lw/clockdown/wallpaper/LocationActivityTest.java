/*
 * Drives LocationActivity under Robolectric and checks what each of its three location modes
 * (network, city search, typed coordinates) writes to the shared preferences file. One StubServer
 * is shared by every test in the class, while each test gets a fresh activity. Task background
 * work runs synchronously inside execute(), but onPostExecute still waits on the main looper. So a
 * test must call finishTasks() after a click before its assertions can see stored coordinates,
 * place names or result dialogs.
 */
package com.norlano.lw.clockdown.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.norlano.host.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

/** The location screen, with the place searches and reverse lookups answered by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	/**
	 * Started before the first test and stopped after the last, so anything it records carries
	 * over between tests unless a test clears it first.
	 */
	static StubServer server;
	LocationActivity activity;
	SharedPreferences prefs;

	@BeforeClass public static void startServer() { server = StubServer.start(); }
	@AfterClass public static void stopServer() { server.stop(); }

	@Before public void open() {
		// a task's background work runs inside execute(); its onPostExecute waits on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(LocationActivity.class);
		// Opens the same preferences file the activity writes, so its commits are visible here
		// without going through the activity.
		prefs = activity.getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
	}

	/**
	 * Runs every message queued on the main looper, including the pending onPostExecute of a
	 * lookup; skipping it leaves the stored values and dialogs of that lookup absent.
	 */
	private void finishTasks() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Calls the field's focus listener directly as though focus had left it, which is what makes
	 * the manual inputs validate and store; a field with no listener would throw here.
	 */
	private static void leave(View field) { field.getOnFocusChangeListener().onFocusChange(field, false); }

	private String text(int id) { return activity.getString(id); }

	/**
	 * Registers a network-provider location on the shadow LocationManager; network mode finds
	 * nothing to store until this has been called.
	 */
	private void lastKnownNetworkLocation(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/**
	 * The first click, with no known location, only reports that none is available and stores
	 * nothing. The second click, after a location is set, stores both coordinates, the set flag,
	 * method 0 and the place name the server returns, and hides the progress bar.
	 */
	@Test public void networkModeTakesTheLastKnownNetworkLocation() {
		activity.networkRadio.performClick();
		assertEquals(text(R.string.location_nonetwork), activity.stateValue.getText().toString());
		assertFalse(prefs.contains("key_latitude"));

		lastKnownNetworkLocation(48.8566, 2.3522);
		activity.networkRadio.performClick();
		finishTasks();
		assertEquals("48.8566", prefs.getString("key_latitude", ""));
		assertEquals("2.3522", prefs.getString("key_longitude", ""));
		assertTrue(prefs.getBoolean("key_coordinates_is_set", false));
		assertEquals(0, prefs.getInt("key_coordinates_method", -1));
		assertEquals("Paris", prefs.getString("key_coordinates_address", ""));
		assertEquals(View.GONE, activity.progressBar.getVisibility());

		// Ticking auto-update in network mode stores its flag straight away, with no task
		// involved.
		activity.autoUpdateCheck.performClick();
		assertTrue(prefs.getBoolean("key_coordinates_check_for_updates", false));
	}

	/**
	 * Choosing city mode stores method 1 before any search has run.
	 */
	@Test public void citySearchListsTheMatchesAndAPickStoresIt() {
		activity.cityRadio.performClick();
		assertEquals(1, prefs.getInt("key_coordinates_method", -1));

		activity.cityInput.setText("Madr");
		// The country is chosen by its code's index in countryCodes, so the spinner and code array
		// must stay in the same order.
		activity.countrySpinner.setSelection(Arrays.asList(activity.countryCodes).indexOf("ES"));
		activity.searchButton.performClick();
		finishTasks();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(choices).getItems();
		// Each item shows the place name, a newline and then its coordinates, but only the name
		// part is stored as the address.
		assertTrue(items[0].toString().startsWith("Madrid,Spain \nlat:"));
		shadowOf(choices).clickOnItem(0);
		assertEquals("Madrid,Spain", prefs.getString("key_coordinates_address", ""));
		assertEquals(40.4, Double.parseDouble(prefs.getString("key_latitude", "")), 0.1);
		assertEquals(-3.7, Double.parseDouble(prefs.getString("key_longitude", "")), 0.1);

		// The country stays on ES, so only the query changes, and a query with no match opens a
		// dialog titled with the no-results text.
		activity.cityInput.setText("Qqqq");
		activity.searchButton.performClick();
		finishTasks();
		assertEquals(text(R.string.location_noresults), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/**
	 * Starts from network mode with auto-update on; switching to city mode must untick the box and
	 * store false.
	 */
	@Test public void aPickedCitySwitchesAutoUpdateOffAndOutlastsTheWallpapersFrames() throws Exception {
		lastKnownNetworkLocation(35.6895, 139.69171);
		activity.networkRadio.performClick();
		finishTasks();
		activity.autoUpdateCheck.performClick();
		activity.cityRadio.performClick();
		assertFalse(activity.autoUpdateCheck.isChecked());
		assertFalse(prefs.getBoolean("key_coordinates_check_for_updates", true));

		activity.cityInput.setText("Munich");
		activity.countrySpinner.setSelection(Arrays.asList(activity.countryCodes).indexOf("DE"));
		activity.searchButton.performClick();
		finishTasks();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A fresh WallpaperTest runs its prefs, start and stop helpers after the pick; the picked
		// address and latitude must still be stored afterwards.
		WallpaperTest wallpaper = new WallpaperTest();
		wallpaper.prefs();
		wallpaper.start();
		wallpaper.stop();
		assertEquals("Munich,Germany", prefs.getString("key_coordinates_address", ""));
		assertEquals(48.1, Double.parseDouble(prefs.getString("key_latitude", "")), 0.1);
	}

	@Test public void typedCoordinatesWithADecimalCommaAreStoredAndLookedUp() {
		// Emptied first so the equality check below sees only the requests this test makes.
		server.overTls.clear();
		activity.manualRadio.performClick();
		activity.manualLatInput.setText("40,4165");
		activity.manualLonInput.setText("-3,70256");
		// Leaving the longitude field triggers the store. For example, "40,4165" is stored as
		// "40.4165", with method 2, and the address and city label come from the server's reverse
		// lookup.
		leave(activity.manualLonInput);
		finishTasks();
		assertEquals("40.4165", prefs.getString("key_latitude", ""));
		assertEquals("-3.70256", prefs.getString("key_longitude", ""));
		assertEquals(2, prefs.getInt("key_coordinates_method", -1));
		assertEquals("Madrid", prefs.getString("key_coordinates_address", ""));
		assertEquals("Madrid", activity.cityNameView.getText().toString());
		// the fallback lookup sends the coordinates and key over TLS only
		assertEquals(Arrays.asList("https://api.openweathermap.org/data/2.5/find"), server.overTls);

		activity.findViewById(R.id.buttonMap).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		// The map button opens a geo URI that queries the stored dotted coordinates.
		assertTrue(map.getDataString().startsWith("geo:0,0?q=40.4165,-3.70256"));
	}

	@Test public void anEmptyOrBadLatitudeShowsItsMessageAndStoresNothing() {
		activity.manualRadio.performClick();
		activity.manualLonInput.setText("-3.7");
		// Both an empty latitude and a non-numeric one show the same message and empty the field,
		// so neither value nor the set flag is ever written.
		for (String latitude : new String[] { "", "north" }) {
			activity.manualLatInput.setText(latitude);
			leave(activity.manualLatInput);
			assertEquals(text(R.string.location_needlatin), activity.stateValue.getText().toString());
			assertEquals("", activity.manualLatInput.getText().toString());
		}
		assertFalse(prefs.contains("key_latitude"));
		assertFalse(prefs.contains("key_coordinates_is_set"));
	}
}
