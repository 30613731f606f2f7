/*
 * Drives an animated weather scene: it fetches a report on a timer, shows either the current
 * conditions or one day's reading, writes the temperatures to a clock display and to static status
 * fields, and starts the matching particle effects. update is the per-frame entry point. It starts
 * a WeatherFetcher once nextCheckTime has passed and applies a report handed in through
 * setForecast. When the shown condition changes, it releases all running effects and waits in
 * phase 1 until host sprites 1 to 36 report state 0, then calls setCondition. The static state,
 * status and fetch-time fields are shared by every instance.
 */
package com.norlano.a.graphics;

import com.norlano.base.engine.render.Animation;
import com.norlano.base.engine.render.Sprite;
import com.norlano.a.math.Vector3;
import com.norlano.bounce.ball.CountdownClock;
import com.norlano.lw.weather.Conditions;
import com.norlano.lw.weather.Reading;
import com.norlano.lw.weather.Report;
import com.norlano.lw.weather.TemperatureConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class WeatherScene {
	int phase; // 0 = idle, 1 = waiting for running effects to finish
	Report forecast, pendingForecast;
	/**
	 * Wall-clock milliseconds of the next scheduled fetch, rewritten whenever update schedules a
	 * regular fetch or a retry.
	 */
	public static long nextFetchTime = 0;
	public static long lastLoadTime = 0;
	/**
	 * Set to 0 when a fetch starts or the scene is enabled, to 1 or 2 by setForecast, and to 4 by
	 * setEnabled(false).
	 */
	public static int state = 3; // 0 = loading 1 = ready 2 = error 3 = uninit
									// 4 = disabled
	public static int statusCode = -1;
	/**
	 * Written only through setStatus: statusDetail holds the low temperature text, and statusUnit
	 * holds the high or current temperature text with its unit suffix.
	 */
	public static String status = "", statusDetail = "", statusUnit = "",
			label = "", extraText = "", extraInfo = "";
	public long timestamp;
	public int sequence;
	public String cityName;

	public static int savedMode = 0;
	static String providerName = "Weather";

	/**
	 * ic is stored as statusCode: update passes the day offset of the shown reading (0 for current
	 * conditions) and -1 when it clears the status.
	 */
	public static void setStatus(String v, int ic, String temp, String units) {
		status = v;
		statusCode = ic;
		statusDetail = temp;
		statusUnit = units;
	}

	/**
	 * Host sprite 0 carries the ground, 1 and 2 the clouds and fog, 3 and 4 the bolts, and 5 to 36
	 * the 32 precipitation slots; slot i of the snow, rain and hail arrays all use sprites[i + 5].
	 */
	public WeatherScene(Vector3 origin, Animation ani1, Animation ani2,
			Animation ani3, Sprite sMoon, Sprite[] sMoonPhases, Sprite[] sCloud,
			Sprite[] sFog, Sprite[] sBolt, Sprite[] sSnow, Sprite sHail,
			Sprite sDrop, CountdownClock clock, Random rnd) {
		random = rnd;
		this.clock = clock;
		this.clock.setLines("No location", "", "");
		this.homeVector = new Vector3(origin);
		this.lunarCycle = new Moon();
		Calendar c = Calendar.getInstance();
		sunPosition = new PrayerTimes();
		// These coordinates are replaced when setLocation is called.
		sunPosition.setLocation(2000, 2000);
		isDaytime = sunPosition.isInWindow(c);
		wasDaytime = false;
		day = 0;
		moon = 0;
		// Hosts 1 and 2 get ani2 and host 3 gets ani3; all others, including 0 and 4, get ani1.
		for (int i = 0; i < sprites.length; i++) {
			Animation ani = ani1;
			if (i == 1 || i == 2)
				ani = ani2;
			if (i == 3)
				ani = ani3;
			sprites[i] = new ParticleHost(0, 0, 0, ani, random);
			sprites[i].size = 2.0f;
		}
		clouds[0] = new Particle(sprites[1], -2.0f, -3.5f, 0.0f, ani2,
				sCloud[0], sCloud[1], random);
		clouds[1] = new Particle(sprites[2], -6.0f, -2.5f, 3.14f, ani2,
				sCloud[2], sCloud[3], random);
		for (int i = 0; i < clouds.length; i++) {
		}
		fogBanks[0] = new Boost(sprites[1], -3.0f, -3.5f, 0.0f, ani2, sFog[0]);
		fogBanks[1] = new Boost(sprites[2], -5.0f, -2.5f, 3.14f, ani2, sFog[1]);
		for (int i = 0; i < fogBanks.length; i++) {
		}
		// Elements 0 to 15 of each precipitation array hang from clouds[0] and 16 to 31 from
		// clouds[1]; setCondition starts i and i + 16 together to make both clouds precipitate.
		for (int i = 0; i < snowflakes.length; i++) {
			Particle cloud = clouds[1];
			if (i < 16) {
				cloud = clouds[0];
			}
			snowflakes[i] = new Wave(sprites[i + 5], 2.8f, 1.5f, 0.5f, -1.6f,
					cloud, ani1, sSnow, random);
		}
		for (int i = 0; i < rainDrops.length; i++) {
			Particle cloud = clouds[1];
			if (i < 16) {
				cloud = clouds[0];
			}
			rainDrops[i] = new Spray(sprites[i + 5], 2.8f, 1.0f, 1.0f, -3.6f,
					cloud, ani3, sDrop, random);
		}
		for (int i = 0; i < hailstones.length; i++) {
			Particle cloud = clouds[1];
			if (i < 16) {
				cloud = clouds[0];
			}
			hailstones[i] = new Orbiter(sprites[i + 5], 2.8f, 1.5f, 0.0f, -4.6f,
					cloud, ani1, sHail, random);
		}
		ground = new Drop(sprites[0]);
		bolts[0] = new Dropper(sprites[3], 2.0f, clouds[0], ani3, sBolt,
				random);
		bolts[1] = new Dropper(sprites[4], 2.0f, clouds[1], ani3, sBolt,
				random);
		// The ground is started right away; clouds and precipitation wait for the first condition.
		ground.start();
		forecastChanged = false;
		forecastIndex = 0;
		// 30 * 60 * 1000 = 1,800,000 ms between regular fetches.
		freq = 30 * 60 * 1000; // 30min
		// Base delay for retries after a failed load; update quarters it to 15,000 ms for the
		// first two retries.
		retryInterval = 60 * 1000;
		nextCheckTime = 0;
		reloads = 0;
		unitsChanged = false;
	}

	/**
	 * 37 = ground + 2 clouds + 2 bolts + 32 precipitation slots; the phase-1 wait in update sums
	 * the state of indices 1 to 36.
	 */
	public ParticleHost sprites[] = new ParticleHost[37];

	/**
	 * All three precipitation arrays must have the same length, because animate and update index
	 * hailstones and rainDrops using snowflakes.length.
	 */
	Wave snowflakes[] = new Wave[32];
	Spray rainDrops[] = new Spray[32];
	Orbiter hailstones[] = new Orbiter[32];

	Dropper bolts[] = new Dropper[2];
	Particle clouds[] = new Particle[2];
	Boost fogBanks[] = new Boost[2];

	int tick = 0;

	double lat = 0.0d;
	double lon = 0.0d;

	String lastCondition = null;

	int high = 0, low = 0;
	boolean home = true, northern = true, enabled = true, locationSet = false;
	boolean fahrenheit = true; // display fahrenheit = true, celcius = false
	String unitSuffix = " F";
	boolean unitsChanged = false;

	Random random;

	CountdownClock clock;

	Vector3 homeVector;

	Moon lunarCycle;

	PrayerTimes sunPosition;

	boolean isDaytime;

	boolean wasDaytime;

	Drop ground;

	int day, moon;

	boolean forecastChanged;

	int forecastIndex;

	/**
	 * Clears cacheValid once more than 86,400,000 ms (24 h) have passed since startTime; once
	 * clear, update shows the settings prompt instead of "Loading" when a stale forecast is
	 * dropped in mode 0.
	 */
	void checkStale() {
		if (cacheValid) {
			if (System.currentTimeMillis() - startTime > (24 * 3600 * 1000)) {
				cacheValid = false;
			}
		}
	}

	/**
	 * Passes d to orbit on every precipitation effect and to setAngle on both bolts; the per-frame
	 * stepping happens in update.
	 */
	public void animate(float d) {
		for (int i = 0; i < snowflakes.length; i++) {
			snowflakes[i].orbit(d);
			hailstones[i].orbit(d);
			rainDrops[i].orbit(d);
		}
		bolts[0].setAngle(d);
		bolts[1].setAngle(d);
	}

	float sample = 0.0f;

	int reloads = 0;
	long freq;
	long retryInterval;
	long nextCheckTime;

	public void setRefreshInterval(int milliseconds) {
		freq = milliseconds;
		// 0 is below any current time, so the next update starts a fetch at once with the new
		// interval.
		nextCheckTime = 0;

	}

	public void setForecast(Report f) {
		// state becomes 1 only when current conditions carry a temperature. Anything else,
		// including null, is reported as error 2. The report is applied on the next update.
		pendingForecast = f;
		if (pendingForecast != null && pendingForecast.getConditions() != null
				&& pendingForecast.getConditions().getTemperature() != null)
			state = 1;
		else
			state = 2;
		// forecastReady is never cleared, so from the first report onward update checks the change
		// flags each frame.
		forecastReady = true;
		forecastChanged = true;
	}

	String[] conditionNames = { "Clear", "Sunny", "Partly Sunny",
			"Mostly Sunny", "Scattered Thunderstorms", "Showers",
			"Scattered Showers", "Rain and Snow", "Overcast", "Light Snow",
			"Freezing Drizzle", "Chance of Rain", "Partly Cloudy",
			"Mostly Cloudy", "Chance of Storm", "Rain", "Chance of Snow",
			"Cloudy", "Mist", "Storm", "Thunderstorm", "Chance of TStorm",
			"Sleet", "Snow", "Icy", "Dust", "Fog", "Smoke", "Haze", "Flurries",
			"Light Rain", "Snow Showers", "Hail" };

	/**
	 * Matches case-insensitively and only starts effects; it never stops any, so the caller must
	 * release running ones first, as update does before entering phase 1. Names not matched
	 * exactly fall through to a keyword search at the end.
	 */
	public void setCondition(String conditions) {
		if (conditions.equalsIgnoreCase("Clear")) {
		} else if (conditions.equalsIgnoreCase("Sunny")) {
		} else if (conditions.equalsIgnoreCase("Partly Sunny")) {
			clouds[0].activate(false);
		} else if (conditions.equalsIgnoreCase("Mostly Sunny")) {
			clouds[1].activate(false);
		} else if (conditions.equalsIgnoreCase("Scattered Thunderstorms")) {
			clouds[0].activate(true);
			// Indices 0 to 7 all hang from clouds[0], so only the first cloud rains.
			for (int i = 0; i < 8; i++) {
				rainDrops[i].start();
			}
			bolts[0].start();
		} else if (conditions.equalsIgnoreCase("Showers")) {
			clouds[0].activate(true);
			for (int i = 0; i < 8; i++) {
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Scattered Showers")) {
			clouds[0].activate(false);
			for (int i = 0; i < 8; i++) {
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Rain and Snow")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 8; i++) {
				// Rain uses hosts 5 to 12 and 21 to 28, while snow at i + 8 and i + 24 uses hosts
				// 13 to 20 and 29 to 36, so no host sprite is driven by both rain and snow.
				rainDrops[i + 16].start();
				rainDrops[i].start();
				snowflakes[i + 16 + 8].start();
				snowflakes[i + 8].start();
			}
		} else if (conditions.equalsIgnoreCase("Overcast")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
		} else if (conditions.equalsIgnoreCase("Light Snow")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 4; i++) {
				snowflakes[i + 16].start();
				snowflakes[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Freezing Drizzle")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 4; i++) {
				rainDrops[i + 16].start();
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Chance of Rain")) {
			clouds[0].activate(false);
			clouds[1].activate(false);
			for (int i = 0; i < 4; i++) {
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Partly Cloudy")) {
			clouds[0].activate(false);
			clouds[1].activate(false);
		} else if (conditions.equalsIgnoreCase("Mostly Cloudy")) {
			clouds[0].activate(false);
			clouds[1].activate(false);
		} else if (conditions.equalsIgnoreCase("Chance of Storm")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 16; i++) {
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Rain")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 8; i++) {
				rainDrops[i + 16].start();
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Chance of Snow")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 8; i++) {
				snowflakes[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Cloudy")) {
			clouds[0].activate(false);
			clouds[1].activate(false);
		} else if (conditions.equalsIgnoreCase("Mist")) {
			fogBanks[0].start();
			fogBanks[1].start();
		} else if (conditions.equalsIgnoreCase("Storm")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 16; i++) {
				rainDrops[i + 16].start();
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Snow Thunderstorm")) {
			clouds[0].activate(true);
			clouds[1].activate(true);

			bolts[0].start();
			bolts[1].start();

			for (int i = 0; i < 16; i++) {
				snowflakes[i + 16].start();
				snowflakes[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Thunderstorm")) {
			clouds[0].activate(true);
			clouds[1].activate(true);

			bolts[0].start();
			bolts[1].start();

			for (int i = 0; i < 16; i++) {
				rainDrops[i + 16].start();
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Chance of TStorm")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			bolts[0].start();

			for (int i = 0; i < 16; i++) {
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Sleet")) {
			clouds[0].activate(true);
			clouds[1].activate(true);

			// Rain at 0, 1, 16 and 17 uses hosts 5, 6, 21 and 22, and snow at 4 to 7 and 20 to 23
			// uses hosts 9 to 12 and 25 to 28, so the two effects never share a host.
			for (int i = 0; i < 2; i++) {
				rainDrops[i + 16].start();
				rainDrops[i].start();
			}

			for (int i = 0; i < 4; i++) {
				snowflakes[i + 16 + 4].start();
				snowflakes[i + 4].start();
			}
		} else if (conditions.equalsIgnoreCase("Snow")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 16; i++) {
				snowflakes[i + 16].start();
				snowflakes[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Icy")) {
		} else if (conditions.equalsIgnoreCase("Dust")) {
		} else if (conditions.equalsIgnoreCase("Fog")) {
			fogBanks[0].start();
			fogBanks[1].start();
		} else if (conditions.equalsIgnoreCase("Smoke")) {
		} else if (conditions.equalsIgnoreCase("Haze")) {
			fogBanks[0].start();
			fogBanks[1].start();
		} else if (conditions.equalsIgnoreCase("Flurries")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 4; i++) {
				snowflakes[i + 16].start();
				snowflakes[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Light Rain")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 4; i++) {
				rainDrops[i + 16].start();
				rainDrops[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Snow Showers")) {
			clouds[0].activate(true);
			for (int i = 0; i < 4; i++) {
				snowflakes[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Hail")) {
			clouds[0].activate(true);
			clouds[1].activate(true);
			for (int i = 0; i < 16; i++) {
				hailstones[i + 16].start();
				hailstones[i].start();
			}
		} else if (conditions.equalsIgnoreCase("Hail Thunderstorm")) {
			clouds[0].activate(true);
			clouds[1].activate(true);

			bolts[0].start();
			bolts[1].start();

			for (int i = 0; i < 16; i++) {
				hailstones[i + 16].start();
				hailstones[i].start();
			}
		} else {
			// Each keyword is tested on its own, so several can combine; for example, "Heavy Snow
			// Storm" matches "snow" and "storm", activating clouds[0], snowflakes 0 to 3 and
			// bolts[0].
			if (conditions.toLowerCase().indexOf("cloud") != -1) {
				clouds[0].activate(true);
			}
			if (conditions.toLowerCase().indexOf("hail") != -1) {
				clouds[0].activate(true);
				for (int i = 0; i < 4; i++) {
					hailstones[i].start();
				}
			}
			if (conditions.toLowerCase().indexOf("rain") != -1) {
				clouds[0].activate(true);
				for (int i = 0; i < 4; i++) {
					rainDrops[i].start();
				}
			}
			if (conditions.toLowerCase().indexOf("snow") != -1) {
				clouds[0].activate(true);
				for (int i = 0; i < 4; i++) {
					snowflakes[i].start();
				}
			}
			if (conditions.toLowerCase().indexOf("storm") != -1) {
				clouds[0].activate(true);
				bolts[0].start();
			}
		}
	}

	public void setLocation(String latitude, String longitude) {
		// A non-numeric latitude throws NumberFormatException before anything changes; a bad
		// longitude throws after lat has already been replaced.
		lat = Double.valueOf(latitude).doubleValue();
		lon = Double.valueOf(longitude).doubleValue();
		// Forces a fetch on the next update for the new position.
		nextCheckTime = 0;
		clock.setLines("Loading", "", "");
		locationSet = true;
		sunPosition.setLocation((float) lat, (float) lon);
		// Latitude 0 counts as northern; northern decides whether update mirrors the moon phase.
		if (lat < 0.0d) {
			this.northern = false;
		} else {
			this.northern = true;
		}
		locationQuery = "";
	}

	public void setFahrenheit(boolean value) {
		fahrenheit = value;
		if (fahrenheit == true) {
			unitSuffix = " F";
		} else {
			unitSuffix = " C";
		}
		// Makes the next update rebuild the temperature text even when no new report has arrived.
		unitsChanged = true;
	}

	public void setClock(boolean valid, long time) {
		// A time of 0 means now; startTime is the base for the 24-hour check in checkStale.
		if (time != 0) {
			startTime = time;
		} else {
			startTime = System.currentTimeMillis();
		}
		this.cacheValid = valid;
	}

	// hex-encoded XOR key
	String xorkey = "0000000000000000000000";

	// XORs a hex string byte by byte with the hex key
	public String xorWithKey(String hex) {
		// Each two hex characters form one byte, combined with the key byte at the same position,
		// so the key must be at least as long as the input; an odd trailing character is ignored
		// because the loop runs length / 2 times.
		String out = "";
		for (int p = 0; p < hex.length() / 2; p++) {
			int keychar = Integer.parseInt(xorkey.substring(p * 2, (p + 1) * 2),
					16);
			int val = Integer.parseInt(hex.substring(p * 2, (p + 1) * 2), 16);
			int xor = keychar ^ val;
			String translated = Integer.toHexString(xor);
			// toHexString gives a single digit below 16, so for example 0x0a becomes "a" and is
			// padded to "0a" to keep two characters per byte.
			if (translated.length() < 2)
				translated = "0" + translated;
			out += translated;
		}
		return out;
	}

	public WeatherListener listener = null;

	String token = "YOUR_API_SECRET";

	public boolean ready = false;

	/**
	 * Cleared only by checkStale or by setClock(false, ...).
	 */
	boolean cacheValid = true;

	public long timeOffset = 0;

	int mode = 0;

	int refreshCount = 0;

	boolean forecastReady = false;

	/**
	 * When false, the reading at offset 0 is skipped while cycling through the days.
	 */
	boolean skipFirst = false;

	/**
	 * Seconds since the epoch of the last accepted report; update compares against it to drop a
	 * report that is more than 24 hours old.
	 */
	long lastUpdate = 0;

	public void requestRefresh() {
		refreshRequested = true;
	}

	private boolean refreshRequested = false;

	String clientId = "YOUR_CLIENT_ID";

	String[] endpoints = { "YOUR_ENDPOINT_KEY_1",
			"YOUR_ENDPOINT_KEY_2" };

	String accountId = "YOUR_ACCOUNT_ID";

	public void update(float d) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// getTimeInMillis is epoch time whatever the zone, so the GMT calendar only affects the
		// DATE check further down.
		if (nextCheckTime < c.getTimeInMillis()) {
			if (enabled) {
				if (locationSet) {
					// The next check is scheduled before the fetch starts, so a failing fetcher is
					// not restarted on every frame.
					nextCheckTime = c.getTimeInMillis() + freq;
					try {
						WeatherFetcher fetcher = new WeatherFetcher(this);
						// Coordinates are sent as millionths of a degree, truncated toward zero:
						// lat 51.5 and lon 10.25 give ",,,51500000,10250000".
						fetcher.cityName = ",,," + ((long) (lat * 1000000)) + ","
								+ ((long) (lon * 1000000));

						WeatherScene.state = 0;
						fetcher.start();
						nextFetchTime = Calendar.getInstance()
								.getTimeInMillis()
								+ freq;
					} catch (Exception e) {
					}
				}
			}
		}
		if (forecastReady) {
			String applyStatus = null;
			if (enabled) {
				// Output is rebuilt only when a report arrived, a refresh was requested or the
				// units changed.
				if (forecastChanged || refreshRequested || unitsChanged) {
					{
						if (unitsChanged) {
							unitsChanged = false;
						}
						try {
							if (forecastChanged) {
								// Stricter than setForecast: a report is also rejected here when
								// its summary is missing, even if state was set to 1.
								if (pendingForecast != null
										&& pendingForecast.getConditions() != null
										&& pendingForecast.getConditions()
												.getTemperature() != null
										&& pendingForecast.getConditions()
												.getSummary() != null) {
									forecast = pendingForecast;
									lastUpdate = System.currentTimeMillis() / 1000;
									reloads = 0;
									lastLoadTime = Calendar.getInstance()
											.getTimeInMillis();
								} else {
									long now = System.currentTimeMillis() / 1000;
									// A rejected report keeps the previous forecast on screen for
									// up to 24 hours after the last accepted one.
									if (now - lastUpdate > 24 * 3600) {
										forecast = null;
										if (!cacheValid && mode == 0) {
											clock.setLines("Go to", "Settings",
													"Support");
										} else {
											clock.setLines("Loading", "", "");
										}
										setStatus("", -1, "", "");
									}
									// Retries come 15,000 ms apart for the first two and 60,000 ms
									// apart for the next three. After five, the schedule set when
									// the fetch started applies. An accepted report resets the
									// count, and a pending refresh suppresses the retry.
									if (reloads < 5 && !refreshRequested) {
										long f = retryInterval;
										if (reloads < 2) {
											f /= 4;
										}
										nextCheckTime = c.getTimeInMillis()
												+ f;
										nextFetchTime = Calendar.getInstance()
												.getTimeInMillis()
												+ f;
										reloads++;
									}
								}
								forecastChanged = false;
							}
							if (forecast != null) {
								if (refreshRequested) {
									forecastIndex++;
								}
								// The index cycles over size + 1 values: 0 shows current
								// conditions and k shows reading k - 1; with 3 readings it runs 0,
								// 1, 2, 3 and back to 0.
								forecastIndex = forecastIndex
										% (forecast.getReadings().size() + 1);
								if (forecastIndex > 0) {
									ArrayList forecasts = forecast
											.getReadings();
									int offset = forecastIndex - 1;
									// With skipFirst false, index 1 jumps to 2, so 3 readings show
									// current, +1, +2. With a single reading the jump gives offset
									// 1, which is out of range, so the index drops back to 0.
									if (!skipFirst && offset == 0) {
										forecastIndex++;
										offset = forecastIndex - 1;
									}
									if (offset < forecasts.size()) {
										Reading doc = (Reading) forecasts
												.get(offset);
										applyStatus = doc.getLabel();
										// Reading temperatures are passed through
										// celsiusToFahrenheit in Fahrenheit mode and used
										// unchanged otherwise.
										if (fahrenheit) {
											high = TemperatureConverter
													.celsiusToFahrenheit(doc
															.getHigh());
											low = TemperatureConverter
													.celsiusToFahrenheit(doc
															.getLow());
										} else {
											high = doc.getHigh();
											low = doc.getLow();
										}
										setStatus(
												applyStatus,
												offset,
												"" + low + unitSuffix,
												"" + high + unitSuffix);
										clock.setLines("+" + offset + "d", ""
												+ low + unitSuffix, ""
												+ high + unitSuffix);
									} else {
										// Running past the last reading wraps to 0, and the block
										// below then renders current conditions in the same call.
										forecastIndex = 0;
									}
								}
								if (forecastIndex == 0) {
									Conditions cond = forecast.getConditions();
									if (cond != null) {
										applyStatus = cond.getSummary();
										if (fahrenheit) {
											high = TemperatureConverter
													.celsiusToFahrenheit(cond
															.getTemperature());
										} else {
											high = cond.getTemperature();
										}
										// Current conditions carry one temperature, kept in high,
										// so the low field is left empty.
										setStatus(applyStatus, 0, "", ""
												+ high + unitSuffix);
										clock.setLines("+0d ", "", "" + high
												+ unitSuffix);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// An effect change is triggered by a new summary or label, compared
						// without case, or by an explicit refresh even if the label is unchanged.
						boolean applied = false;
						if (applyStatus != null) {
							if (!applyStatus.equalsIgnoreCase(lastCondition)) {
								applied = true;
								lastCondition = applyStatus;
							} else if (refreshRequested) {
								applied = true;
							}
						}
						// Cleared whether or not anything was applied, so one request advances the
						// day index exactly once.
						refreshRequested = false;
						// If a wait is already running, the new lastCondition is still used,
						// because setCondition reads it only when the wait ends.
						if (phase == 0 && applied) {
							for (int i = 0; i < snowflakes.length; i++) {
								snowflakes[i].release();
								hailstones[i].release();
								rainDrops[i].release();
							}
							for (int i = 0; i < bolts.length; i++) {
								bolts[i].release();
								clouds[i].stop();
								fogBanks[i].release();
							}
							phase = 1;
						}
					}
				}
			}
		}
		if (phase == 1) {
			int t = 0;
			// Host 0, the ground, is left out; a sum of 0 means every released cloud, fog, bolt
			// and precipitation effect has finished.
			for (int i = 1; i < 37; i++)
				t += sprites[i].state;
			if (t == 0) {
				if (lastCondition != null) {
					setCondition(lastCondition);
				}
				phase = 0;
			}
		}
		if (day != c.get(Calendar.DATE)) {
			day = c.get(Calendar.DATE);
			// Recomputed once per GMT calendar date rather than every frame.
			moon = lunarCycle.getPhase(c, true);
			if (!northern) {
				// Mirrors the phase on a 12-step scale for the southern hemisphere: 3 becomes 9,
				// and 0 stays 0 through the modulo.
				moon = (12 - moon) % 12;
			}
		}
		Calendar today = Calendar.getInstance();
		if (isDaytime != sunPosition.isInWindow(today)) {
			ground.release();
			// isDaytime changes only once the ground host is no longer dirty, so this branch runs
			// again each frame until the restart succeeds.
			if (!sprites[0].dirty) {
				isDaytime = sunPosition.isInWindow(today);
				ground.start();
			}
		}
		sample += d;
		// Clouds, fog, ground and bolts are updated before the precipitation steps.
		for (int i = 0; i < clouds.length; i++) {
			clouds[i].update(d);
		}
		for (int i = 0; i < fogBanks.length; i++) {
			fogBanks[i].update(d);
		}
		ground.update(d);
		bolts[0].update(d);
		bolts[1].update(d);

		for (int i = 0; i < snowflakes.length; i++) {
			snowflakes[i].step(d);
			rainDrops[i].step(d);
			hailstones[i].step(d);
		}
	}

	public void setMode(int m) {
		// Entering mode 1 with no forecast yet forces an immediate fetch.
		if (forecast == null && m == 1) {
			nextCheckTime = 0;
		}
		mode = m;
	}

	int frames = 0;

	String locationQuery = "";

	public void setEnabled(boolean value) {
		enabled = value;
		// While disabled, update neither fetches nor applies reports, but it still animates the
		// running effects.
		if (!enabled) {
			state = 4;
			clock.setLines("", "", "");
			setStatus("", -1, "", "");
		} else {
			state = 0;
			nextCheckTime = 0;
		}
	}

	public String encodeKey(String hex) {
		return xorWithKey(hex);
	}

	int preference = 0, lastPreference = 0;

	public void setPreference(int p) {
		preference = p;
		lastPreference = preference;
		// A refetch is forced unless p is 0 or p - 1 equals savedMode; with savedMode 0, p = 1
		// keeps the schedule and p = 2 refetches at once.
		if (savedMode == p - 1 || p == 0) {
		} else {
			nextCheckTime = 0;
		}
	}

	public void setSkipFirst(boolean value) {
		skipFirst = value;
	}

	/**
	 * Set when the object is created and replaced by setClock; checkStale measures its 24 hours
	 * from here.
	 */
	private long startTime = System.currentTimeMillis();

}
