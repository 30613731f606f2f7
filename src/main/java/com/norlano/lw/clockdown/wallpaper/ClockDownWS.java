/*
 * Runs as the live wallpaper service, creating a ClockDownEngine per request and holding the
 * licence state its engines share. applyPreferences must come after handler, license and
 * licenseChecker are set, because it stores the preferences and starts checkAccess at once.
 * setLicenseValid posts each answer as a KRotateEnabler on the handler, so the answer is applied
 * on the handler's thread.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.norlano.lib.gl.wallpaper.SceneRenderer;

/**
 * The wallpaper service. Each engine it creates builds a ClockRenderer, which hands this service
 * its handler, licence callback and licence checker.
 */
public class ClockDownWS extends SceneRenderer
{
    /**
     * The same salt as Settings and InstructionsActivity, so the cached licence data stays readable
     * to all three.
     */
    static final byte[] SALT = Settings.keyBytes;

    /**
     * The install time in ms, shared by every engine; 0 until an engine has loaded it.
     */
    static long lastRefresh = 0;

    Handler handler;
    LicenseCheckerCallback license;
    LicenseChecker licenseChecker;
    volatile boolean licenseValid = false;
    SharedPreferences prefs;
    /**
     * Seconds of the last licence check; -1 turns the periodic check off.
     */
    long refreshTime;

    @Override
    public Engine onCreateEngine()
    {
        // The service is passed as both constructor arguments.
        return new ClockDownEngine(this, this);
    }

    /**
     * The version code of the installed package, 0 when it cannot be read (never -1, which marks
     * a first run in the preferences).
     */
    static int getVersionCode(Context context)
    {
        try
        {
            // getPackageInfo throws NameNotFoundException for an unknown package; any exception at
            // all is caught below.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Keeps the engine's preferences, where a licensed answer is stored, and runs the licence
     * check; its answer comes back through setLicenseValid.
     */
    static void applyPreferences(ClockDownWS ws, SharedPreferences p)
    {
        ws.prefs = p;
        ws.licenseChecker.checkAccess(ws.license);
    }

    /**
     * The licence answer may come on another thread; it is handed to the main thread.
     */
    static void setLicenseValid(ClockDownWS ws, boolean valid)
    {
        // A new KRotateEnabler is built for every answer and carries the flag exactly as given.
        ws.handler.post(new KRotateEnabler(ws, valid));
    }
}
