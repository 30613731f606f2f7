/*
 * Shows an instructions screen that combines a +1 button, a licence check and a recurring rate
 * prompt with the same chooser, settings, share and store actions as the main screen. When the
 * saved flag pref_key_color_krotate is false, onCreate builds a LicenseChecker and starts
 * checkAccess with a callback that holds this activity; postResult posts results to a handler
 * created on the main thread. Static fields keep the rate-prompt state across instances in one
 * process: rateApp stamps when the store was opened, and onResume uses that stamp to decide
 * whether to show dialog 0. The Plus client connects in onStart and disconnects in onStop.
 */
package com.norlano.lw.clockdown.gle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.norlano.lw.clockdown.wallpaper.Settings;

public class InstructionsActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
	 
	/**
	 * onActivityResult compares against this code to recognise a return from the chooser.
	 */
	private int requestCode = 1;
	/**
	 * Cleared before each chooser launch and set only when the launch throws, then read by
	 * onActivityResult.
	 */
	private boolean wallpaperChooserFailed;

	/**
	 * Static, so it survives across instances. Each qualifying onResume flips it, so dialog 0
	 * appears only on every second one.
	 */
	private static boolean rateDialogArmed = false;
	/**
	 * Set true in onResume and never cleared in this class, so the rate prompt stays off for the
	 * rest of the process.
	 */
	private static boolean returnedFromMarket = false;
	/**
	 * Elapsed-realtime milliseconds at which rateApp opened the store, or 0 when no store visit is
	 * pending.
	 */
	private static long marketLeaveTime = 0;
	
	
    /**
     * Created only in the licence branch of onCreate; postResult depends on that branch having
     * run.
     */
    private Handler handler;
    SharedPreferences prefs;
    private boolean colorRotate;
    
    /**
     * A fixed 20-byte salt, the first 20 characters of the literal, passed to the AES-based
     * encoder that ServerManagedPolicy uses for its stored values.
     */
    private static final byte[] obfuscationSalt = "UNj7ay06PgiW6tbp+2hymP2BUmRnJqRHg6iuMqFW9UNj7ay06P86X+vI+rqTQDV".substring(0, 20)
            .getBytes();
	private LicenseCheckerCallback licenseCallback;

	private LicenseChecker licenseChecker = null;

	    
	 PlusOneButton plusOneButton;
    // The URL to +1.
    String appUrl = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle";
    
    PlusClient plusClient;
	
	
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        setContentView(R.layout.instructions);
        
		 // Build the Plus client; it connects in onStart.
	    plusClient = new PlusClient.Builder(this, this, this).clearScopes().build();

	    plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        prefs = getSharedPreferences("com.norlano.lw.clockdown.gle", MODE_PRIVATE);
        // When the flag is already true, the licence check and the handler are skipped entirely.
        // enableColorRotate is what sets it.
        colorRotate = prefs.getBoolean("pref_key_color_krotate", false);
        if (!this.colorRotate) {
		    this.handler = new Handler();            		
	    	// The device id plus two fixed 10-character fragments forms the per-device identity
	    	// given to the stored-policy encoder.
	    	String deviceId = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);
	    	deviceId += "nFtGhXzZyZIqETmm+j/jCmCdpBxmL0dh1COeubKB4HQRP/XSqIBb5Tho1g8Ne".substring(0,10);
	    	deviceId += "5SGyDU6IYr/uPO8FliJY400ej0J6S2WA3H8u3j0dkygIp5d7fF10BkeIHi8di7SAGapCA0V".substring(0,10);
	    	licenseCallback = new LicenseResultCallback(this);
	    	// The third argument is built by concatenating suffixes of seven fixed literals. The
	    	// policy stores server responses encoded with the salt, the package name and the
	    	// device identity above.
	    	licenseChecker = new LicenseChecker(this,
	            new ServerManagedPolicy(this, 
	            	new AESObfuscator(InstructionsActivity.obfuscationSalt, getPackageName(), deviceId)),
            	(new StringBuilder("VYM5AMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsFAY".substring(5))).append(
          	            	"dh1COeuI1N2vxJIVRpG9xLQVYM5A8DrnvcZxhuGkyNb2kkshnFtGhXz9smLVB".substring(7)).append(
     	            		"nFtGhXzZyZIqETmm+j/jCmCdpBxmL0dh1COeubKB4HQRP/XSqIBb5Tho1g8Ne".substring(7)).append(
        	            	"FLaOO0suatzPThltCCdlDHHxfa0XMHqEKIg5t0EkOl6JnH0VETCMslLabn/f".substring(6)).append(             		
        	            	"UNj7ay06PgiW6tbp+2hymP2BUmRnJqRHg6iuMqFW9UNj7ay06P86X+vI+rqTQDV".substring(9)).append(
        	            	"5SGyDU6IYr/uPO8FliJY400ej0J6S2WA3H8u3j0dkygIp5d7fF10BkeIHi8di7SAGapCA0V".substring(1)).append(
        	           	    "dRWYx+r0+PlhKfpSCXzWtfe0e5iQ9lOMTF9JGYDXZfFLaOO0gJxcvewIDAQAB".substring(3)).toString()
        	);            		
	         // The check runs asynchronously, and onDestroy releases the checker's service
	         // connection.
	         this.checkLicense();
		}

        	
    	findViewById(R.id.imageButton1).setOnClickListener(new InstructionsSetWallpaperButtonListener(this));
        findViewById(R.id.imageButton2).setOnClickListener(new InstructionsRateButtonListener(this));
        findViewById(R.id.imageButton3).setOnClickListener(new InstructionsSupportButtonListener(this));
      	
    }
	
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);	
        if (wallpaperChooserFailed) {
        	showDialog(1);
        } else if (requestCode == this.requestCode) {
        	finish();
        } 
    }
 
   
   @Override
    protected void onDestroy() {
        super.onDestroy();
        // licenseChecker stays null when onCreate skipped the licence branch.
        if (licenseChecker != null) {
        	licenseChecker.onDestroy();
        }
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null; 
		String title, message;
		switch (id) {
			case 0:
				title = getResources().getString(R.string.dlg_install_live_wallpaper_title);
				message = getResources().getString(R.string.dlg_install_live_wallpaper_msg);
				dialog = this.createDialog(id, title, message);
				break;
			case 1:
				title = getResources().getString(R.string.dlg_install_live_wallpaper_not_support_title);
				message = getResources().getString(R.string.dlg_install_live_wallpaper_not_support_msg);
				dialog = this.createDialog(id, title, message);
				break;
		}
		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_principal, menu);
        return true;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_config:
        	openSettings();
            return true; 
        case R.id.menu_share:
        	shareApp();
        	return true;
        case R.id.menu_rate:
        	rateApp();
        	return true;
        case R.id.menu_setaslw:
        	setAsLiveWallpaper();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }    

    private Dialog createDialog(int id, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (id == 0) {
        	alert.setTitle("Weather Clock & Countdowns Live Wallpaper").setCancelable(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.install_view, (ViewGroup) findViewById(R.id.layout_root));
        	
			alert.setNeutralButton("Set as LW",
				new InstructionsSetWallpaperListener(this)
			)
		   .setPositiveButton("Rate",
			new InstructionsRateListener(this)
		   )
		   .setNegativeButton("Later",
			 new InstructionsLaterListener(this)
		   )
           .setView(layout);
        }
        else {
        	alert.setTitle(title).setMessage(message).setCancelable(true);
	   		alert.setPositiveButton("OK",
	   			new InstructionsOkListener(this)
	   		);

            
         } 	
        
        return alert.create();
    }
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
    }
	
	private void openSettings() {
	    startActivity(new Intent(this, Settings.class));
	 } 

	void postResult(boolean result) {
		// Hands the boolean and this activity to a PostResultRunnable, which runs on the queue of
		// the thread that created the handler in onCreate.
		this.handler.post(new PostResultRunnable(this,result));
	}
    
    
    
    private void shareApp() {
    	try { 
	    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    	sendIntent.setType("text/plain");	    	
	    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Weather Clock & Countdowns Live Wallpaper for Android");
	    	sendIntent.putExtra(Intent.EXTRA_TEXT, "Look at this app for android: https://market.android.com/details?id=com.norlano.lw.clockdown.gle it is awesome, with weather,  clock and all your countdowns that you want.");
	    	startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.msg_share_choose)));
    	}
    	catch (Exception ex) {    		
    	}
    }
    
	
    final void sendSupportEmail() {
    	try {
	    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    	sendIntent.setType("text/plain");
	    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Weather Live Wallpaper support");
	    	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"livewallpapersupport@mail.example"});
	    	// Defaults to the current time when no install time was saved, which gives an elapsed
	    	// time of 0 and so the plain body.
	    	long initTime = prefs.getLong("pref_key_init_time", System.currentTimeMillis() / 1000);
	    	// The longer body with the device id is used only when more than 30*50 = 1500 seconds
	    	// have passed since pref_key_init_time and the color-rotate flag is still false. For
	    	// example, an install time 2000 seconds ago with the flag unset gives 2000 > 1500.
	    	String textBody = (((System.currentTimeMillis() / 1000) - initTime ) > (30*50)) && (!prefs.getBoolean("pref_key_color_krotate", false)) ?
	    			(new StringBuilder("Don't delete this line, license problem detected [")).append(Secure.getString(this.getContentResolver(),Secure.ANDROID_ID)).append("]\n\nWrite here your question").toString() :
	    				"Write here your question";
	    	sendIntent.putExtra(Intent.EXTRA_TEXT, textBody);
	    	startActivity(Intent.createChooser(sendIntent, "Send support email"));
    	}
    	catch (Exception ex) {    		
    	}
    }

    
    final void rateApp() {    	
    	// Stamped before the launch so onResume can measure how long the user was away; the stamp
    	// is set even if the launch then fails.
    	marketLeaveTime = SystemClock.elapsedRealtime();
    	try {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id=com.norlano.lw.clockdown.gle"));
    		startActivity(intent);
    	}
    	catch (Exception ex) {}
	}
	

    final void setAsLiveWallpaper() {
    	launchWallpaperChooser();
	}
    
	 
    final void launchWallpaperChooser() {
        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            wallpaperChooserFailed = false;
            startActivityForResult(intent, requestCode);
            Toast.makeText(this,
            		"Please, choose \"Weather Clock & Countdowns Live Wallpaper\" from the list and tap \"Set Wallpaper\".",
            		Toast.LENGTH_LONG).show();            	
        } catch (Exception e) {
        	wallpaperChooserFailed = true;
        	showDialog(1);
        }
    }
 
	
	
	
	@Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with request code 0, binding the button to the Plus client and the
        // store URL.
        plusOneButton.initialize(plusClient, appUrl, 0);
        boolean shown = prefs.getBoolean("nosomore", false);
    	long now = SystemClock.elapsedRealtime();
    	// A gap of more than 8000 ms since leaving for the store counts as a store visit. For
    	// example, leaving at 100000 and resuming at 109000 gives 9000 > 8000. A shorter gap, or
    	// no pending visit, resets the stamp to 0 so it cannot count later.
    	if ((InstructionsActivity.marketLeaveTime != 0) && ((now - marketLeaveTime) > 8000)) {
    		InstructionsActivity.returnedFromMarket = true;
    	}
    	else {
    		InstructionsActivity.marketLeaveTime = 0;;
    	}
    	
    	// The nosomore preference suppresses the prompt permanently, and returnedFromMarket
    	// suppresses it for the process. Otherwise resumes alternate between arming and showing,
    	// so dialog 0 appears on the second, fourth and later even-numbered qualifying resumes.
    	if (!shown && !InstructionsActivity.returnedFromMarket) {
    		if (InstructionsActivity.rateDialogArmed) {
    			this.showDialog(0);
    			InstructionsActivity.rateDialogArmed = false;
    		}
    		else {
    			InstructionsActivity.rateDialogArmed=true;
    		}
    		
    	}
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        // Paired with plusClient.disconnect() in onStop, following the activity's visible lifetime.
        plusClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        plusClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onDisconnected() {
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
    
    
    
    
    /**
     * Uses -1 as the missing default, so an unsaved install time never turns the flag on.
     * Otherwise, more than 1500 seconds since init calls enableColorRotate.
     */
    final void checkTrialExpired() {
		long initTime = prefs.getLong("pref_key_init_time", -1);
		long elapsed;
		if ((initTime != -1) && 
			((elapsed = (System.currentTimeMillis() / 1000 - initTime)) > (30*50))) {
			enableColorRotate();
		}
	}

	private void checkLicense() {
		licenseChecker.checkAccess(licenseCallback);
	}
	 
	/**
	 * commit writes synchronously. Afterwards the flag reads true, so the next onCreate skips the
	 * licence check and the support email keeps the plain body.
	 */
	public void enableColorRotate() {
    	final Editor editor = prefs.edit();
    	editor.putBoolean("pref_key_color_krotate", true);
    	editor.commit();    	
    }
    
	 
}
