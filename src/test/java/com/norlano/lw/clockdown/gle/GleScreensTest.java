/*
 * Robolectric tests of ClockDownActivity and InstructionsActivity. Each button and menu item is
 * clicked, next() reduces the intent it started to one comparable string, and the dialogs are
 * driven button by button. checkDialogs toggles Robolectric's activity checking so the wallpaper
 * chooser either fails to start or starts, then feeds the activity a cancelled result to see which
 * path follows. InstructionsActivity keeps state in static fields and shared preferences, so
 * reset() clears the statics before every test, and the rate-dialog tests depend on the order of
 * pause and resume calls.
 */
package com.norlano.lw.clockdown.gle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The two screens of the older version: ClockDownActivity and InstructionsActivity. */
@RunWith(RobolectricTestRunner.class)
public class GleScreensTest {
	/**
	 * Chooser intents carry no data or subject, so next() renders them ending in ' null'.
	 */
	static final String CHOOSER = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER + " null";
	static final String RATE = "android.intent.action.VIEW market://details?id=com.norlano.lw.clockdown.gle";
	/**
	 * Menu item ids, in the order checkButtonsAndMenu expects their targets.
	 */
	static final int[] MENU = {R.id.menu_config, R.id.menu_share, R.id.menu_rate, R.id.menu_setaslw};

	@Before
	public void reset() throws Exception {
		// The static fields outlive each test in the same process; marketLeaveTime is a long, so
		// it needs a boxed 0L rather than false.
		for (String f : new String[] {"rateDialogArmed", "returnedFromMarket", "marketLeaveTime"}) {
			Field field = InstructionsActivity.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, f.equals("marketLeaveTime") ? (Object) 0L : (Object) false);
		}
	}

	/** What the activity started last: the component, or the action with the data (or the subject). */
	static String next(Activity a) {
		// Each call consumes one recorded start, so consecutive calls read consecutive starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		String prefix = "";
		// A chooser is unwrapped to the intent it offers, with 'chooser ' in front.
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
			prefix = "chooser ";
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		// Explicit intents give their class name; the others give the action and data, or the
		// action and subject when there is no data, so a share reads 'chooser
		// android.intent.action.SEND ' followed by its subject.
		return prefix + (i.getComponent() != null ? i.getComponent().getClassName()
				: i.getAction() + " " + (i.getData() != null ? i.getDataString() : i.getStringExtra(Intent.EXTRA_SUBJECT)));
	}

	static void checkButtonsAndMenu(Activity a, int[] buttons, String[] expected, String share) {
		for (int k = 0; k < buttons.length; k++) {
			// Each click must start exactly what expected names, in order.
			a.findViewById(buttons[k]).performClick();
			assertEquals(expected[k], next(a));
		}
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		// The settings screen, a share chooser with subject share, the store page, and then the
		// wallpaper chooser.
		String[] menuExpected = {"com.norlano.lw.clockdown.wallpaper.Settings", "chooser android.intent.action.SEND " + share, RATE, CHOOSER};
		for (int k = 0; k < MENU.length; k++) {
			assertTrue(a.onOptionsItemSelected(menu.findItem(MENU[k])));
			assertEquals(menuExpected[k], next(a));
		}
	}

	/** Clicks one button of the showing dialog and returns it once the click has closed it. */
	static AlertDialog click(int button) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		// Dismissal after a click is posted to the main looper; idling runs it before the check
		// that the dialog closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		return d;
	}

	/** Dialog 0: set as LW, rate, cancel. Dialog 1 comes after a chooser that could not start; OK closes it. */
	static void checkDialogs(Activity a, int wallpaperButton, Runnable chooserResult) {
		// Neutral opens the wallpaper chooser, positive opens the store page, and negative starts
		// nothing.
		a.showDialog(0);
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(CHOOSER, next(a));
		a.showDialog(0);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(RATE, next(a));
		a.showDialog(0);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivity());

		// With checking on, an intent nothing resolves fails to start, so the chooser never
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(wallpaperButton).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		chooserResult.run();
		// That failure plus the cancelled result leads to dialog 1; OK closes it and the activity
		// stays.
		AlertDialog d = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.dlg_install_live_wallpaper_not_support_title), shadowOf(d).getTitle());
		assertFalse(a.isFinishing());
		// With checking off the chooser starts, and the same cancelled result finishes the
		// activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		a.findViewById(wallpaperButton).performClick();
		chooserResult.run();
		assertTrue(a.isFinishing());
	}

	@Test
	public void clockDownActivity() {
		ClockDownActivity a = Robolectric.buildActivity(ClockDownActivity.class).setup().get();
		checkButtonsAndMenu(a,
				new int[] {R.id.ImageButton1, R.id.ImageButton6, R.id.ImageButton3, R.id.imageButton4, R.id.imageButton5,
						R.id.ImageButton26, R.id.ImageButton2, R.id.ImageButton25},
				new String[] {CHOOSER, RATE, "android.intent.action.VIEW market://details?id=com.norlano.lw.christmascountdown.gle",
						"android.intent.action.VIEW market://details?id=com.norlano.lw.halloweenfly.gle",
						"android.intent.action.VIEW market://details?id=com.norlano.lw.valentines.gle",
						"android.intent.action.VIEW market://details?id=com.norlano.lw.santami.hd.gle",
						"android.intent.action.VIEW market://details?id=com.norlano.lw.flowers",
						"android.intent.action.VIEW http://studio.example"},
				"Weather Clock & Countdowns Live Wallpaper");
		// Request code 1, cancelled, with no data.
		checkDialogs(a, R.id.ImageButton1, () -> a.onActivityResult(1, Activity.RESULT_CANCELED, null));
	}

	@Test
	public void instructionsActivity() {
		// nosomore is set and the first run lies 2000 s back, past 25 minutes (1500 s).
		RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.clockdown.gle", 0).edit()
				.putBoolean("nosomore", true).putLong("pref_key_init_time", System.currentTimeMillis() / 1000 - 2000).commit();
		ActivityController<InstructionsActivity> c = Robolectric.buildActivity(InstructionsActivity.class).setup();
		InstructionsActivity a = c.get();
		checkButtonsAndMenu(a, new int[] {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3},
				new String[] {CHOOSER, RATE, "chooser android.intent.action.SEND Weather Live Wallpaper support"},
				"Weather Clock & Countdowns Live Wallpaper for Android");
		// unlicensed for more than 25 min: the support mail carries the licence-problem line
		a.findViewById(R.id.imageButton3).performClick();
		// The mail is the intent wrapped inside the chooser.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("livewallpapersupport@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Don't delete this line, license problem detected ["));
		// nosomore: no rate dialog on any resume
		c.pause().resume().pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
		checkDialogs(a, R.id.imageButton1, () -> a.onActivityResult(1, Activity.RESULT_CANCELED, null));
	}

	@Test
	public void instructionsLicenceCheckIsRefused() throws Exception {
		ActivityController<InstructionsActivity> c = Robolectric.buildActivity(InstructionsActivity.class).setup();
		// Runs whatever setup posted before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		Field checker = InstructionsActivity.class.getDeclaredField("licenseChecker");
		checker.setAccessible(true);
		assertNotNull(checker.get(c.get()));
		// The preference is neither true nor written at all.
		assertFalse(c.get().prefs.getBoolean("pref_key_color_krotate", false));
		assertFalse(c.get().prefs.contains("pref_key_color_krotate"));
		c.pause().stop().destroy();
	}

	@Test
	public void instructionsRateDialogOnEverySecondResume() {
		ActivityController<InstructionsActivity> c = Robolectric.buildActivity(InstructionsActivity.class).setup();
		// Nothing shows after setup; the first resume after a pause shows the dialog.
		assertNull(ShadowDialog.getLatestDialog());
		c.pause().resume();
		// Negative only closes it.
		click(AlertDialog.BUTTON_NEGATIVE);
		c.pause().resume();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The next resume leaves it closed, and the one after shows it again.
		assertFalse(d.isShowing());
		c.pause().resume();
		assertTrue(d.isShowing());
		// "Rate": away at the store for more than 8 s, and the dialog stops for good
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(RATE, next(c.get()));
		// 9 s away, more than the 8 s needed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		c.pause().resume().pause().resume().pause().resume();
		// Three more resumes never show it again.
		assertFalse(d.isShowing());
	}
}
