/*
 * Configures and drives a GL live-wallpaper engine from the app's private SharedPreferences file.
 * The constructor seeds defaults on a first run, copies older settings into "_2" keys, registers
 * itself as a preference listener, builds a ClockRenderer and then calls reloadPreferences.
 * reloadPreferences copies the settings into renderer fields and pushes each one to
 * renderer.scene. After that, onSharedPreferenceChanged applies single-key changes the same way,
 * so most settings have a load path and a change path that must use matching keys, defaults and
 * conversions. Touch, gesture and home-screen offset callbacks forward input to the scene, and
 * onDestroy unregisters the listener and drops the renderer, after which the callbacks that need
 * it return early.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.norlano.lib.gl.input.TouchHandler;
import com.norlano.lib.gl.wallpaper.GLWallpaperEngine;
import com.norlano.lib.gl.wallpaper.SceneRenderer;
import com.norlano.a.graphics.WeatherListener;
import com.norlano.bounce.ball.Palette;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Acts as its own preference, gesture and double-tap listener, and in reloadPreferences registers
 * itself with the scene as its weather listener; the gesture detector only sees events while
 * renderer is non-null.
 */
class ClockDownEngine extends GLWallpaperEngine implements SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, WeatherListener
{
    /**
     * The wallpaper service that owns the engine; it is the Context for the gesture detector, the
     * preference file, string resources and the location manager.
     */
    final ClockDownWS service;
    /**
     * Passed to ClockRenderer and to getVersionCode; after construction the engine reaches the
     * scene through renderer.scene.
     */
    SceneRenderer scene;
    /**
     * Private preference file, read in full by reloadPreferences and watched key by key through
     * onSharedPreferenceChanged.
     */
    SharedPreferences preferences;
    /**
     * Created once in the constructor and set to null in onDestroy; the null checks in the
     * callbacks rely on that.
     */
    ClockRenderer renderer;

    /**
     * Overwritten from pref_true_color (default false) before first use; it selects the
     * 8-bit-per-channel EGL config in the constructor and the RGBA_8888 surface format in
     * onCreate.
     */
    private boolean trueColor = true;
    private GestureDetector gestureDetector;
    /**
     * Last home-screen x offset that moved the camera; it starts at 0.5, so the first scroll is
     * measured from the middle offset.
     */
    float lastOffset = 0.5f;
    /**
     * True on a first run, or when less than one day has passed since ClockDownWS.lastRefresh; it
     * is copied into the renderer and later passed to scene.setWorldTimer.
     */
    boolean recentInstall;

    public ClockDownEngine(ClockDownWS ws, SceneRenderer scn)
    {
        super(ws);

        service = ws;

        // The detector reports to this engine through the OnGestureListener methods; setting the
        // double-tap listener as well routes onSingleTapConfirmed and the double-tap callbacks
        // here too.
        gestureDetector = new GestureDetector(service, this);
        gestureDetector.setOnDoubleTapListener(this);

        scene = scn;

        preferences = service.getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE);
        // A missing pref_version reads as -1 and marks a first run; ver is the current version
        // code, which both the seeding and the migration write back as pref_version.
        int version = preferences.getInt("pref_version", -1);
        int ver = ClockDownWS.getVersionCode(scene);

        if (version == -1)
        {
            recentInstall = true;
            // Starts the one-day recent-install window now; lastRefresh is static, so every engine
            // instance in the process sees the same value.
            ClockDownWS.lastRefresh = System.currentTimeMillis();

            SharedPreferences.Editor editor = preferences.edit();

            // Temperature unit "0" is chosen only for country code US; any other country, or a
            // null one, gets "1". If the key were absent, reloadPreferences would fall back to
            // "0".
            String country = Locale.getDefault().getCountry();
            if (country != null)
            {
                if (country.equals("US"))
                {
                    editor.putString("pref_key_temp_unit", "0");
                }
                else
                {
                    editor.putString("pref_key_temp_unit", "1");
                }
            }
            else
            {
                editor.putString("pref_key_temp_unit", "1");
            }
            // Takes the first character of the device's localized time pattern. A pattern starting
            // with "h" turns 24-hour mode off and anything else turns it on. Example: "h:mm a"
            // yields "h", so pref_time_mode_24h is stored as false.
            String timeFormat = ((SimpleDateFormat) DateFormat.getTimeFormat(service)).toLocalizedPattern().substring(0,1);

            if (timeFormat.equals("h"))
            {
                editor.putBoolean("pref_time_mode_24h", false);
            }
            else
            {
                editor.putBoolean("pref_time_mode_24h", true);
            }
            // Weather scale 125 is read later as 125 / 100 = 1.25.
            editor.putInt("key_preference_weather_scale", 125);

            editor.putInt("pref_version", ver);

            editor.putBoolean("pref_key_noreverse_enabled", true);

            // The literal is kept only if the string resource lookup throws; the same name is
            // written to both the bare _0 key and the _0_name key.
            String cName = "Set your countdown";
            try
            {
                cName = service.getString(R.string.countdowndialog_defaultcountdownname);
            }
            catch (Exception ignore){}

            editor.putString("pref_key_countdown_0", cName);
            editor.putString("pref_key_countdown_0_name", cName);
            // Day 1 and month 5 are stored as given; both the load path and the change path pass
            // day and month unchanged to setCountdownEntry.
            editor.putInt("pref_key_countdown_0_day", 1);
            editor.putInt("pref_key_countdown_0_month", 5);
            // Copies the current values into the "_2" keys, falling back to fixed defaults; the
            // day/night flag is stored inverted in pref_key_daynight_enable_2.
            editor.putInt("key_preference_depth_brightness_2", preferences.getInt("key_preference_depth_brightness", 75));
            editor.putInt("key_preference_day_depth_brightness_2", preferences.getInt("key_preference_day_depth_brightness", 80));
            editor.putInt("key_preference_night_depth_brightness_2", preferences.getInt("key_preference_night_depth_brightness", 55));
            editor.putBoolean("pref_key_daynight_enable_2", !preferences.getBoolean("pref_key_daynight_enable", true));
            editor.putString("pref_theme_sel_2", preferences.getString("pref_theme_sel", "0"));

            // colors and defaults are parallel arrays in the same order as slots 0 to 6 of
            // renderer.dayColors and nightColors. Day keys default to defaults[i] and night keys
            // to its negation, which matches the per-key defaults in reloadPreferences, so all
            // three places must change together.
            String[] colors = {"red", "yellow", "orange", "violet", "blue", "cyan", "green"};
            boolean[] defaults = {false, true, true, false, false, true, true};

            for (int i = 0; i < colors.length; i++)
            {
                editor.putBoolean("pref_key_night_color_" + colors[i] + "_2", preferences.getBoolean("pref_key_night_color_" + colors[i], !defaults[i]));
                editor.putBoolean("pref_key_day_color_" + colors[i] + "_2", preferences.getBoolean("pref_key_day_color_" + colors[i], defaults[i]));
            }
            // The listener is not registered yet, so these seeded values do not reach
            // onSharedPreferenceChanged.
            editor.commit();

            // Marks the seeded file as current, so the version < 21 block below runs on a first
            // run only when ver itself is below 21.
            version = ver;
        }
        else
        {
            // Load the stored install time once
            if (ClockDownWS.lastRefresh == 0)
            {
                // pref_key_init_time is written in seconds later in this constructor, so -1 means
                // it has never been written.
                ClockDownWS.lastRefresh = preferences.getLong("pref_key_init_time", -1);
                if (ClockDownWS.lastRefresh == -1)
                {
                    // Nothing was previously stored, set it to current time
                    ClockDownWS.lastRefresh = System.currentTimeMillis();
                }
                else
                {
                    // Stored value is the epoch in seconds, make it millis
                    ClockDownWS.lastRefresh = ClockDownWS.lastRefresh * 1000;
                }
            }

            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. Example: a start time 3 hours
            // old gives recentInstall true, while one 25 hours old gives false.
            if ((System.currentTimeMillis() - ClockDownWS.lastRefresh) < (24 * 60 * 60 * 1000))
            {
                recentInstall = true;
            }
            else
            {
                recentInstall = false;
            }
        }

        // Copy settings to the "_2" keys for versions before 21
        if (version < 21)
        {
            // Runs for an existing file whose stored pref_version is below 21 and repeats the
            // first-run copy with the same defaults; after the commit, pref_version equals ver.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("key_preference_depth_brightness_2", preferences.getInt("key_preference_depth_brightness", 75));
            editor.putInt("key_preference_day_depth_brightness_2", preferences.getInt("key_preference_day_depth_brightness", 80));
            editor.putInt("key_preference_night_depth_brightness_2", preferences.getInt("key_preference_night_depth_brightness", 55));
            editor.putBoolean("pref_key_daynight_enable_2", !preferences.getBoolean("pref_key_daynight_enable", true));
            editor.putString("pref_theme_sel_2", preferences.getString("pref_theme_sel", "0"));

            String[] colors = {"red", "yellow", "orange", "violet", "blue", "cyan", "green"};
            boolean[] defaults = {false, true, true, false, false, true, true};

            for (int i = 0; i < colors.length; i++)
            {
                editor.putBoolean("pref_key_night_color_" + colors[i] + "_2", preferences.getBoolean("pref_key_night_color_" + colors[i], !defaults[i]));
                editor.putBoolean("pref_key_day_color_" + colors[i] + "_2", preferences.getBoolean("pref_key_day_color_" + colors[i], defaults[i]));
            }

            editor.putInt("pref_version", ver);
            editor.commit();
        }

        SharedPreferences.Editor edt = preferences.edit();
        // Written before the listener is registered, so it triggers no callback.
        edt.putBoolean("pref_previewislaunched", true);
        edt.commit();

        // Registered before renderer exists. While renderer is null, onSharedPreferenceChanged
        // returns right after its trueColor check, which covers the pref_key_init_time write just
        // below.
        preferences.registerOnSharedPreferenceChangeListener(this);

        long initTime = preferences.getLong("pref_key_init_time", -1);
        if (initTime == -1)
        {
            // Stores the first-run time in whole seconds, which the else branch above multiplies
            // by 1000 on a later start. Example: 5,123 ms is stored as 5 and read back as 5,000
            // ms.
            long time = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong("pref_key_init_time", time);
            edit.commit();
        }

        // Read before the renderer is set, so the EGL config below is chosen ahead of setRenderer.
        trueColor = preferences.getBoolean("pref_true_color", false);

        // The renderer receives the engine as its third argument; recentInstall is copied over
        // before reloadPreferences passes it to scene.setWorldTimer.
        renderer = new ClockRenderer(ws, scn, this);
        renderer.recentInstall = recentInstall;

        if (trueColor)
        {
            // Requests 8 bits each for red, green, blue and alpha, with 0 depth and 0 stencil
            // bits, matching the RGBA_8888 surface format set in onCreate.
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        }

        setRenderer(renderer);
        // Needs renderer to be set, so it follows the renderer's creation. It also registers this
        // engine as the scene's weather listener and may call refreshLocation.
        reloadPreferences();

        // Frames are drawn only when requested, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Keeps only characters found in allowedChars, in their original order, and stops once 50
     * non-space characters have been kept; empty or whitespace-only input returns an empty string.
     * Example: "Tom's 30th ★" becomes "Tom's 30th " because the star is not in the list.
     * Characters are checked one UTF-16 unit at a time, so a character outside the basic plane is
     * dropped.
     */
    String filterText(String text)
    {
        String allowedChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÇüéâäàåçêëèïîìÄÅÉæÆôöòûùÿÖÜáíóúñÑ,/:-+!ő' ";
        String outText = "";

        if (!text.trim().equals(""))
        {
            int count = 0;
            int spaces = 0;
            for (int i = 0; i < text.length(); i++)
            {
                String chr = text.substring(i, i + 1);
                int pos = allowedChars.indexOf(chr);

                if (pos != -1)
                {
                    // Spaces are kept in the output, so a name can run past 50 characters in
                    // total. Example: 50 letters separated by single spaces stop at the 50th
                    // letter with 49 spaces kept, 99 characters in all.
                    outText += chr;
                    if (chr.equals(" "))
                    {
                        spaces++;
                    }
                    count++;
                    // At most 50 accepted characters, spaces not counted
                    if (count - spaces == 50)
                    {
                        break;
                    }
                }
            }
        }

        return outText;
    }

    /**
     * Overwrites the depth colour set by loadLightSettings with a fixed RGB for preset themes 0 to
     * 6, in the same red, yellow, orange, violet, blue, cyan, green order used by the colour keys.
     * Any other themeIndex leaves the gradient colour in place. The components are 0-to-1 floats,
     * as passed to scene.setColor.
     */
    void applyThemeColors()
    {
        switch (renderer.themeIndex)
        {
            case 0:
                // Red
                renderer.depthRed = 1.0f;
                renderer.depthGreen = 0.25f;
                renderer.depthBlue = 0.25f;
                break;
            case 1:
                // Yellow
                renderer.depthRed = 1.0f;
                renderer.depthGreen = 0.9f;
                renderer.depthBlue = 0.25f;
                break;
            case 2:
                // Orange
                renderer.depthRed = 1.0f;
                renderer.depthGreen = 0.61f;
                renderer.depthBlue = 0.25f;
                break;
            case 3:
                // Violet
                renderer.depthRed = 0.5f;
                renderer.depthGreen = 0.0f;
                renderer.depthBlue = 0.99f;
                break;
            case 4:
                // Blue
                renderer.depthRed = 0.25f;
                renderer.depthGreen = 0.37f;
                renderer.depthBlue = 1.0f;
                break;
            case 5:
                // Cyan
                renderer.depthRed = 0.25f;
                renderer.depthGreen = 0.96f;
                renderer.depthBlue = 1.0f;
                break;
            case 6:
                // Green
                renderer.depthRed = 0.25f;
                renderer.depthGreen = 1.0f;
                renderer.depthBlue = 0.45f;
                break;
        }
    }

    /**
     * Derives brightness, depth RGB and lightColor from the theme and custom-colour keys. Callers
     * must set renderer.themeIndex first and push the results to the scene afterwards.
     */
    void loadLightSettings()
    {
        // Scales the integer preference by 7.5 / 100: the default 40 gives 3.0 and 100 gives 7.5.
        renderer.depthBrightness = 7.5f * preferences.getInt("key_preference_depth_brightness", 40) / 100.0f;

        // The stored value is an index into Palette.gradientColors (default 180), and an
        // out-of-range index throws ArrayIndexOutOfBoundsException. The packed 0xRRGGBB is split
        // into three 0-to-1 floats. Example: 0xFF8040 gives red 255/255 = 1.0, green 128/255 ≈
        // 0.502 and blue 64/255 ≈ 0.251.
        int depthColor = Palette.gradientColors[preferences.getInt("key_preference_depth_color", 180)];
        renderer.depthRed = (float) ((depthColor & 0xFF0000) >> 16) / 255.0f;
        renderer.depthGreen = (float) ((depthColor & 0xFF00) >> 8) / 255.0f;
        renderer.depthBlue = (float) (depthColor & 0xFF) / 255.0f;

        if (renderer.themeIndex == -1)
        {
            renderer.lightColor = Integer.valueOf(preferences.getString("pref_light_color", "0"));
        }

        // Negative themes, -1 for custom and -2 for auto cycle, take lightColor from
        // pref_light_color. A preset index becomes the light colour itself and replaces the
        // gradient RGB. A non-numeric stored string makes Integer.valueOf throw
        // NumberFormatException.
        if (renderer.themeIndex < 0)
        {
            renderer.lightColor = Integer.valueOf(preferences.getString("pref_light_color", "0"));
        }
        else
        {
            renderer.lightColor = renderer.themeIndex;
            applyThemeColors();
        }
    }

    /**
     * Copies the settings from preferences into renderer fields and pushes each one to
     * renderer.scene, using the same key-to-value conversions that onSharedPreferenceChanged
     * applies to single keys. It returns at once while renderer.scene is null. Integer.valueOf
     * throws NumberFormatException if a list preference holds non-numeric text.
     */
    public void reloadPreferences()
    {
        if (renderer.scene == null)
        {
            return;
        }
        // themeIndex must be set before loadLightSettings, which branches on it.
        renderer.themeIndex = Integer.valueOf(preferences.getString("pref_theme_sel", "0"));
        loadLightSettings();
        renderer.scene.setColor(renderer.depthRed, renderer.depthGreen, renderer.depthBlue, renderer.depthBrightness);
        renderer.scene.setPaletteIndex(renderer.lightColor);
        // Converts minutes to milliseconds: the default "30" gives 30 * 1000 * 60 = 1,800,000. The
        // product is an int, so values above 35,791 minutes overflow.
        renderer.sceneFrequencyMillis = Integer.valueOf(preferences.getString("pref_key_scene_feq", "30")) * 1000 * 60;

        // Theme -2 turns automatic cycling on at sceneFrequencyMillis; every other theme passes
        // false with the same interval.
        if (renderer.themeIndex == -2)
        {
            renderer.scene.setAutoCycle(true, renderer.sceneFrequencyMillis);
        }
        else
        {
            renderer.scene.setAutoCycle(false, renderer.sceneFrequencyMillis);
        }

        renderer.countdownsEnabled = preferences.getBoolean("pref_key_countdowns_enabled", true);
        renderer.scene.setCountdownsEnabled(renderer.countdownsEnabled);

        // Sends entries 0 to pref_countdown_number − 1, so the default of 1 sends only entry 0.
        // Missing keys fall back to day 25, month 11, and the name "Christmas" for entry 0 or
        // "Countdown i" for the others; names pass through filterText before display.
        int countdownCount = preferences.getInt("pref_countdown_number", 1);
        for (int i = 0; i < countdownCount; i++)
        {
            String defaultName = "Countdown " + i;
            if (i == 0)
            {
                defaultName = "Christmas";
            }

            String name = preferences.getString("pref_key_countdown_" + i + "_name", defaultName);
            name = filterText(name);

            int day = preferences.getInt("pref_key_countdown_" + i + "_day", 25);
            int month = preferences.getInt("pref_key_countdown_" + i + "_month", 11);
            boolean show = preferences.getBoolean("pref_key_countdown_" + i + "_active", true);
            boolean isDeleted = preferences.getBoolean("pref_key_countdown_" + i + "_isdeleted", false);
            // A deleted entry is still sent at its index, but always with show false.
            if (isDeleted)
            {
                show = false;
            }

            renderer.scene.setCountdownEntry(i, day, month, name, show);
        }

        renderer.time24h = preferences.getBoolean("pref_time_mode_24h", true);
        renderer.scene.setUse24Hour(renderer.time24h);

        renderer.countdownTime = preferences.getInt("key_preference_countdown_time", 25);
        renderer.scene.setPauseTime(renderer.countdownTime);

        renderer.flyMode = Integer.valueOf(preferences.getString("pref_light_flymode", "0"));
        // Minutes to milliseconds again: the default "30" gives 1,800,000, and setSwitchMode
        // receives the mode together with this interval.
        renderer.flyChangeMillis = Integer.valueOf(preferences.getString("pref_key_flychangeminuts", "30")) * 1000 * 60;
        renderer.scene.setSwitchMode(renderer.flyMode, renderer.flyChangeMillis);

        // Scale and position are stored as percentages: the defaults 70, 0 and 3 give zoom 0.7,
        // panY 0.0 and panX 0.03. setZoom takes all three together.
        renderer.zoom = preferences.getInt("key_preference_clk_scale", 70) / 100.0f;
        renderer.panY = (preferences.getInt("key_preference_clk_pos_y", 0)) / 100.0f;
        renderer.panX = preferences.getInt("key_preference_clk_pos_x", 3) / 100.0f;
        renderer.scene.setZoom(renderer.zoom, renderer.panX, renderer.panY);

        renderer.longDate = preferences.getBoolean("pref_date_mode_long", true);
        renderer.scene.setShowDate(renderer.longDate);

        renderer.countdownFreq30More = Integer.valueOf(preferences.getString("pref_countdown_freq_30more", "10"));
        renderer.countdownFreq15More = Integer.valueOf(preferences.getString("pref_countdown_freq_15more", "5"));
        renderer.countdownFreq2More = Integer.valueOf(preferences.getString("pref_countdown_freq_2more", "2"));
        renderer.countdownFreq2Under = Integer.valueOf(preferences.getString("pref_countdown_freq_2under", "5"));
        renderer.scene.setCountdownIntervals(renderer.countdownFreq30More, renderer.countdownFreq15More, renderer.countdownFreq2More, renderer.countdownFreq2Under);

        renderer.autoScrolling = preferences.getBoolean("pref_key_autoscrolling_enabled", false);
        renderer.scene.setCameraSwinging(renderer.autoScrolling);

        renderer.scrollingEnabled = preferences.getBoolean("pref_key_scrolling_enabled", true);

        // The default 200 gives a step of 2.0, which is used both as the touch scale and as the
        // multiplier in onOffsetsChanged.
        renderer.scrollStep = (preferences.getInt("key_preference_scrolling_step", 200) / 100.0f);
        renderer.scene.setTouchScale(renderer.scrollStep);

        renderer.fixedAngleEnabled = preferences.getBoolean("pref_key_fixed_angle_enabled", false);

        // Centres the stored value on 180 and multiplies by 0.017444445: the default 180 gives 0,
        // and 270 gives 90 * 0.017444445 ≈ 1.570. The swing is applied only while the fixed angle
        // is enabled, which also locks dragging.
        renderer.fixedAngle = (preferences.getInt("key_preference_fixed_angle", 180) - 180) * 0.017444445f;
        renderer.scene.setDragLocked(renderer.fixedAngleEnabled);

        if (renderer.fixedAngleEnabled)
        {
            renderer.scene.setCameraSwing(renderer.fixedAngle);
        }

        renderer.touchMode = preferences.getBoolean("pref_key_touchmode_enabled", true);
        renderer.scene.setTouchEnabled(renderer.touchMode);

        // Rebuilt once here after zoom and pan are set, just as the change handler does after each
        // zoom or pan key.
        renderer.updateProjection();

        // Coordinates are stored as strings. Without key_coordinates_is_set, the stored values are
        // not sent; refreshLocation tries the network provider's last known position instead.
        renderer.latitude = preferences.getString("key_latitude", "");
        renderer.longitude = preferences.getString("key_longitude", "");
        renderer.coordinatesSet = preferences.getBoolean("key_coordinates_is_set", false);

        if (!renderer.coordinatesSet)
        {
            refreshLocation();
        }
        else
        {
            renderer.scene.setWeatherLocation(renderer.latitude, renderer.longitude);
        }

        renderer.coordinatesState = preferences.getString("key_coordinates_set_state", "");
        renderer.coordinatesAddress = preferences.getString("key_coordinates_address", "");
        renderer.coordinatesMethod = preferences.getInt("key_coordinates_method", 0);
        renderer.timedUpdate = preferences.getBoolean("key_coordinates_check_for_updates", false);

        renderer.detailLevel = Integer.valueOf(preferences.getString("pref_key_detail_level", "0"));
        renderer.lightSize = Integer.valueOf(preferences.getString("pref_key_light_size", "0"));
        // Detail level and light size are folded into one style index: detail 2 with size 1 gives
        // 2 + 1 * 3 = 5.
        renderer.scene.setStyle(renderer.detailLevel + renderer.lightSize * 3);

        renderer.weatherEnabled = preferences.getBoolean("pref_key_weather_enable", true);
        renderer.scene.setShowCharacters(renderer.weatherEnabled);

        renderer.dayNightEnabled = preferences.getBoolean("pref_key_daynight_enable", true);
        renderer.scene.setManualMode(renderer.dayNightEnabled);

        renderer.moonPhases = preferences.getBoolean("pref_key_moonphases", true);
        renderer.scene.setShowDecor(renderer.moonPhases);

        renderer.dayNightColorChange = preferences.getBoolean("pref_key_daynight_color_change", true);
        renderer.scene.setAutoPalette(renderer.dayNightColorChange);

        // Each enabled colour puts its own index in its slot and a disabled one puts -1. With the
        // defaults, the day array becomes {-1, 1, 2, -1, -1, 5, 6}.
        boolean temp = preferences.getBoolean("pref_key_day_color_red", false);
        renderer.dayColors[0] = temp ? 0 : -1;

        temp = preferences.getBoolean("pref_key_day_color_yellow", true);
        renderer.dayColors[1] = temp ? 1 : -1;

        temp = preferences.getBoolean("pref_key_day_color_orange", true);
        renderer.dayColors[2] = temp ? 2 : -1;

        temp = preferences.getBoolean("pref_key_day_color_violet", false);
        renderer.dayColors[3] = temp ? 3 : -1;

        temp = preferences.getBoolean("pref_key_day_color_blue", false);
        renderer.dayColors[4] = temp ? 4 : -1;

        temp = preferences.getBoolean("pref_key_day_color_cyan", true);
        renderer.dayColors[5] = temp ? 5 : -1;

        temp = preferences.getBoolean("pref_key_day_color_green", true);
        renderer.dayColors[6] = temp ? 6 : -1;

        renderer.scene.setDayStyles(renderer.dayColors);

        // Same scheme for night colours, with inverted defaults: {0, -1, -1, 3, 4, -1, -1} when no
        // night key is stored.
        temp = preferences.getBoolean("pref_key_night_color_red", true);
        renderer.nightColors[0] = temp ? 0 : -1;

        temp = preferences.getBoolean("pref_key_night_color_yellow", false);
        renderer.nightColors[1] = temp ? 1 : -1;

        temp = preferences.getBoolean("pref_key_night_color_orange", false);
        renderer.nightColors[2] = temp ? 2 : -1;

        temp = preferences.getBoolean("pref_key_night_color_violet", true);
        renderer.nightColors[3] = temp ? 3 : -1;

        temp = preferences.getBoolean("pref_key_night_color_blue", true);
        renderer.nightColors[4] = temp ? 4 : -1;

        temp = preferences.getBoolean("pref_key_night_color_cyan", false);
        renderer.nightColors[5] = temp ? 5 : -1;

        temp = preferences.getBoolean("pref_key_night_color_green", false);
        renderer.nightColors[6] = temp ? 6 : -1;

        renderer.scene.setNightStyles(renderer.nightColors);

        renderer.dayFlyMode = Integer.valueOf(preferences.getString("pref_light_dayflymode", "0"));
        renderer.scene.setDayMusic(renderer.dayFlyMode);

        renderer.nightFlyMode = Integer.valueOf(preferences.getString("pref_light_nightflymode", "1"));
        renderer.scene.setNightMusic(renderer.nightFlyMode);

        // Same 7.5 / 100 scaling as depth brightness: day 80 gives 6.0 and night 55 gives 4.125.
        renderer.dayBrightness = 7.5f * preferences.getInt("key_preference_day_depth_brightness", 80) / 100.0f;
        renderer.scene.setDayBrightness(renderer.dayBrightness);

        renderer.nightBrightness = 7.5f * preferences.getInt("key_preference_night_depth_brightness", 55) / 100.0f;
        renderer.scene.setNightBrightness(renderer.nightBrightness);

        renderer.tempUnit = Integer.valueOf(preferences.getString("pref_key_temp_unit", "0"));
        renderer.scene.setTemperatureUnit(renderer.tempUnit);

        renderer.scrollMode = Integer.valueOf(preferences.getString("pref_light_scrollmode", "1"));
        renderer.scene.setDragMode(renderer.scrollMode);

        // Minutes to milliseconds: the default "60" gives 3,600,000.
        renderer.weatherUpdateMillis = Integer.valueOf(preferences.getString("pref_weather_update_time", "60")) * 1000 * 60;
        renderer.scene.setWeatherInterval(renderer.weatherUpdateMillis);

        renderer.currentForecast = preferences.getBoolean("pref_key_current_forecast", false);
        renderer.scene.setCurrentForecast(renderer.currentForecast);

        renderer.noReverse = preferences.getBoolean("pref_key_noreverse_enabled", false);
        renderer.scene.setCameraClamped(renderer.noReverse);

        // Reads the stored weather key, ln and ticket (defaults empty, -1 and 0) and hands all
        // three to the scene in one call.
        renderer.weatherKey = preferences.getString("pref_weather_key", "");
        renderer.weatherLn = preferences.getInt("pref_weather_ln", -1);
        renderer.weatherTicket = preferences.getLong("pref_weather_ticket", 0);
        renderer.scene.setCharacter(renderer.weatherLn, renderer.weatherKey, renderer.weatherTicket);
        renderer.scene.setWeatherListener(this);
        // Passes the recent-install flag and the shared ClockDownWS.lastRefresh time, in
        // milliseconds.
        renderer.scene.setWorldTimer(renderer.recentInstall, ClockDownWS.lastRefresh);

        // The boolean is mapped to weather mode 1 when on and 0 when off.
        if (preferences.getBoolean("pref_key_color_krotate", false))
        {
            renderer.refreshState = 1;
        }
        else
        {
            renderer.refreshState = 0;
        }
        renderer.scene.setWeatherMode(renderer.refreshState);

        // 30 fps gives (1 / 30) * 1,000,000,000 ≈ 33,333,333 ns between frames, and 60 gives about
        // 16,666,667. A value of 0 makes 1.0f / 0 infinite, which the long cast turns into
        // Long.MAX_VALUE.
        int fps = Integer.valueOf(preferences.getString("pref_key_graphicsperformance", "30"));
        renderer.frameIntervalNanos = (long) ((1.0f / fps) * 1000000000);

        // Percentage 100 gives scale 1.0, and the first-run 125 gives 1.25. The load path passes
        // false as the last argument to setSceneScale and setPan, while the change handler passes
        // true. Only the x position is used; y is always 0.0.
        renderer.weatherScale = preferences.getInt("key_preference_weather_scale", 100) / 100.0f;
        renderer.scene.setSceneScale(renderer.weatherScale, false);
        renderer.weatherPosX = (preferences.getInt("key_preference_weather_pos_x", 0)) / 100.0f;
        renderer.scene.setPan(renderer.weatherPosX, 0.0f, false);

        renderer.weatherProvider = Integer.valueOf(preferences.getString("pref_key_weather_provider", "0"));
        renderer.scene.setWeatherProvider(renderer.weatherProvider);

        // The stored flag goes to setIgnoreDst without inversion.
        boolean daylightSaving = preferences.getBoolean("pref_key_enable_daysavingtime", false);
        renderer.scene.setIgnoreDst(daylightSaving);
    }

    /**
     * Reads the network provider's last known location. Only if its latitude or longitude string
     * differs from the renderer's does it update the renderer and commit the coordinates with an
     * empty address. That commit reaches onSharedPreferenceChanged, whose coordinate branch sends
     * the new position to the scene because coordinatesSet is now true. A null location changes
     * nothing, and any exception, such as a missing location permission, is swallowed.
     */
    public void refreshLocation()
    {
        try
        {
            // The next update time moves 2 * 60 * 60 * 1000 = 7,200,000 ms ahead before the
            // lookup, so it advances even when no location is found or the lookup throws.
            renderer.nextUpdateMillis = System.currentTimeMillis() + (2 * 60 * 60 * 1000);
            LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null)
            {
                String tLatitude = String.valueOf(loc.getLatitude());
                String tLongitude = String.valueOf(loc.getLongitude());
                // Compared as strings, so a location whose String.valueOf(double) text equals the
                // stored strings causes no write.
                if (!tLatitude.equals(renderer.latitude) || !tLongitude.equals(renderer.longitude))
                {
                    renderer.latitude = tLatitude;
                    renderer.longitude = tLongitude;
                    renderer.coordinatesSet = true;

                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("key_latitude", renderer.latitude);
                    edit.putString("key_longitude", renderer.longitude);
                    edit.putString("key_coordinates_address", "");
                    edit.putBoolean("key_coordinates_is_set", renderer.coordinatesSet);
                    edit.commit();
                }
            }
        }
        catch (Exception ignore){}
    }

    @Override
    public void onCreate(SurfaceHolder holder)
    {
        // The surface format is set after the superclass has handled creation, and only when true
        // colour was read as on in the constructor, matching the 8888 EGL config chosen there.
        super.onCreate(holder);
        if (trueColor)
        {
            holder.setFormat(PixelFormat.RGBA_8888);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The listener registered in the constructor goes with the engine.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        // The renderer is reset and then nulled, so the preference, offset and touch callbacks
        // return early for any event that still arrives.
        if (renderer != null) {renderer.reset();}
        renderer = null;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // Returning false leaves double taps unhandled; only single taps reach the scene, through
        // onSingleTapUp.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Scrolls and flings are not consumed here; when scrolling is enabled, onTouchEvent has
        // already forwarded the raw events to the touch conduit.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key)
    {
        // This will be called every time you change any sort of preference under preferences

        if (preferences == null) {return;}
        // Checked before the renderer null checks, so it is recorded even while renderer is null.
        // Only the field changes here; it is read again only by onCreate and by a new engine's
        // constructor.
        if (key.equalsIgnoreCase("pref_true_color"))
        {
            boolean temp = preferences.getBoolean("pref_true_color", false);

            if (temp != trueColor)
            {
                trueColor = temp;
            }
        }

        if (renderer == null) {return;}

        if (renderer.scene == null) {return;}

        // The coordinate keys are reloaded as a group. The scene receives them only while
        // key_coordinates_is_set is true, so clearing the flag leaves the last location in the
        // scene.
        if (key.equalsIgnoreCase("key_latitude") || key.equalsIgnoreCase("key_longitude") || key.equalsIgnoreCase("key_coordinates_is_set"))
        {
            renderer.latitude = preferences.getString("key_latitude", "");
            renderer.longitude = preferences.getString("key_longitude", "");
            renderer.coordinatesSet = preferences.getBoolean("key_coordinates_is_set", false);

            if (renderer.coordinatesSet)
            {
                renderer.scene.setWeatherLocation(renderer.latitude, renderer.longitude);
            }
        }

        if (key.equalsIgnoreCase("key_coordinates_method"))
        {
            renderer.coordinatesMethod = preferences.getInt("key_coordinates_method", 0);
        }

        if (key.equalsIgnoreCase("key_coordinates_check_for_updates"))
        {
            renderer.timedUpdate = preferences.getBoolean("key_coordinates_check_for_updates", false);
        }

        // Same order as reloadPreferences: themeIndex first, then loadLightSettings, then colour,
        // palette index and the auto-cycle flag pushed to the scene.
        if (key.equalsIgnoreCase("pref_theme_sel"))
        {
            renderer.themeIndex = Integer.valueOf(preferences.getString("pref_theme_sel", "0"));
            loadLightSettings();
            renderer.scene.setColor(renderer.depthRed, renderer.depthGreen, renderer.depthBlue, renderer.depthBrightness);
            renderer.scene.setPaletteIndex(renderer.lightColor);
            if (renderer.themeIndex == -2)
            {
                renderer.scene.setAutoCycle(true, renderer.sceneFrequencyMillis);
            }
            else
            {
                renderer.scene.setAutoCycle(false, renderer.sceneFrequencyMillis);
            }
        }

        if (key.equalsIgnoreCase("pref_key_scene_feq"))
        {
            // The new interval is resent with the current theme's auto-cycle flag, so changing the
            // frequency never switches cycling on or off.
            renderer.sceneFrequencyMillis = Integer.valueOf(preferences.getString("pref_key_scene_feq", "30")) * 1000 * 60;
            if (renderer.themeIndex == -2)
            {
                renderer.scene.setAutoCycle(true, renderer.sceneFrequencyMillis);
            }
            else
            {
                renderer.scene.setAutoCycle(false, renderer.sceneFrequencyMillis);
            }
        }

        if (key.equalsIgnoreCase("key_preference_depth_color") || key.equalsIgnoreCase("pref_light_color") || key.equalsIgnoreCase("key_preference_depth_brightness") || key.equalsIgnoreCase("key_preference_depth_heart_brightness"))
        {
            // Choosing a custom depth colour or light colour switches the theme to custom (-1), so
            // loadLightSettings then uses the gradient colour and pref_light_color. The listener
            // is unregistered around the commit so the pref_theme_sel write is not delivered back
            // here. A brightness key alone just reloads the light settings without touching the
            // theme.
            if (key.equalsIgnoreCase("key_preference_depth_color") || key.equalsIgnoreCase("pref_light_color"))
            {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("pref_theme_sel", "-1");
                renderer.themeIndex = -1;

                preferences.unregisterOnSharedPreferenceChangeListener(this);
                edit.commit();
                preferences.registerOnSharedPreferenceChangeListener(this);
            }

            loadLightSettings();
            renderer.scene.setColor(renderer.depthRed, renderer.depthGreen, renderer.depthBlue, renderer.depthBrightness);
            renderer.scene.setPaletteIndex(renderer.lightColor);
        }

        if (key.equalsIgnoreCase("pref_key_countdowns_enabled"))
        {
            renderer.countdownsEnabled = preferences.getBoolean("pref_key_countdowns_enabled", true);
            renderer.scene.setCountdownsEnabled(renderer.countdownsEnabled);
        }

        if (key.equalsIgnoreCase("key_preference_clk_scale"))
        {
            // Each zoom or pan key resends all three values and rebuilds the projection, so the
            // two fields that did not change must already hold their loaded values.
            renderer.zoom = preferences.getInt("key_preference_clk_scale", 80) / 100.0f;
            renderer.scene.setZoom(renderer.zoom, renderer.panX, renderer.panY);
            renderer.updateProjection();
        }

        if(key.equalsIgnoreCase("key_preference_clk_pos_y"))
        {
            renderer.panY = (preferences.getInt("key_preference_clk_pos_y", 0)) / 100.0f;
            renderer.scene.setZoom(renderer.zoom, renderer.panX, renderer.panY);
            renderer.updateProjection();
        }

        if (key.equalsIgnoreCase("key_preference_clk_pos_x"))
        {
            renderer.panX = preferences.getInt("key_preference_clk_pos_x", 3) / 100.0f;
            renderer.scene.setZoom(renderer.zoom, renderer.panX, renderer.panY);
            renderer.updateProjection();
        }

        if (key.equalsIgnoreCase("pref_date_mode_long"))
        {
            renderer.longDate = preferences.getBoolean("pref_date_mode_long", true);
            renderer.scene.setShowDate(renderer.longDate);
        }

        if (key.equalsIgnoreCase("pref_countdown_freq_30more"))
        {
            // Each interval key updates its own field and resends all four intervals; the other
            // three come from the values loaded earlier.
            renderer.countdownFreq30More = Integer.valueOf(preferences.getString("pref_countdown_freq_30more", "10"));
            renderer.scene.setCountdownIntervals(renderer.countdownFreq30More, renderer.countdownFreq15More, renderer.countdownFreq2More, renderer.countdownFreq2Under);
        }

        if (key.equalsIgnoreCase("pref_countdown_freq_15more"))
        {
            renderer.countdownFreq15More = Integer.valueOf(preferences.getString("pref_countdown_freq_15more", "5"));
            renderer.scene.setCountdownIntervals(renderer.countdownFreq30More, renderer.countdownFreq15More, renderer.countdownFreq2More, renderer.countdownFreq2Under);
        }

        if (key.equalsIgnoreCase("pref_countdown_freq_2more"))
        {
            renderer.countdownFreq2More = Integer.valueOf(preferences.getString("pref_countdown_freq_2more", "2"));
            renderer.scene.setCountdownIntervals(renderer.countdownFreq30More, renderer.countdownFreq15More, renderer.countdownFreq2More, renderer.countdownFreq2Under);
        }

        if (key.equalsIgnoreCase("pref_countdown_freq_2under"))
        {
            renderer.countdownFreq2Under = Integer.valueOf(preferences.getString("pref_countdown_freq_2under", "5"));
            renderer.scene.setCountdownIntervals(renderer.countdownFreq30More, renderer.countdownFreq15More, renderer.countdownFreq2More, renderer.countdownFreq2Under);
        }

        // Matches per-countdown keys such as pref_key_countdown_3_day and also the bare
        // pref_key_countdown_0 written on a first run. pref_key_countdowns_enabled does not match,
        // because "s" follows "countdown".
        if (key.indexOf("pref_key_countdown_") != -1)
        {
            // The countdown index sits between the prefix and the next "_" (or the end of the key)
            int index = key.lastIndexOf("_");
            // Example: for pref_key_countdown_3_day the last "_" is at 20 and the prefix length is
            // 19, so substring(19, 20) is "3". For pref_key_countdown_0 the last "_" is at 18,
            // inside the prefix, so the end becomes the key length and the index is "0". A
            // non-numeric index throws NumberFormatException.
            if ("pref_key_countdown_".length() > index){index = key.length();}

            int location = Integer.valueOf(key.substring("pref_key_countdown_".length(), index));

            int day = preferences.getInt("pref_key_countdown_" + location + "_day", 25);
            int month = preferences.getInt("pref_key_countdown_" + location + "_month", 11);
            String defaultCName = "Countdown " + location;
            if (location == 0)
            {
                defaultCName = "Christmas";
            }

            String name = preferences.getString("pref_key_countdown_" + location + "_name", defaultCName);
            name = filterText(name);

            boolean show = preferences.getBoolean("pref_key_countdown_" + location + "_active", true);
            boolean isDeleted = preferences.getBoolean("pref_key_countdown_" + location + "_isdeleted", false);
            if (isDeleted)
            {
                show = false;
            }

            // The HUD is reset before the changed entry is sent. Only this one entry is resent,
            // with the same defaults and the same deleted-means-hidden rule as reloadPreferences.
            renderer.scene.resetHud();
            renderer.scene.setCountdownEntry(location, day, month, name, show);
        }

        if (key.equalsIgnoreCase("pref_time_mode_24h"))
        {
            renderer.time24h = preferences.getBoolean("pref_time_mode_24h", true);
            renderer.scene.setUse24Hour(renderer.time24h);
        }

        if (key.equalsIgnoreCase("key_preference_countdown_time"))
        {
            renderer.countdownTime = preferences.getInt("key_preference_countdown_time", 25);
            renderer.scene.setPauseTime(renderer.countdownTime);
        }

        if (key.equalsIgnoreCase("pref_light_flymode"))
        {
            renderer.flyMode = Integer.valueOf(preferences.getString("pref_light_flymode", "0"));
            renderer.scene.setSwitchMode(renderer.flyMode, renderer.flyChangeMillis);

        }

        if (key.equalsIgnoreCase("pref_key_flychangeminuts"))
        {
            renderer.flyChangeMillis = Integer.valueOf(preferences.getString("pref_key_flychangeminuts", "30")) * 1000 * 60;
            renderer.scene.setSwitchMode(renderer.flyMode, renderer.flyChangeMillis);
        }

        if (key.equalsIgnoreCase("pref_key_autoscrolling_enabled"))
        {
            renderer.autoScrolling = preferences.getBoolean("pref_key_autoscrolling_enabled", false);
            renderer.scene.setCameraSwinging(renderer.autoScrolling);
        }

        if (key.equalsIgnoreCase("pref_key_scrolling_enabled"))
        {
            renderer.scrollingEnabled = preferences.getBoolean("pref_key_scrolling_enabled", true);
        }

        if (key.equalsIgnoreCase("key_preference_scrolling_step"))
        {
            renderer.scrollStep = (preferences.getInt("key_preference_scrolling_step", 200) / 100.0f);
            renderer.scene.setTouchScale(renderer.scrollStep);
        }

        if (key.equalsIgnoreCase("pref_key_fixed_angle_enabled"))
        {
            // Disabling the fixed angle unlocks dragging and also resets the swing to 0.0;
            // enabling it applies the stored fixedAngle.
            renderer.fixedAngleEnabled = preferences.getBoolean("pref_key_fixed_angle_enabled", false);
            renderer.scene.setDragLocked(renderer.fixedAngleEnabled);
            if (renderer.fixedAngleEnabled)
            {
                renderer.scene.setCameraSwing(renderer.fixedAngle);
            }
            else
            {
                renderer.scene.setCameraSwing(0.0f);
            }
        }

        if (key.equalsIgnoreCase("pref_key_touchmode_enabled"))
        {
            renderer.touchMode = preferences.getBoolean("pref_key_touchmode_enabled", true);
            renderer.scene.setTouchEnabled(renderer.touchMode);
        }

        if (key.equalsIgnoreCase("key_preference_fixed_angle"))
        {
            // The new angle is always stored, but it is sent to the scene only while the fixed
            // angle is enabled.
            renderer.fixedAngle = (preferences.getInt("key_preference_fixed_angle", 180) - 180) * 0.017444445f;
            if (renderer.fixedAngleEnabled)
            {
                renderer.scene.setCameraSwing(renderer.fixedAngle);
            }
        }

        if (key.equalsIgnoreCase("pref_key_detail_level"))
        {
            renderer.detailLevel = Integer.valueOf(preferences.getString("pref_key_detail_level", "0"));
            // Recomputes the combined style index from both fields, so a change to either key
            // keeps the other's current value.
            renderer.scene.setStyle(renderer.detailLevel + renderer.lightSize * 3);
        }

        if (key.equalsIgnoreCase("pref_key_light_size"))
        {
            renderer.lightSize = Integer.valueOf(preferences.getString("pref_key_light_size", "0"));
            renderer.scene.setStyle(renderer.detailLevel + renderer.lightSize * 3);
        }

        if (key.equalsIgnoreCase("pref_key_weather_enable"))
        {
            renderer.weatherEnabled = preferences.getBoolean("pref_key_weather_enable", true);
            renderer.scene.setShowCharacters(renderer.weatherEnabled);
        }

        if (key.equalsIgnoreCase("pref_key_daynight_enable"))
        {
            renderer.dayNightEnabled = preferences.getBoolean("pref_key_daynight_enable", true);
            renderer.scene.setManualMode(renderer.dayNightEnabled);
        }

        if (key.equalsIgnoreCase("pref_key_moonphases"))
        {
            renderer.moonPhases = preferences.getBoolean("pref_key_moonphases", true);
            renderer.scene.setShowDecor(renderer.moonPhases);
        }

        // Each colour key rewrites only its own slot and resends the whole day array, using the
        // same default as reloadPreferences.
        if (key.equalsIgnoreCase("pref_key_day_color_red"))
        {
            boolean temp = preferences.getBoolean("pref_key_day_color_red", false);
            renderer.dayColors[0] = temp ? 0 : -1;
            renderer.scene.setDayStyles(renderer.dayColors);
        }

        if (key.equalsIgnoreCase("pref_key_day_color_yellow"))
        {
            boolean temp = preferences.getBoolean("pref_key_day_color_yellow", true);
            renderer.dayColors[1] = temp ? 1 : -1;
            renderer.scene.setDayStyles(renderer.dayColors);
        }

        if (key.equalsIgnoreCase("pref_key_day_color_orange"))
        {
            boolean temp = preferences.getBoolean("pref_key_day_color_orange", true);
            renderer.dayColors[2] = temp ? 2 : -1;
            renderer.scene.setDayStyles(renderer.dayColors);
        }

        if (key.equalsIgnoreCase("pref_key_day_color_violet"))
        {
            boolean temp = preferences.getBoolean("pref_key_day_color_violet", false);
            renderer.dayColors[3] = temp ? 3 : -1;
            renderer.scene.setDayStyles(renderer.dayColors);
        }

        if (key.equalsIgnoreCase("pref_key_day_color_blue"))
        {
            boolean temp = preferences.getBoolean("pref_key_day_color_blue", false);
            renderer.dayColors[4] = temp ? 4 : -1;
            renderer.scene.setDayStyles(renderer.dayColors);
        }

        if (key.equalsIgnoreCase("pref_key_day_color_cyan"))
        {
            boolean temp = preferences.getBoolean("pref_key_day_color_cyan", true);
            renderer.dayColors[5] = temp ? 5 : -1;
            renderer.scene.setDayStyles(renderer.dayColors);
        }

        if (key.equalsIgnoreCase("pref_key_day_color_green"))
        {
            boolean temp = preferences.getBoolean("pref_key_day_color_green", true);
            renderer.dayColors[6] = temp ? 6 : -1;
            renderer.scene.setDayStyles(renderer.dayColors);
        }

        // Night keys follow the same one-slot rewrite and resend the whole night array.
        if (key.equalsIgnoreCase("pref_key_night_color_red"))
        {
            boolean temp = preferences.getBoolean("pref_key_night_color_red", true);
            renderer.nightColors[0] = temp ? 0 : -1;
            renderer.scene.setNightStyles(renderer.nightColors);
        }

        if (key.equalsIgnoreCase("pref_key_night_color_yellow"))
        {
            boolean temp = preferences.getBoolean("pref_key_night_color_yellow", false);
            renderer.nightColors[1] = temp ? 1 : -1;
            renderer.scene.setNightStyles(renderer.nightColors);
        }

        if (key.equalsIgnoreCase("pref_key_night_color_orange"))
        {
            boolean temp = preferences.getBoolean("pref_key_night_color_orange", false);
            renderer.nightColors[2] = temp ? 2 : -1;
            renderer.scene.setNightStyles(renderer.nightColors);
        }

        if (key.equalsIgnoreCase("pref_key_night_color_violet"))
        {
            boolean temp = preferences.getBoolean("pref_key_night_color_violet", true);
            renderer.nightColors[3] = temp ? 3 : -1;
            renderer.scene.setNightStyles(renderer.nightColors);
        }

        if (key.equalsIgnoreCase("pref_key_night_color_blue"))
        {
            boolean temp = preferences.getBoolean("pref_key_night_color_blue", true);
            renderer.nightColors[4] = temp ? 4 : -1;
            renderer.scene.setNightStyles(renderer.nightColors);
        }

        if (key.equalsIgnoreCase("pref_key_night_color_cyan"))
        {
            boolean temp = preferences.getBoolean("pref_key_night_color_cyan", false);
            renderer.nightColors[5] = temp ? 5 : -1;
            renderer.scene.setNightStyles(renderer.nightColors);
        }

        if (key.equalsIgnoreCase("pref_key_night_color_green"))
        {
            boolean temp = preferences.getBoolean("pref_key_night_color_green", false);
            renderer.nightColors[6] = temp ? 6 : -1;
            renderer.scene.setNightStyles(renderer.nightColors);
        }

        if (key.equalsIgnoreCase("pref_key_daynight_color_change"))
        {
            renderer.dayNightColorChange = preferences.getBoolean("pref_key_daynight_color_change", true);
            renderer.scene.setAutoPalette(renderer.dayNightColorChange);
        }

        if (key.equalsIgnoreCase("pref_light_dayflymode"))
        {
            renderer.dayFlyMode = Integer.valueOf(preferences.getString("pref_light_dayflymode", "0"));
            renderer.scene.setDayMusic(renderer.dayFlyMode);
        }

        if (key.equalsIgnoreCase("pref_light_nightflymode"))
        {
            renderer.nightFlyMode = Integer.valueOf(preferences.getString("pref_light_nightflymode", "1"));
            renderer.scene.setNightMusic(renderer.nightFlyMode);
        }

        if (key.equalsIgnoreCase("key_preference_day_depth_brightness"))
        {
            renderer.dayBrightness = 7.5f * preferences.getInt("key_preference_day_depth_brightness", 80) / 100.0f;
            renderer.scene.setDayBrightness(renderer.dayBrightness);
        }

        if (key.equalsIgnoreCase("key_preference_night_depth_brightness"))
        {
            renderer.nightBrightness = 7.5f * preferences.getInt("key_preference_night_depth_brightness", 55) / 100.0f;
            renderer.scene.setNightBrightness(renderer.nightBrightness);
        }

        if (key.equalsIgnoreCase("pref_key_temp_unit"))
        {
            renderer.tempUnit = Integer.valueOf(preferences.getString("pref_key_temp_unit", "0"));
            renderer.scene.setTemperatureUnit(renderer.tempUnit);
        }

        if (key.equalsIgnoreCase("pref_light_scrollmode"))
        {
            renderer.scrollMode = Integer.valueOf(preferences.getString("pref_light_scrollmode", "1"));
            renderer.scene.setDragMode(renderer.scrollMode);
        }

        if (key.equalsIgnoreCase("key_preference_weather_scale"))
        {
            renderer.weatherScale = preferences.getInt("key_preference_weather_scale", 100) / 100.0f;
            // The change path passes true to setSceneScale, unlike the load path.
            renderer.scene.setSceneScale(renderer.weatherScale, true);
        }

        // Either position key resends only the x position; y is always passed as 0.0.
        if (key.equalsIgnoreCase("key_preference_weather_pos_y") || key.equalsIgnoreCase("key_preference_weather_pos_x"))
        {
            renderer.weatherPosX = (preferences.getInt("key_preference_weather_pos_x", 0)) / 100.0f;
            renderer.scene.setPan(renderer.weatherPosX, 0.0f, true);
        }

        if (key.equalsIgnoreCase("pref_weather_update_time"))
        {
            renderer.weatherUpdateMillis = Integer.valueOf(preferences.getString("pref_weather_update_time", "60")) * 1000 * 60;
            renderer.scene.setWeatherInterval(renderer.weatherUpdateMillis);
        }

        if (key.equalsIgnoreCase("pref_key_current_forecast"))
        {
            renderer.currentForecast = preferences.getBoolean("pref_key_current_forecast", false);
            renderer.scene.setCurrentForecast(renderer.currentForecast);
        }

        if (key.equalsIgnoreCase("pref_key_noreverse_enabled"))
        {
            renderer.noReverse = preferences.getBoolean("pref_key_noreverse_enabled", false);
            renderer.scene.setCameraClamped(renderer.noReverse);
        }

        if (key.equalsIgnoreCase("pref_key_color_krotate"))
        {
            // Same 1-or-0 mapping as in reloadPreferences.
            if (preferences.getBoolean("pref_key_color_krotate", false))
            {
                renderer.refreshState = 1;
            }
            else
            {
                renderer.refreshState = 0;
            }
            renderer.scene.setWeatherMode(renderer.refreshState);
        }

        if (key.equalsIgnoreCase("pref_key_graphicsperformance"))
        {
            // Only the renderer's frame interval changes; nothing is sent to the scene. The same
            // zero-fps case as in reloadPreferences applies.
            int fps = Integer.valueOf(preferences.getString("pref_key_graphicsperformance", "30"));
            renderer.frameIntervalNanos = (long) ((1.0f / fps) * 1000000000);
        }

        if (key.equalsIgnoreCase("pref_key_weather_provider"))
        {
            renderer.weatherProvider = Integer.valueOf(preferences.getString("pref_key_weather_provider", "0"));
            renderer.scene.setWeatherProvider(renderer.weatherProvider);
        }

        if (key.equalsIgnoreCase("pref_key_enable_daysavingtime"))
        {
            boolean daylightSaving = preferences.getBoolean("pref_key_enable_daysavingtime", false);
            renderer.scene.setIgnoreDst(daylightSaving);
        }
    }

    /**
     * Moves the camera by the change in home-screen x offset since the last applied offset. The
     * condition holds only when the fixed angle is off, scrolling is enabled and scrollMode is 0.
     * Example: an offset moving from 0.5 to 0.75 with scrollStep 2.0 scrolls by 0.25 * 2.0 / 2 =
     * 0.25.
     */
    @Override
    public void onOffsetsChanged(float xOff, float lOff, float xStep,
                                 float yStep, int xPixels, int yPixels)
    {
        // Called when the home screen is scrolled
        if (renderer == null) {return;}
        if (renderer.scene == null) {return;}
        if (((renderer.scrollingEnabled && renderer.scrollMode == 0) || renderer.fixedAngleEnabled) && !renderer.fixedAngleEnabled)
        {
            renderer.scene.scrollCamera((xOff - lastOffset) * renderer.scrollStep / 2.0f);

            // lastOffset advances only when the camera moves, so the next delta is measured from
            // the last applied offset.
            lastOffset = xOff;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // Queues the tap position, in view pixels, for the scene, and still returns false.
        if (renderer == null) {return false;}
        if (renderer.scene == null) {return false;}
        renderer.scene.queueTouch(e.getX(), e.getY());
        return false;
    }

    @Override
    public void onTouchEvent(MotionEvent event)
    {
        // While scrolling is enabled, raw events first go to the TouchHandler conduit of
        // renderer.renderTarget with a null view; renderTarget must be a TouchHandler or the cast
        // throws. The gesture detector then sees every event while the renderer exists, and the
        // superclass gets the event last.
        if (renderer != null)
        {
            if (renderer.scrollingEnabled)
            {
                ((TouchHandler) renderer.renderTarget).conduit.onTouch(null, event);
            }

            gestureDetector.onTouchEvent(event);
        }

        super.onTouchEvent(event);
    }

}
