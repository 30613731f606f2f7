/*
 * Robolectric tests of WeatherScene, WeatherFetcher, PrayerTimes and Moon, run against the server
 * StubServer starts for each test. Scene tests go through update: the first frame starts a
 * WeatherFetcher thread, and a later frame applies its result to the clock's three text lines and
 * to WeatherScene's static fields. The fetcher test calls run directly, so its fetch finishes on
 * the test thread. The sun and moon tests need no network; they fix the default time zone and
 * restore it afterwards.
 */
package com.norlano.a.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlano.a.math.Vector3;
import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;
import com.norlano.bounce.ball.Ball;
import com.norlano.base.scene.graphics.json.JsonObject;
import com.norlano.bounce.ball.CountdownClock;
import com.norlano.host.StubServer;
import com.norlano.lw.weather.Reading;
import com.norlano.lw.weather.Report;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather of the stored location, fetched through HttpFetcher from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	StubServer server;
	/**
	 * Set by scene() so that lines() reads the clock the scene writes to.
	 */
	CountdownClock clock;

	@Before public void up() { server = StubServer.start(); }
	@After public void down() { server.stop(); }

	/**
	 * A scene with an empty tile pool, mostly empty sprite arrays and seeded randomness; only the
	 * location and the provider differ per test.
	 */
	WeatherScene scene(String lat, String lon, int provider) {
		Animation a = new Animation(1f);
		clock = new CountdownClock(0, 0, 0, new Ball[0], 0, new Random(1));
		WeatherScene s = new WeatherScene(new Vector3(0, 0, 0), a, a, a, null, new Sprite[2], new Sprite[4], new Sprite[2],
				new Sprite[2], new Sprite[2], null, null, clock, new Random(1));
		s.setLocation(lat, lon);
		s.setPreference(provider);
		return s;
	}

	/** Frames until the fetch the first frame started has come back and been applied. */
	void load(WeatherScene s) throws Exception {
		s.update(0.02f);
		// Finds the fetch thread by type among all live threads and waits up to 30 s for each one.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof WeatherFetcher)
				t.join(30000);
		// Only this frame applies the fetched report to the scene.
		s.update(0.02f);
	}

	/**
	 * Reads the private line1 to line3 fields by reflection and joins them with '|', so '+0d', an
	 * empty line and '66 F' give '+0d ||66 F'.
	 */
	String lines() throws Exception {
		String out = "";
		for (int n = 1; n <= 3; n++) {
			Field f = CountdownClock.class.getDeclaredField("line" + n);
			f.setAccessible(true);
			out += (n > 1 ? "|" : "") + f.get(clock);
		}
		return out;
	}

	@Test public void sceneShowsThePlaceFromEachProvider() throws Exception {
		// Barcelona: 19.6 C, condition 802 now; tomorrow 14.8 to 20.6 C, 803. OpenWeatherMap's Kelvin
		// is cut to whole degrees, World Weather Online sends them rounded.
		Object[][] cases = {
				{ 0, 0, "Partly Cloudy", "+0d ||66 F", "+0d ||19 C", "Overcast", "+1d|14 C|20 C" },
				{ 2, 1, "Partly Sunny", "+0d ||68 F", "+0d ||20 C", "Cloudy", "+1d|15 C|21 C" } };
		// Each row holds the provider preference, the expected savedMode, today's status, the
		// Fahrenheit lines, the Celsius lines, and then the next day's status and lines.
		for (Object[] c : cases) {
			WeatherScene s = scene("41.39", "2.17", (Integer) c[0]);
			load(s);
			// State 1 after a good fetch. These fields are static, so each case overwrites the
			// previous case's values.
			assertEquals(1, WeatherScene.state);
			// Provider 0 keeps mode 0, while provider 2 ends in mode 1.
			assertEquals(c[1], WeatherScene.savedMode);
			assertEquals("Barcelona", WeatherScene.extraInfo);
			assertEquals(c[2], WeatherScene.status);
			assertEquals(c[3], lines());
			// One frame redraws the same report in Celsius.
			s.setFahrenheit(false);
			s.update(0.02f);
			assertEquals(c[4], lines());
			// a tap on the weather icon steps to the next forecast day (day +0 is stepped over)
			s.requestRefresh();
			s.update(0.02f);
			// The status follows the day now shown.
			assertEquals(c[5], WeatherScene.status);
			assertEquals(c[6], lines());
		}
	}

	@Test public void placeTheServerDoesNotKnowLeavesTheErrorState() throws Exception {
		// A point the server has no answer for.
		WeatherScene s = scene("0.0", "-30.0", 0);
		load(s);
		// Ends in state 2 with an emptied query, no status, and the lines still reading 'Loading'.
		assertEquals(2, WeatherScene.state);
		assertEquals("", s.locationQuery);
		assertEquals("Loading||", lines());
		assertEquals("", WeatherScene.status);
	}

	/**
	 * Reading labels in report order, so whole forecasts compare as one string.
	 */
	List<String> labels(Report r) {
		List<String> out = new ArrayList<String>();
		for (Reading d : r.getReadings())
			out.add(d.getLabel());
		return out;
	}

	@Test public void fetcherParsesDaysAndSunTimes() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Sunrise and sunset become minutes of the default zone, so one fixed zone makes the
		// expected values computable; finally restores the old default for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// Denver, OpenWeatherMap: seven days; thunder with snow, hail or rain makes one condition;
			// degrees are cut toward zero (-9.6 to -9); sunrise and sunset become local minutes.
			WeatherScene s = scene("39.74", "-104.98", 0);
			// Calling run on this thread makes the fetch synchronous and leaves its result in
			// pendingForecast without an update.
			new WeatherFetcher(s).run();
			Report r = s.pendingForecast;
			// After the lookup by coordinates, the query holds the city id from the response.
			assertEquals("5419384", s.locationQuery);
			assertEquals("Light Snow", r.getConditions().getSummary());
			assertEquals(-3, (int) r.getConditions().getTemperature());
			assertEquals("[Light Snow, Snow Thunderstorm, Chance of Snow, Thunderstorm, Partly Cloudy, Hail Thunderstorm, Snow]",
					labels(r).toString());
			assertEquals(-9, r.getReadings().get(0).getLow());
			assertEquals(-1, r.getReadings().get(0).getHigh());
			// Reads the same response again to compute the expected local times; 06:30 in the
			// zone, for example, becomes 390 minutes.
			JsonObject sys = HttpFetcher.fetch("http://api.openweathermap.org/data/2.5/weather?id=5419384&APPID=x").getObject("sys");
			LocalTime up = Instant.ofEpochSecond(sys.getLong("sunrise")).atZone(ZoneId.of("Asia/Kolkata")).toLocalTime();
			LocalTime down = Instant.ofEpochSecond(sys.getLong("sunset")).atZone(ZoneId.of("Asia/Kolkata")).toLocalTime();
			assertEquals(up.getHour() * 60 + up.getMinute(), s.sunPosition.customStartMinutes);
			assertEquals(down.getHour() * 60 + down.getMinute(), s.sunPosition.customEndMinutes);
			// The scene also formats both times as HH:mm.
			assertEquals(String.format("%02d:%02d", up.getHour(), up.getMinute()), WeatherScene.label);
			assertEquals(String.format("%02d:%02d", down.getHour(), down.getMinute()), WeatherScene.extraText);

			// A city id the server no longer knows (404) falls back to World Weather Online: five
			// days, rounded degrees.
			s.locationQuery = "1";
			new WeatherFetcher(s).run();
			r = s.pendingForecast;
			// Mode 1, as with provider 2 in the scene test.
			assertEquals(1, WeatherScene.savedMode);
			assertEquals("[Flurries, Thunderstorm, Snow Showers, Thunderstorm, Partly Sunny]", labels(r).toString());
			assertEquals(-10, r.getReadings().get(0).getLow());
			assertEquals(-1, r.getReadings().get(0).getHigh());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test public void dayAndNightFromTheSunTimes() {
		TimeZone zone = TimeZone.getDefault();
		// UTC, so the expected minutes need no zone shift.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// Madrid, 2024, UTC: sunrise 07:36 and sunset 17:09 on 15 January, 06:17 and 18:27 on 20 March
			int[][] cases = { { 0, 15, 7 * 60 + 36, 17 * 60 + 9 }, { 2, 20, 6 * 60 + 17, 18 * 60 + 27 } };
			Calendar c = Calendar.getInstance();
			// Each row holds a zero-based month, a day, and sunrise and sunset as minutes of the
			// day, with 7 * 60 + 36 = 456.
			for (int[] k : cases) {
				PrayerTimes sun = new PrayerTimes();
				sun.setLocation(40.42f, -3.70f);
				// Noon lies between sunrise and sunset on both days.
				c.set(2024, k[0], k[1], 12, 0, 0);
				assertTrue(sun.isInWindow(c));
				// A delta of 4 lets the computed times differ from the row by up to four minutes.
				assertEquals(k[2], sun.startTotalMinutes, 4);
				assertEquals(k[3], sun.endTotalMinutes, 4);
			}
			// Without a location the fixed hours hold: day from 08:00 to 17:30 on the 15th.
			PrayerTimes sun = new PrayerTimes();
			sun.setLocation(2000, 2000);
			c.set(2024, 0, 15, 12, 0, 0);
			assertTrue(sun.isInWindow(c));
			// 23:00 is after 17:30, so it falls outside the fixed day.
			c.set(2024, 0, 15, 23, 0, 0);
			assertFalse(sun.isInWindow(c));
			// Sun times that run past midnight: day from 20:00 to 08:00 of the device's clock.
			sun.setSunTimes(20 * 60, 8 * 60);
			// c still holds 23:00, which falls inside a day running from 1200 to 480 minutes and
			// wrapping past midnight.
			assertTrue(sun.isInWindow(c));
			c.set(2024, 0, 15, 12, 0, 0);
			// Noon falls in the gap between 480 and 1200.
			assertFalse(sun.isInWindow(c));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test public void moonPhaseFromTheDate() {
		// 2024, UT: new moon 11 Jan 11:57, first quarter 18 Jan 03:52, full moon 25 Jan 17:54, last quarter 2 Feb 23:18
		int[][] cases = { { 0, 11, 11, 57, 0 }, { 0, 18, 3, 52, 3 }, { 0, 25, 17, 54, 6 }, { 1, 2, 23, 18, 9 } };
		// A GMT calendar, so each time set is the universal instant given in the row.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		for (int[] k : cases) {
			c.set(2024, k[0], k[1], k[2], k[3], 0);
			// The expected phase steps by 3 per quarter: 0, 3, 6, 9.
			assertEquals(k[4], new Moon().getPhase(c, true));
		}
	}
}
