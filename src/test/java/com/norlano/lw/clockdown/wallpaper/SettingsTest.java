/*
 * Exercises the Settings preference screen: summaries built from stored location, weather and
 * licence state; the start extras that open a section; the add, edit and delete countdown dialogs;
 * twin keys kept in step; the licence dialogs; and rows that start other activities. Each test
 * resets the static resume counter and WeatherScene's static status. Each open() builds a new
 * activity over the same preferences. click() and press() drain the main looper after acting so
 * dialogs and writes posted by the screen are in place before assertions.
 */
package com.norlano.lw.clockdown.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.norlano.a.graphics.WeatherScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, its countdown, colour and licence dialogs and its links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	SharedPreferences prefs;

	@Before public void reset() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
		// Reset so a resume count left by another test cannot open the rate prompt on top of these
		// screens.
		Settings.resumeCount = 0;
		// the weather status is static: other tests in this JVM leave theirs behind
		WeatherScene.state = 3;
		WeatherScene.savedMode = 0;
		WeatherScene.statusCode = -1;
		WeatherScene.label = "";
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * A non-null name is added as a true boolean extra, the same form MainActivity's rows send.
	 */
	static Settings open(String extra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class);
		if (extra != null) intent.putExtra(extra, true);
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/**
	 * Clicks through the root preference screen, as a tap in the list would, then drains the
	 * looper.
	 */
	static void click(Settings s, String key) {
		s.findPreference(key).performClick(s.getPreferenceScreen());
		idle();
	}

	/**
	 * Null when no dialog has been shown in this test, which the licence test checks for.
	 */
	static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/**
	 * String.valueOf turns a missing summary into "null" instead of throwing.
	 */
	static String summary(Settings s, String key) { return String.valueOf(s.findPreference(key).getSummary()); }

	/**
	 * Install time in Unix seconds minus the offset; 3600 makes the install an hour old, and 2 *
	 * 24 * 3600 makes it two days old.
	 */
	void installedSecondsAgo(long seconds) {
		prefs.edit().putLong("pref_key_init_time", System.currentTimeMillis() / 1000 - seconds).commit();
	}

	@Test public void opensWithWeatherLocationAndLicenceSummaries() {
		prefs.edit().putString("key_latitude", "48.85").putString("key_longitude", "2.35")
				.putBoolean("key_coordinates_is_set", true).putString("key_coordinates_address", "Paris").commit();
		installedSecondsAgo(3600);
		WeatherScene.state = 1;
		WeatherScene.statusCode = 0;
		WeatherScene.status = "Clear";
		WeatherScene.statusDetail = "";
		WeatherScene.statusUnit = "21 C";
		// GregorianCalendar counts months from zero, so the summary shows a month one higher than
		// the value passed here.
		WeatherScene.lastLoadTime = new java.util.GregorianCalendar(2024, 2, 5, 7, 8, 9).getTimeInMillis();
		Settings s = open(null);

		String weather = summary(s, "pref_key_weather_status");
		assertTrue(weather, weather.startsWith("Provider: openweathermap.org, \nStatus: OK, "));
		assertTrue(weather, weather.contains("Data from 2024-03-05 07:08:09, \nNow: Clear, \ntemperature 21 C"));
		assertEquals("Tap to change\n My location: Paris", summary(s, "launchlocation_2"));
		assertEquals(s.getString(R.string.settings_summary_licenseproblem), summary(s, "pref_key_license_status"));
		// the first run wrote its defaults, the XML wrote its own, and the licence flag is no preference
		assertEquals(21, prefs.getInt("pref_version", -1));
		assertEquals("Countdown", prefs.getString("pref_key_countdown_0_name", null));
		assertTrue(prefs.getBoolean("pref_key_day_color_yellow_2", false));
		assertNull(s.findPreference("pref_key_color_krotate"));

		// Only the state changes; a new activity rebuilds the summary, which now reports the error
		// status.
		WeatherScene.state = 2;
		s = open(null);
		assertTrue(summary(s, "pref_key_weather_status").startsWith("Provider: openweathermap.org, \nStatus error, "));
	}

	@Test public void startExtrasOpenTheirSections() {
		String[][] cases = { { "startColors", "pref_screen_colors" }, { "startCoutdowns", "pref_screen_countdowns" },
				{ "startAdvanced", "pref_screen_advanced" } };
		// Each extra opens its own sub-screen's dialog, while the location sub-screen stays
		// unopened and no activity is started.
		for (String[] c : cases) {
			Settings s = open(c[0]);
			// 100 ms after the resume item 6, the weather status, is clicked: it opens nothing on top
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
			assertTrue(c[0], ((PreferenceScreen) s.findPreference(c[1])).getDialog().isShowing());
			assertNull(((PreferenceScreen) s.findPreference("pref_screen_location")).getDialog());
			assertNull(shadowOf(s).getNextStartedActivity());
		}
		// The location extra instead starts LocationActivity, and only once.
		Settings s = open("startLocation");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
		assertEquals(LocationActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test public void countdownIsAddedEditedAndDeleted() {
		Settings s = open(null);
		PreferenceCategory list = (PreferenceCategory) s.findPreference("pref_cat_countdowns");
		assertEquals(1, list.getPreferenceCount());

		// Adding raises the stored countdown count from 1 to 2 and opens the edit dialog for the
		// new key suffix 1.
		click(s, "pref_key_add_countdown");
		assertEquals(2, prefs.getInt("pref_countdown_number", 0));
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.countdownName)).setText("Exam");
		((Spinner) d.findViewById(R.id.countdownDay)).setSelection(9);
		((Spinner) d.findViewById(R.id.countdownMonth)).setSelection(2);
		((CheckBox) d.findViewById(R.id.countdownCheck)).setChecked(false);
		// Day spinner position 9 is stored as day 10 (position plus one), while month position 2
		// is stored as 2 unchanged; the unticked box stores the countdown as inactive.
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Exam", prefs.getString("pref_key_countdown_1", null));
		assertEquals("Exam", prefs.getString("pref_key_countdown_1_name", null));
		assertEquals(10, prefs.getInt("pref_key_countdown_1_day", 0));
		assertEquals(2, prefs.getInt("pref_key_countdown_1_month", 0));
		assertFalse(prefs.getBoolean("pref_key_countdown_1_active", true));
		assertEquals("Exam", s.findPreference("pref_key_countdown_1").getTitle());
		assertTrue(summary(s, "pref_key_countdown_1").startsWith("Not active."));

		// the edit dialog shows what is stored; reopened, the title comes from the stored name
		click(s, "pref_key_countdown_1");
		d = dialog();
		assertEquals("Exam", ((EditText) d.findViewById(R.id.countdownName)).getText().toString());
		((CheckBox) d.findViewById(R.id.countdownCheck)).setChecked(true);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(summary(s, "pref_key_countdown_1").startsWith("Active."));
		// A fresh activity takes the title from the stored name, not from the preference built
		// during this session.
		s = open(null);
		assertEquals("Exam", s.findPreference("pref_key_countdown_1").getTitle());

		click(s, "pref_key_countdown_1");
		// The neutral button deletes: it sets the deleted flag and removes the preference now and
		// from every later open.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(prefs.getBoolean("pref_key_countdown_1_isdeleted", false));
		assertNull(s.findPreference("pref_key_countdown_1"));
		assertNull(open(null).findPreference("pref_key_countdown_1"));
	}

	@Test public void colourAndBrightnessKeysFollowTheirTwins() {
		Settings s = open(null);
		// Toggling a base colour key writes its "_2" twin and checks the twin's box; toggling a
		// "_2" key updates the base box the same way.
		click(s, "pref_key_day_color_red");
		assertTrue(prefs.getBoolean("pref_key_day_color_red", false));
		assertTrue(prefs.getBoolean("pref_key_day_color_red_2", false));
		assertTrue(((CheckBoxPreference) s.findPreference("pref_key_day_color_red_2")).isChecked());
		click(s, "pref_key_night_color_red_2");
		assertFalse(((CheckBoxPreference) s.findPreference("pref_key_night_color_red")).isChecked());

		// the slider reads its range from the gle namespace: -50..50 for the clock's position
		click(s, "key_preference_clk_pos_x");
		SeekBar bar = (SeekBar) dialog().findViewById(R.id.seek_bar);
		assertEquals(100, bar.getMax());
		assertEquals(53, bar.getProgress());
		click(s, "key_preference_day_depth_brightness");
		AlertDialog d = dialog();
		((SeekBar) d.findViewById(R.id.seek_bar)).setProgress(30);
		// One saved value goes to both brightness keys and into the twin's title as a percentage.
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, prefs.getInt("key_preference_day_depth_brightness", 0));
		assertEquals(30, prefs.getInt("key_preference_day_depth_brightness_2", 0));
		assertEquals("Day brightness 30%", s.findPreference("key_preference_day_depth_brightness_2").getTitle());

		// Enabling day/night mode mirrors the twin, enables the ad screen and disables the day
		// colour screen.
		click(s, "pref_key_daynight_enable");
		assertTrue(prefs.getBoolean("pref_key_daynight_enable_2", false));
		assertTrue(((CheckBoxPreference) s.findPreference("pref_key_daynight_enable_2")).isChecked());
		assertTrue(s.findPreference("pref_screen_ad").isEnabled());
		assertFalse(s.findPreference("pref_screen_daycolors").isEnabled());

		click(s, "pref_true_color");
		assertEquals(s.getString(R.string.settings_truecolor_msg),
				shadowOf(dialog()).getMessage().toString());
	}

	@Test public void refusedLicenceShowsTheProblemDialogADayAfterInstall() {
		// Installed an hour ago: the licence problem dialog is not shown yet.
		installedSecondsAgo(3600);
		open(null);
		assertNull(dialog());

		// Two days after install the dialog appears; its positive button opens the market listing.
		installedSecondsAgo(2 * 24 * 3600);
		Settings s = open(null);
		AlertDialog d = dialog();
		assertEquals(s.getString(R.string.licenseproblem_title), shadowOf(d).getTitle().toString());
		press(d, DialogInterface.BUTTON_POSITIVE);
		Intent buy = shadowOf(s).getNextStartedActivity();
		assertEquals("market://details?id=com.norlano.lw.clockdown.gle", buy.getData().toString());

		s = open(null);
		// The negative button opens a chooser whose mail intent text starts with the support
		// notice; the licence flag stays false.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(s.getString(R.string.settings_support_dontdelete)));
		assertFalse(prefs.getBoolean("pref_key_color_krotate", false));
	}

	@Test public void wrongUnlockCodeIsRefused() {
		installedSecondsAgo(3600);
		Settings s = open(null);
		click(s, "pref_key_license_status");
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.license)).setText("0123-4567-89ab");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(s.getString(R.string.settings_checklicense_vercode) + " " + s.getString(R.string.settings_checklicense_incorrect),
				ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("pref_key_color_krotate", false));
		assertEquals(s.getString(R.string.settings_summary_licenseproblem), summary(s, "pref_key_license_status"));
	}

	@Test public void rowsOpenSupportShareInstructionsLocationAndPages() {
		Settings s = open(null);
		// Support starts a chooser titled with its message; share wraps the store listing URL like
		// MainActivity's share icon.
		click(s, "key_support");
		assertEquals(s.getString(R.string.settings_support_choosermsg),
				shadowOf(s).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
		click(s, "key_share");
		Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle", share.getStringExtra(Intent.EXTRA_TEXT));
		click(s, "key_instructions");
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, "launchlocation");
		assertEquals(LocationActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, "visitus");
		assertEquals("http://studio.example", shadowOf(s).getNextStartedActivity().getDataString());
		click(s, "pref_key_morelws");
		assertEquals("market://search?q=pub:Example Studio", shadowOf(s).getNextStartedActivity().getDataString());

		// the follow row: its three buttons open their pages
		android.view.View row = s.findPreference("pref_key_follow").getView(null, s.getListView());
		int[] buttons = { R.id.imageViewGoogle, R.id.imageViewFacebook, R.id.imageViewTwitter };
		String[] pages = { "https://plus.google.com/+SampleAppPage", "http://www.facebook.com/SampleAppPage", "http://twitter.com/#!/sampleapp" };
		for (int i = 0; i < 3; i++) {
			row.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], shadowOf(s).getNextStartedActivity().getDataString());
		}
	}
}
