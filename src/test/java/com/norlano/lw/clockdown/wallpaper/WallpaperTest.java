package com.norlano.lw.clockdown.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.norlano.a.graphics.WeatherScene;
import com.norlano.host.StubGL10;
import com.norlano.host.StubServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wallpaper as the system runs it: ClockDownWS makes its engine, and ClockRenderer's surface
 * callbacks and frames are driven with the GL10 stand-in (EGL does not run here).
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	SharedPreferences prefs;
	ClockDownWS ws;
	ClockDownEngine engine;
	ClockRenderer renderer;
	GL10 gl = StubGL10.create();

	@Before
	public void prefs() {
		ClockDownWS.lastRefresh = 0;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
	}

	void start() {
		ws = Robolectric.setupService(ClockDownWS.class);
		engine = (ClockDownEngine) ws.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		renderer = engine.renderer;
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1080, 1920);
		frames(3);
	}

	@After
	public void stop() {
		if (engine != null)
			engine.onDestroy();
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			renderer.onDrawFrame(gl);
	}

	/** A field of the scene (or of what it holds), e.g. "clock.use12Hour". */
	Object scene(String path) throws Exception {
		return field(renderer.scene, path);
	}

	static Object field(Object o, String path) throws Exception {
		for (String name : path.split("\\.")) {
			Class<?> c = o.getClass();
			while (!Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name)))
				c = c.getSuperclass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	@Test
	public void firstRunDrawsTheClockAndDate() throws Exception {
		start();
		assertTrue(StubGL10.calls(gl).contains("glDrawElements"));
		int visible = 0;
		for (Object ball : (Object[]) scene("balls"))
			if ((Boolean) field(ball, "visible"))
				visible++;
		assertTrue(visible > 500);
		assertTrue(scene("clock.timeText").toString().matches(" ?\\d{1,2}:\\d{4}[AP]M.*"));
		assertTrue(scene("clock.dateText").toString().contains("" + Calendar.getInstance().get(Calendar.YEAR)));
		// a first run takes the app's version and starts the 24 h weather trial
		assertEquals(21, prefs.getInt("pref_version", -1));
		assertTrue((Boolean) scene("weather.cacheValid"));
	}

	@Test
	public void preferencesReachTheScene() throws Exception {
		prefs.edit().putInt("pref_version", 21).putBoolean("pref_time_mode_24h", true).putInt("key_preference_clk_scale", 90).commit();
		start();
		assertFalse((Boolean) scene("clock.use12Hour"));
		assertEquals(0.9f, (Float) scene("zoom"), 1e-6);

		prefs.edit().putBoolean("pref_time_mode_24h", false).commit();
		assertTrue((Boolean) scene("clock.use12Hour"));
		prefs.edit().putString("pref_theme_sel", "3").commit();
		assertEquals(3, scene("prevPaletteIndex"));
		assertEquals(0.5f, (Float) scene("colorR"), 1e-6);
		prefs.edit().putInt("key_preference_clk_scale", 50).commit();
		assertEquals(0.5f, renderer.zoom, 1e-6);
		assertEquals(0.5f, (Float) scene("zoom"), 1e-6);
		prefs.edit().putBoolean("pref_key_day_color_red", true).commit();
		int[] day = (int[]) scene("dayStyles");
		assertEquals(0, day[0]);
		// the styles of the time of day are the ones shown
		boolean daytime = (Boolean) scene("weather.isDaytime");
		int[] shown = (int[]) scene(daytime ? "dayStyles" : "nightStyles");
		assertEquals(!daytime, scene("nightMode"));
		int palette = (Integer) scene("paletteIndex");
		assertTrue(Arrays.stream(shown).anyMatch(i -> i == palette));
		// switching the countdowns off leaves the date format alone
		prefs.edit().putBoolean("pref_key_countdowns_enabled", false).commit();
		assertTrue((Boolean) scene("clock.showDate"));
		assertFalse((Boolean) scene("clock.enabled"));
		// the long date setting switches the date format
		prefs.edit().putBoolean("pref_date_mode_long", false).commit();
		assertFalse((Boolean) scene("clock.showDate"));
		// a countdown saved in Settings reaches the scheduler
		prefs.edit().putString("pref_key_countdown_0_name", "Trip").putInt("pref_key_countdown_0_day", 4)
				.putInt("pref_key_countdown_0_month", 6).commit();
		Object entry = ((List<?>) scene("menu.entries")).get(0);
		assertEquals("Trip 4 6", field(entry, "label") + " " + field(entry, "day") + " " + field(entry, "month"));
	}

	@Test
	public void dragsAndHomeScreenOffsetsTurnTheCamera() throws Exception {
		start();
		// in drag mode (the default) home-screen offsets are not followed
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		assertEquals(0f, (Float) scene("orbiter.swingVelocity"), 0);

		touch(MotionEvent.ACTION_DOWN, 800, 1500);
		touch(MotionEvent.ACTION_MOVE, 600, 1500);
		touch(MotionEvent.ACTION_UP, 400, 1500);
		frames(2);
		assertTrue((Float) scene("orbiter.swingVelocity") > 0);
		assertNotEquals(0f, (Float) scene("orbiter.position.x"), 0);

		prefs.edit().putString("pref_light_scrollmode", "0").commit();
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		assertTrue((Float) scene("orbiter.swingVelocity") < 0);
	}

	@Test
	public void tapOnTheWeatherIconAsksForARefresh() throws Exception {
		start();
		// the sun or moon icon rises into place in about 2 s
		for (int i = 0; i < 25; i++) {
			Thread.sleep(100);
			frames(1);
		}
		tap(900, 300);
		assertFalse((Boolean) scene("weather.refreshRequested"));
		tap(330, 1200);
		assertTrue((Boolean) scene("weather.refreshRequested"));
	}

	@Test
	public void autoUpdateStoresTheNewNetworkLocation() throws Exception {
		prefs.edit().putString("key_latitude", "10.0").putString("key_longitude", "20.0").putBoolean("key_coordinates_is_set", true)
				.putBoolean("pref_key_weather_enable", false).commit();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		start();
		assertEquals("10.0", prefs.getString("key_latitude", ""));

		prefs.edit().putBoolean("key_coordinates_check_for_updates", true).commit();
		frames(1);
		assertEquals("48.85", prefs.getString("key_latitude", ""));
		assertEquals("2.35", prefs.getString("key_longitude", ""));
		assertEquals(48.85, (Double) scene("weather.lat"), 1e-9);

		// the next look-up waits two hours
		here.setLatitude(40.0);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		frames(1);
		assertEquals("48.85", prefs.getString("key_latitude", ""));
	}

	@Test
	public void worldWeatherOnlineChosenInSettingsAnswersTheWeather() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int wwo = Arrays.asList(res.getStringArray(R.array.weather_provider_entries)).indexOf("World Weather Online");
		prefs.edit().putString("key_latitude", "40.4165").putString("key_longitude", "-3.70256").putBoolean("key_coordinates_is_set", true)
				.putString("pref_key_weather_provider", res.getStringArray(R.array.weather_provider_values)[wwo]).commit();
		WeatherScene.savedMode = 0;
		StubServer server = StubServer.start();
		try {
			start();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getSimpleName().equals("WeatherFetcher"))
					t.join(30000);
			frames(1);
		} finally {
			server.stop();
		}
		// savedMode 1: the weather came from worldweatheronline.com, not openweathermap.org
		assertEquals(1, WeatherScene.state);
		assertEquals(1, WeatherScene.savedMode);
	}

	@Test
	public void refusedLicenceKeepsWeatherLockedAndIsCheckedEvery25Minutes() throws Exception {
		prefs.edit().putInt("pref_version", 21).putLong("pref_key_init_time", System.currentTimeMillis() / 1000 - 2 * 86400).commit();
		start();
		int[] checks = {0};
		ws.licenseChecker = new LicenseChecker(ws, null, "") {
			@Override
			public synchronized void checkAccess(LicenseCheckerCallback callback) {
				checks[0]++;
				super.checkAccess(callback);
			}
		};
		frames(1);
		assertEquals(0, checks[0]);

		ws.refreshTime -= 25 * 60 + 1;
		frames(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, checks[0]);
		assertSame(engine.preferences, ws.prefs);
		assertFalse(ws.licenseValid);
		assertFalse(prefs.getBoolean("pref_key_color_krotate", false));
		assertEquals(0, renderer.refreshState);
		assertEquals(0, scene("weather.mode"));
		// the 24 h trial is over
		assertFalse((Boolean) scene("weather.cacheValid"));

		ws.refreshTime -= 25 * 60 + 1;
		frames(1);
		assertEquals(2, checks[0]);
	}
}
