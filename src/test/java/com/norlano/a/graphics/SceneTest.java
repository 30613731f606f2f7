/*
 * Robolectric tests that build a GameScene on a 1080 by 1920 view drawing into StubGL10 and
 * advance it frame by frame. Through CountdownClockTest.shows they check that the ball tiles spell
 * the current time, the date and the countdowns. Every check reads scene.balls by tile index, so
 * the budgets here must match the order and slot sizes the clock lays glyphs into.
 */
package com.norlano.a.graphics;

import static com.norlano.bounce.ball.CountdownClockTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlano.bounce.ball.Ball;
import com.norlano.engine.core.view.GameView;
import com.norlano.host.StubGL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	/**
	 * Tile budgets for the five glyphs of the big time: 72 for the first hour digit, 96 for each
	 * other digit and 10 for the colon, the slot limits CountdownClockTest checks.
	 */
	static final int[] HH_MM = { 72, 96, 10, 96, 96 };
	/**
	 * Kept by the test so StubGL10.calls can list what the scene sent to GL.
	 */
	final GL10 gl = StubGL10.create();

	/**
	 * A scene on a phone-sized view, set as the wallpaper sets it: the clock's default scale and
	 * place, 24 or 12 hours, 8 s turns. No location is set, so no weather is fetched.
	 */
	GameScene scene(boolean hour24) {
		GameView view = new GameView(1080, 1920);
		// The GL must be on the view before setupGl, which uploads textures through it.
		view.setGl(gl);
		// The lambda is the ResourceLoader, opening files from the Robolectric application's
		// assets.
		GameScene scene = new GameScene(view, name -> RuntimeEnvironment.getApplication().getAssets().open(name));
		scene.setZoom(0.7f, 0.03f, 0f);
		scene.setUse24Hour(hour24);
		scene.setPauseTime(8);
		scene.setupGl();
		return scene;
	}

	/**
	 * About 20 frames per simulated second, each an update followed by a draw, so 5 s is roughly
	 * 100 frames.
	 */
	static void run(GameScene scene, float seconds) {
		for (float t = 0; t < seconds; t += 0.05f) {
			scene.update(0.05f);
			scene.draw(0.05f, 0);
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Whether the big digits show the current hours and minutes, after a minute that turned over
	 * meanwhile has settled too.
	 */
	static boolean showsTime(GameScene scene, boolean hour24) {
		// Up to three tries with 4 s between them, so a minute that turns over mid-check is still
		// seen once the balls settle.
		for (int i = 0; i < 3; i++) {
			// In 12-hour mode the hour is padded to two characters, so 9:05 becomes ' 9:05' and
			// the blank must leave its 72-tile slot with no resting ball.
			String time = hour24 ? now("HH:mm") : String.format("%2s", now("h")) + now(":mm");
			if (shows(scene.balls, 0, time, HH_MM, true))
				return true;
			run(scene, 4);
		}
		return false;
	}

	@Test
	public void clockShowsTheTimeAndDateIn24And12Hours() {
		GameScene scene = scene(true);
		// 5 s lets the first flip finish and the balls settle before the digits are read.
		run(scene, 5);
		assertTrue(showsTime(scene, true));
		// Tiles from 480 hold the AM/PM slots of 36 and 58 tiles; in 24-hour mode both glyphs are
		// blank, so none of those tiles may rest visible.
		assertTrue(shows(scene.balls, 480, "  ", new int[] { 36, 58 }, false));
		// Tiles from 580 hold the small line, here the full date in the default locale; with null
		// budgets each glyph takes one tile per dot.
		assertTrue(shows(scene.balls, 580, DateFormat.getDateInstance(DateFormat.FULL).format(new Date()), null, false));
		// At least one texture upload and one indexed draw reached GL.
		assertTrue(StubGL10.calls(gl).containsAll(Arrays.asList("glTexImage2D", "glDrawElements")));

		scene.setUse24Hour(false);
		run(scene, 6);
		assertTrue(showsTime(scene, false));
		// now("a") is the AM or PM marker, which now fills the slots that were blank in 24-hour
		// mode.
		assertTrue(shows(scene.balls, 480, now("a"), new int[] { 36, 58 }, false));
	}

	@Test
	public void countdownsAreShownInTurnWithTheirDays() {
		GameScene scene = scene(true);
		Calendar trip = Calendar.getInstance();
		trip.add(Calendar.DAY_OF_MONTH, 10);
		// The month passed is Calendar's zero-based value.
		scene.setCountdownEntry(0, trip.get(Calendar.DAY_OF_MONTH), trip.get(Calendar.MONTH), "Trip", true);
		Calendar exam = Calendar.getInstance();
		exam.add(Calendar.DAY_OF_MONTH, 100);
		scene.setCountdownEntry(1, exam.get(Calendar.DAY_OF_MONTH), exam.get(Calendar.MONTH), "Exam", true);
		// Each turn shows for 8 s after its 0.8 s flip; the balls settle within 4 s.
		run(scene, 3);
		// textWidth is 360 while the clock shows the time.
		assertEquals(360, scene.clock.textWidth);
		// At 15.5 s the clock turn has ended at 8.8 s and the flip at 9.6 s; Trip shows until 17.6
		// s and has settled by 13.6 s.
		run(scene, 12.5f);
		assertEquals(264, scene.clock.textWidth);
		// Ten days ahead leaves 9 whole days, shown as three big digits with 72, 96 and 96 tiles.
		assertTrue(shows(scene.balls, 0, "009", new int[] { 72, 96, 96 }, true));
		assertTrue(shows(scene.balls, 580, "Trip", null, false));
		// At 23.5 s Exam has flipped in by 18.4 s and settled by 22.4 s; 100 days ahead shows 099.
		run(scene, 8);
		assertTrue(shows(scene.balls, 0, "099", new int[] { 72, 96, 96 }, true));
		assertTrue(shows(scene.balls, 580, "Exam", null, false));
		// At 29.5 s the clock is back, its flip done at 27.2 s.
		run(scene, 6);
		assertEquals(360, scene.clock.textWidth);
		// The clock tiles thrown at each flip fade out and are drawn no more.
		for (int i = 1; i < 1350; i++) {
			Ball ball = scene.balls[i];
			assertTrue(i + " " + ball.state, !ball.visible || ball.state == 2 || ball.state == 5 || ball.state == 7);
		}
	}
}
