/*
 * Runs the main screen. onCreate wires eight image buttons to listener objects, each built with
 * this activity. The options menu routes to settings, sharing, the store page or the live
 * wallpaper chooser. launchWallpaperChooser and onActivityResult share the liveWallpaperFailed
 * flag: a failed launch shows dialog 1, and a return that carries the matching request code closes
 * the activity. Dialogs use the legacy showDialog/onCreateDialog pair: id 0 is a custom install
 * view with three buttons, and id 1 is a plain message with an OK button.
 */
package com.norlano.lw.clockdown.gle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norlano.lw.clockdown.wallpaper.Settings;

public class ClockDownActivity extends Activity {
	private static boolean firstRun = true;

	/**
	 * onActivityResult compares incoming results against this code to tell a return from the
	 * chooser apart from other results.
	 */
	private int requestCode = 1;
	/**
	 * Reset to false before each chooser launch and set true only when the launch throws.
	 */
	private boolean liveWallpaperFailed;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        setContentView(R.layout.main);

        findViewById(R.id.ImageButton1).setOnClickListener(new SetWallpaperButtonListener(this));

        findViewById(R.id.ImageButton6).setOnClickListener(new RateButtonListener(this));

        findViewById(R.id.ImageButton3).setOnClickListener(new ChristmasAppButtonListener(this));

        findViewById(R.id.imageButton4).setOnClickListener(new HalloweenAppButtonListener(this));

        findViewById(R.id.imageButton5).setOnClickListener(new HeartsAppButtonListener(this));

        findViewById(R.id.ImageButton26).setOnClickListener(new SantaAppButtonListener(this));

        findViewById(R.id.ImageButton2).setOnClickListener(new FlowersAppButtonListener(this));

        findViewById(R.id.ImageButton25).setOnClickListener(new VisitUsButtonListener(this));
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);	
        // The failure flag is tested before the request code. A true value left by an earlier
        // failed launch therefore shows the error dialog on any later result instead of finishing.
        if (liveWallpaperFailed) {
        	showDialog(1);
        } else if (requestCode == this.requestCode) {
        	// Closes this screen once the chooser returns, whatever resultCode it carries.
        	finish();
        } 
    }
    
    final void launchWallpaperChooser() {
        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            liveWallpaperFailed = false;
            // When no activity handles the chooser action, startActivityForResult throws and
            // control jumps to the catch block before the toast is shown.
            startActivityForResult(intent, requestCode);
            Toast.makeText(this,
            		"Please, choose \"Weather Clock & Countdowns Live Wallpaper\" from the list and tap \"Set Wallpaper\".",
            		Toast.LENGTH_LONG).show();            	
        } catch (Exception e) {
        	// Any exception, for example no activity handling the chooser action, is recorded for
        	// onActivityResult instead of propagating. No result comes back from a launch that
        	// failed, so the error dialog is shown here.
        	liveWallpaperFailed = true;
        	showDialog(1);
        }
    }
	 
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than 0 or 1, and a null result makes showDialog throw for
		// that id.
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
        // Id 0 ignores the title and message arguments and uses a fixed title with the inflated
        // install_view layout.
        if (id == 0) {
        	alert.setTitle("Weather Clock & Countdowns Live Wallpaper").setCancelable(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // If layout_root is not in the content view, the root passed is null and inflate
            // returns the inflated view itself.
            View layout = inflater.inflate(R.layout.install_view, (ViewGroup) findViewById(R.id.layout_root));
        	
			alert.setNeutralButton("Set as LW",
				new SetWallpaperListener(this)
			)
		   .setPositiveButton("Rate",
			new RateDialogListener(this)
		   )
		   .setNegativeButton("Cancel",
			 new CancelDialogListener(this)
		   )
           .setView(layout);
        }
        else {
        	alert.setTitle(title).setMessage(message).setCancelable(true);
	   		alert.setPositiveButton("OK",
	   			new OkDialogListener(this)
	   		);

            
         } 	
        
        // showDialog caches the created Dialog per id, so createDialog runs once per id for each
        // activity instance.
        return alert.create();
    }
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
    }
	
	private void openSettings() {
	    startActivity(new Intent(this, Settings.class));
	 } 
    
    
    private void shareApp() {
    	try {
	    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    	sendIntent.setType("text/plain");
	    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Weather Clock & Countdowns Live Wallpaper");
	    	sendIntent.putExtra(Intent.EXTRA_TEXT, "Look at this app for android: https://market.android.com/details?id=com.norlano.lw.clockdown.gle it is awesome, with weather,  clock and all your countdowns that you want.");
	    	// Any exception from building or starting the chooser is dropped, so the menu item
	    	// then does nothing.
	    	startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.msg_share_choose)));
    	}
    	catch (Exception ex) {    		
    	}
    }
    
    final void rateApp() {
    	try {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		// When nothing handles the market scheme, startActivity throws, and the swallowed
    		// exception leaves the screen unchanged.
    		intent.setData(Uri.parse("market://details?id=com.norlano.lw.clockdown.gle"));
    		startActivity(intent);
    	}
    	catch (Exception ex) {}
	}
    
    private void setAsLiveWallpaper() {
    	launchWallpaperChooser();
	}
    
	/**
	 * Does the same as rateApp for any package name, which is appended to the query without
	 * encoding.
	 */
	void openMarket(String pkg){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + pkg));
			startActivity(intent);
		}
		catch (Exception ex) {}		
	}
	
	void openUrl(String urlStr){
		// No exception is caught here, so an unresolvable URL throws ActivityNotFoundException to
		// the caller.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
	}
	
}
