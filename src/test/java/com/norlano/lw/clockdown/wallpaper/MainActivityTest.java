/*
 * Tests MainActivity's first-run defaults and install dialog, its location detection and city
 * search, its toggles and colour dialogs, and the rows and icons that start other activities. Each
 * test starts its own StubServer and stops it afterwards. start() registers the network provider's
 * last known location before building the activity, because detection reads it during setup. Task
 * background work runs inside execute() while results wait for the main looper, so tests call
 * idle() before checking what a lookup stored. All state is read back from the preferences file
 * the app writes.
 */
package com.norlano.lw.clockdown.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norlano.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One instance per test here, started in setUp and stopped in tearDown, so no recorded state
	 * carries over between tests.
	 */
	StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		// the tasks' background work runs at execute(); their results wait for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Same file name the activity uses, so reads here see the values it committed.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
	}

	/**
	 * The location must be registered before setup(), since the activity reads it while being
	 * created; null means no known location, which makes the activity open the city search dialog.
	 */
	static MainActivity start(Location last) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/**
	 * Drains the main looper so that lookup results posted by onPostExecute have been applied.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(MainActivity a) {
		return a.locationView.getText().toString();
	}

	@Test
	public void firstRunWritesDefaultsAndInstallDialogButtonsWork() {
		MainActivity a = start(null);
		SharedPreferences p = prefs();
		assertEquals(21, p.getInt("pref_version", -1));
		assertFalse(p.getBoolean("launchinstalldialog", true));
		assertEquals("0", p.getString("pref_key_temp_unit", null)); // US locale: Fahrenheit
		assertFalse(p.getBoolean("pref_time_mode_24h", true)); // "h:mm a"
		assertEquals(125, p.getInt("key_preference_weather_scale", 0));
		assertEquals("Countdown", p.getString("pref_key_countdown_0_name", null));
		assertTrue(p.getBoolean("pref_key_day_color_yellow_2", false));
		assertTrue(p.getBoolean("pref_key_night_color_red_2", false));
		assertEquals(R.drawable.instruccionesf, shadowOf(((ImageView) a.findViewById(R.id.imageViewInstructions)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.imageViewWhatsapp).getVisibility());

		// the install dialog: "open" sets the wallpaper and closes it, "welcome" only closes it
		AlertDialog install = a.installDialog;
		assertTrue(install.isShowing());
		install.findViewById(R.id.buttonOpen).performClick();
		assertFalse(install.isShowing());
		assertWallpaperPicker(a);
		// Reopens the same dialog instance, so the welcome button is tested on the object whose
		// open button was already pressed.
		a.showDialog(0);
		assertTrue(install.isShowing());
		install.findViewById(R.id.buttonWelcome).performClick();
		assertFalse(install.isShowing());
		// Welcome only dismisses; nothing is queued as a started activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		// a later run shows no install dialog and writes no defaults again
		p.edit().putString("pref_key_countdown_0_name", "kept").commit();
		// Defaults already exist, so the second activity never creates installDialog and leaves
		// the edited countdown name as it was.
		MainActivity b = start(null);
		assertNull(b.installDialog);
		assertEquals("kept", p.getString("pref_key_countdown_0_name", null));
	}

	/**
	 * The picker start is also queued as a plain started activity; consuming that entry here keeps
	 * a caller's later getNextStartedActivity check from seeing it.
	 */
	static void assertWallpaperPicker(MainActivity a) {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		assertEquals(105, started.requestCode);
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.intent.getAction());
		assertEquals(new ComponentName("com.norlano.lw.clockdown.wallpaper", "com.norlano.lw.clockdown.wallpaper.ClockDownWS"),
				started.intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
	}

	@Test
	public void detectLocationStoresTheLastKnownOneAndShowsItsPlace() {
		MainActivity a = start(at(40.42, -3.70));
		idle();
		SharedPreferences p = prefs();
		assertEquals("40.42", p.getString("key_latitude", null));
		assertEquals("-3.7", p.getString("key_longitude", null));
		assertTrue(p.getBoolean("key_coordinates_is_set", false));
		assertEquals("Madrid", p.getString("key_coordinates_address", null));
		assertTrue(text(a).contains("Madrid"));
		assertNotEquals(a.getString(R.string.search_city_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// next time the stored place is shown and nothing is detected again
		MainActivity b = start(at(0, 0));
		assertEquals("40.42", p.getString("key_latitude", null));
		assertTrue(text(b).contains("Madrid"));
	}

	@Test
	public void withoutALocationTheCitySearchFindsAndStoresThePick() {
		// With no known location, setup itself opens the search dialog, so it is the latest dialog
		// without any click.
		MainActivity a = start(null);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.search_city_title), shadowOf(search).getTitle());
		assertEquals("US", a.countryCodes[a.citySpinner.getSelectedItemPosition()]); // the locale's country
		a.citySpinner.setSelection(Arrays.asList(a.countryCodes).indexOf("ES"));
		a.cityEditText.setText("Barc");
		// The neutral button runs the search; after idle() the pick dialog lists the one match,
		// and picking it stores the server's coordinates and the name with its country.
		search.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.search_city_pick), shadowOf(pick).getTitle());
		assertEquals(1, shadowOf(pick).getItems().length);
		shadowOf(pick).clickOnItem(0);
		idle();
		SharedPreferences p = prefs();
		assertEquals("41.38879", p.getString("key_latitude", null));
		assertEquals("2.15899", p.getString("key_longitude", null));
		assertEquals("Barcelona,Spain", p.getString("key_coordinates_address", null));
		assertTrue(text(a).contains("Barcelona,Spain"));
	}

	@Test
	public void lookupsThatFindNothing() {
		// no place near the coordinates: they are kept, the place is unknown
		MainActivity a = start(at(0, 0));
		idle();
		assertEquals("0.0", prefs().getString("key_latitude", null));
		assertFalse(prefs().contains("key_coordinates_address"));
		assertTrue(text(a).contains(a.getString(R.string.location_unknow)));

		// a search with no match says so, naming the query and the country
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		a.detectLocation();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		a.cityEditText.setText("Zzz");
		search.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.search_server_no_results), shadowOf(none).getTitle());
		// The message names the query and the country's display name from the spinner's default US
		// selection; the stored latitude stays untouched.
		assertTrue(shadowOf(none).getMessage().toString().contains("'Zzz' in United States"));
		assertEquals("0.0", prefs().getString("key_latitude", null));
	}

	@Test
	public void togglesStoreTheirKeys() {
		MainActivity a = start(null);
		a.hourModeToggle.performClick();
		a.tempModeToggle.performClick();
		a.autoUpdatesToggle.performClick();
		assertTrue(prefs().getBoolean("pref_time_mode_24h", false));
		assertEquals("1", prefs().getString("pref_key_temp_unit", null));
		assertTrue(prefs().getBoolean("key_coordinates_check_for_updates", false));
		a.tempModeToggle.performClick();
		assertEquals("0", prefs().getString("pref_key_temp_unit", null));
	}

	@Test
	public void colorDialogsStoreCheckedColorsAndTwins() {
		MainActivity a = start(null);
		a.findViewById(R.id.linearLayoutDayColors).performClick();
		AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.color_dialog_day_title), shadowOf(day).getTitle());
		// a fresh install ticks the day colours the wallpaper draws: yellow, orange, cyan, green
		boolean[] drawn = {false, true, true, false, false, true, true};
		for (int i = 0; i < drawn.length; i++) {
			assertEquals(a.colorNames[i], drawn[i], ((CheckBox) a.colorsView.findViewById(a.colorCheckBoxIds[i])).isChecked());
		}
		((CheckBox) a.colorsView.findViewById(R.id.checkBoxRed)).setChecked(true);
		((CheckBox) a.colorsView.findViewById(R.id.checkBoxGreen)).setChecked(false);
		// The positive button stores each colour under both its key and its "_2" twin, then
		// dismisses the dialog.
		day.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("pref_key_day_color_red", false));
		assertTrue(p.getBoolean("pref_key_day_color_red_2", false));
		assertFalse(p.getBoolean("pref_key_day_color_green", true));
		assertFalse(p.getBoolean("pref_key_day_color_green_2", true));
		assertFalse(day.isShowing());

		// the night dialog shows the night keys, and cancel stores nothing
		a.findViewById(R.id.linearLayoutNightColors).performClick();
		AlertDialog night = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.color_dialog_night_title), shadowOf(night).getTitle());
		// The night dialog reuses the same colorsView, so the box is looked up again after the
		// dialog opens.
		CheckBox red = (CheckBox) a.colorsView.findViewById(R.id.checkBoxRed);
		assertTrue(red.isChecked());
		red.setChecked(false);
		night.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(night.isShowing());
		// Cancel writes nothing, so the night red base key is still absent; only the base key is
		// checked, since the "_2" twins already exist from the defaults.
		assertFalse(p.contains("pref_key_night_color_red"));
	}

	@Test
	public void rowsStartSettingsAndTheWallpaperPicker() {
		MainActivity a = start(null);
		int[] rows = {R.id.linearLayoutActionLocation, R.id.linearLayoutActionInstructions, R.id.linearLayoutActionColors,
				R.id.linearLayoutActionCountdowns, R.id.linearLayoutActionMoon, R.id.linearLayoutActionConditions,
				R.id.linearLayoutActionProvider, R.id.linearLayoutSettings};
		// Each row starts Settings with exactly one true boolean extra, or with no extras at all
		// where the entry is null; the extra names are matched exactly as Settings reads them.
		String[] extras = {"startLocation", null, "startColors", "startCoutdowns", "startAdvanced", "startAdvanced", "startAdvanced", null};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(Settings.class.getName(), started.getComponent().getClassName());
			if (extras[i] == null) {
				assertNull(started.getExtras());
			} else {
				assertEquals(1, started.getExtras().size());
				assertTrue(started.getBooleanExtra(extras[i], false));
			}
		}
		// The set-us row starts the live wallpaper picker for result, checked the same way as the
		// install dialog's open button.
		a.findViewById(R.id.linearLayoutSetUs).performClick();
		assertWallpaperPicker(a);
	}

	@Test
	public void shareWhatsappRateAndHelpStartTheirIntents() {
		// a WhatsApp share target makes its icon visible
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.whatsapp";
		ri.activityInfo.name = "com.whatsapp.ContactPicker";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, ri);
		MainActivity a = start(null);
		String url = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle";

		a.findViewById(R.id.imageViewShare).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose text is the store listing URL.
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals(url, shared.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewWhatsapp).getVisibility());
		a.findViewById(R.id.imageViewWhatsapp).performClick();
		Intent whatsapp = shadowOf(a).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(url, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.linearLayoutRate).performClick();
		// Rating stores the flag that stops the rate prompt before opening the market listing.
		assertTrue(prefs().getBoolean("nosomore", false));
		assertEquals("market://details?id=com.norlano.lw.clockdown.gle", shadowOf(a).getNextStartedActivity().getDataString());

		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_help));
		// The help item starts a chooser whose inner mail intent carries a single recipient.
		shadowOf(a).clickMenuItem(R.id.menu_help);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("help@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}
}
