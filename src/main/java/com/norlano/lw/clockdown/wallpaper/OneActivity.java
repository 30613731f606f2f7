/*
 * Shows a title-less rating prompt with a +1 button and three click targets: rate, maybe and
 * never, each wired to its own listener built with this activity. openMarket opens this app's
 * store page through the market scheme.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.plus.PlusOneButton;

public class OneActivity extends Activity {
	
    String storeUrl = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle";
    PlusOneButton plusOneButton;
	
    
    /**
     * Any exception from starting the intent is swallowed, so on a device with nothing to handle
     * the market scheme the call does nothing.
     */
    final void openMarket(){
    	try {
       		 Intent intent = new Intent( Intent.ACTION_VIEW);
       		 intent.setData( Uri.parse( "market://details?id=com.norlano.lw.clockdown.gle"));
       		 startActivity(intent);
   		}catch(Exception ex){
   			
   		}
    }
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView; the platform throws if a window feature is requested
	    // after content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.one_dialog);
	    plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
	    
		findViewById(R.id.rate).setOnClickListener(new RememberRateClickListener(this));
		findViewById(R.id.linearLayoutMaybe).setOnClickListener(new CloseClickListener(this));
		findViewById(R.id.linearLayoutNever).setOnClickListener(new RememberCloseClickListener(this));

	}

	@Override
	public void onResume() {
	  super.onResume();
	  // Refresh the state of the +1 button each time the activity receives focus.
	  plusOneButton.initialize(storeUrl, 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
