/*
 * Checks when Settings opens the rate prompt over repeated resumes, how each of the prompt's rows
 * sets the flag that silences it, and the more-apps screen's icons, names and store links.
 * Settings.resumeCount is static and counts resumes across activity instances, so it is reset
 * before each test and before each sweep of resumes. All flags are read from the preferences file
 * the activities write.
 */
package com.norlano.lw.clockdown.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rate prompt on the resumes Settings picks, and its rows; the more-apps screen. */
@RunWith(RobolectricTestRunner.class)
public class OneAndMoreActivityTest {
	SharedPreferences prefs;

	@Before public void reset() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
		// Static, so a value left by an earlier test would shift which resume opens the prompt.
		Settings.resumeCount = 0;
	}

	/** The class of what Settings starts on each of its first n resumes (null: nothing). */
	String[] startedOnResumes(int n) {
		// One activity serves every resume: the first slot reflects what setup() started, and each
		// later slot comes from a pause() and resume() pair.
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
		String[] started = new String[n];
		for (int i = 0; i < n; i++) {
			if (i > 0) c.pause().resume();
			// Reading the next start removes it from the queue, so each slot holds only what that
			// resume started.
			Intent next = shadowOf(c.get()).getNextStartedActivity();
			started[i] = next == null ? null : next.getComponent().getClassName();
		}
		return started;
	}

	@Test public void ratePromptOpensOnTheThirdResumeOnceThePreviewRan() {
		// Without the preview flag no resume opens anything. With it, the prompt opens on the
		// third and eighth of eight resumes; once the never-ask flag is true, nothing opens again.
		assertArrayEquals(new String[3], startedOnResumes(3));
		Settings.resumeCount = 0;
		prefs.edit().putBoolean("pref_previewislaunched", true).commit();
		assertArrayEquals(new String[] { null, null, OneActivity.class.getName(), null, null, null, null, OneActivity.class.getName() },
				startedOnResumes(8));
		Settings.resumeCount = 0;
		prefs.edit().putBoolean("nosomore", true).commit();
		assertArrayEquals(new String[3], startedOnResumes(3));
	}

	@Test public void ratePromptRowsRateLaterOrNever() {
		OneActivity a = Robolectric.setupActivity(OneActivity.class);
		// "Maybe" finishes the prompt and leaves the flag unset, so the prompt can appear again.
		a.findViewById(R.id.linearLayoutMaybe).performClick();
		assertTrue(a.isFinishing());
		assertFalse(prefs.getBoolean("nosomore", false));

		a = Robolectric.setupActivity(OneActivity.class);
		a.findViewById(R.id.rate).performClick();
		assertTrue(prefs.getBoolean("nosomore", false));
		assertEquals("market://details?id=com.norlano.lw.clockdown.gle", shadowOf(a).getNextStartedActivity().getDataString());

		// Cleared so the flag set by the rate row cannot hide whether "never" writes it.
		prefs.edit().clear().commit();
		a = Robolectric.setupActivity(OneActivity.class);
		a.findViewById(R.id.linearLayoutNever).performClick();
		assertTrue(a.isFinishing());
		assertTrue(prefs.getBoolean("nosomore", false));
	}

	@Test public void moreShowsNineAppsAndOpensEachListing() {
		MoreActivity a = Robolectric.setupActivity(MoreActivity.class);
		String[] packages = { "christmascountdown.gle", "halloweenfly.gle", "nexus4dots", "ecards.halloweenworlds",
				"livewallpaper.halloweenworlds", "livewallpaper.halloweenworldii", "santami.hd.gle", "lw.flowers", "valentines.gle" };
		String[] names = { "Christmas 3D LW", "Halloween Planet LW", "Nexus 4 Dots LW", "Halloween eCards", "Halloween World LW",
				"Halloween Lights LW", "Christmas Santa HD LW", "Flowers LW", "Hearts 3D LW" };
		int[] icons = { R.drawable.lw_icon_christmas, R.drawable.lw_icon_bewitched, R.drawable.lw_icon_nexus4dots, R.drawable.lw_icon_ecards,
				R.drawable.lw_icon_hwworld, R.drawable.lw_icon_hwlights, R.drawable.lw_icon_santami, R.drawable.lw_icon_flowers, R.drawable.lw_icon_hearts };
		// The views are numbered 1 to 9, so their ids are looked up by name; each icon, name and
		// link is checked against the same index in the arrays.
		for (int i = 1; i <= 9; i++) {
			ImageView icon = a.findViewById(id("imageViewLWIcon" + i));
			assertEquals(icons[i - 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(names[i - 1], ((TextView) a.findViewById(id("textViewLWText" + i))).getText().toString());
			a.findViewById(id("textViewShowLW" + i)).performClick();
			String url = shadowOf(a).getNextStartedActivity().getDataString();
			// Checks only the prefix and package suffix of each listing URL, so the middle of the
			// package name is not tested.
			assertTrue(url, url.startsWith("market://details?id=com.norlano.") && url.endsWith("." + packages[i - 1]));
		}
	}

	/**
	 * Resolves a view id from its resource name in the app's package; getIdentifier returns 0 when
	 * no such id exists.
	 */
	static int id(String name) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}
}
