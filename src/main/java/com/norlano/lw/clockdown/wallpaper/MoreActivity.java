/*
 * Shows nine other apps, each slot with an icon, a label and a tappable text that leads to that
 * app's store listing. The links, icon and text arrays share one app index, and the order array
 * maps a screen slot to that index, so slot i shows app order[i]. onCreate fills the slots in that
 * order, then gives each slot's text view its own listener built from the same links and order
 * arrays.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class MoreActivity extends Activity {

	/**
	 * Tries the store app's market scheme first; if starting that intent throws, for instance when
	 * no app handles the scheme, it opens the store's web page for the same package instead.
	 */
	void openStoreListing(String packageName){
		Uri uri;
		try{
			uri = Uri.parse("market://details?id="+packageName);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}catch(Exception e){
			uri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName+"&feature=search_result");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		  // links, lwIconsIds and lwTexts are parallel: entry k of each describes the same app, so
		  // adding an app means appending to all three.
		  final String[] links = {
					"com.norlano.lw.nexus4dots",
					"com.norlano.lw.christmascountdown.gle",
					"com.norlano.lw.halloweenfly.gle",
					"com.norlano.lw.valentines.gle",
					"com.norlano.livewallpaper.halloweenworlds",
					"com.norlano.livewallpaper.halloweenworldii",
					"com.norlano.lw.santami.hd.gle",
					"com.norlano.ecards.halloweenworlds",
					"com.norlano.lw.flowers"
			};
		 
		  final int[] lwIconsIds = {
					R.drawable.lw_icon_nexus4dots,
					R.drawable.lw_icon_christmas,
					R.drawable.lw_icon_bewitched,
					R.drawable.lw_icon_hearts,
					R.drawable.lw_icon_hwworld,
					R.drawable.lw_icon_hwlights,
					R.drawable.lw_icon_santami,
					R.drawable.lw_icon_ecards,
					R.drawable.lw_icon_flowers
			};
			
				
			final String[] lwTexts = {
					"Nexus 4 Dots LW",
					"Christmas 3D LW",
					"Halloween Planet LW",
					"Hearts 3D LW",
					"Halloween World LW",
					"Halloween Lights LW",
					"Christmas Santa HD LW",
					"Halloween eCards",
					"Flowers LW"
			};

			// Maps screen slot to app index and must be a permutation of 0..8; for example slot 0
			// gets index 1, the Christmas 3D entry, and the last slot gets index 3, Hearts 3D.
			final int[] order = new int[]{
				1,2,0,7,4,5,6,8,3
			};
			

			final ImageView[] lwIcons = {
					(ImageView) findViewById(R.id.imageViewLWIcon1),
					(ImageView) findViewById(R.id.imageViewLWIcon2),
					(ImageView) findViewById(R.id.imageViewLWIcon3),
					(ImageView) findViewById(R.id.imageViewLWIcon4),
					(ImageView) findViewById(R.id.imageViewLWIcon5),
					(ImageView) findViewById(R.id.imageViewLWIcon6),
					(ImageView) findViewById(R.id.imageViewLWIcon7),
					(ImageView) findViewById(R.id.imageViewLWIcon8),
					(ImageView) findViewById(R.id.imageViewLWIcon9)
			};
			 
			final TextView[] lwTextViews = {
					(TextView) findViewById(R.id.textViewLWText1),
					(TextView) findViewById(R.id.textViewLWText2),
					(TextView) findViewById(R.id.textViewLWText3),
					(TextView) findViewById(R.id.textViewLWText4),
					(TextView) findViewById(R.id.textViewLWText5),
					(TextView) findViewById(R.id.textViewLWText6),
					(TextView) findViewById(R.id.textViewLWText7),
					(TextView) findViewById(R.id.textViewLWText8),
					(TextView) findViewById(R.id.textViewLWText9)
			};
			
			// The loop bound comes from lwIcons, so lwTextViews and order need at least that many
			// entries.
			for(int i=0; i<lwIcons.length; i++){
				lwIcons[i].setImageResource(lwIconsIds[order[i]]);
				lwTextViews[i].setText(lwTexts[order[i]]);
			}

			// The nine text views get one listener each, all constructed with this activity and
			// the same links and order arrays.
			findViewById(R.id.textViewShowLW1).setOnClickListener(new AppLinkListener(this, links, order));
			findViewById(R.id.textViewShowLW2).setOnClickListener(new OptionClickListener1(this, links, order));
			findViewById(R.id.textViewShowLW3).setOnClickListener(new OptionClickListener2(this, links, order));
			findViewById(R.id.textViewShowLW4).setOnClickListener(new OptionClickListener3(this, links, order));
			findViewById(R.id.textViewShowLW5).setOnClickListener(new OptionClickListener4(this, links, order));
			findViewById(R.id.textViewShowLW6).setOnClickListener(new OptionClickListener5(this, links, order));
			findViewById(R.id.textViewShowLW7).setOnClickListener(new OptionClickListener6(this, links, order));
			findViewById(R.id.textViewShowLW8).setOnClickListener(new OptionClickListener7(this, links, order));
			findViewById(R.id.textViewShowLW9).setOnClickListener(new OptionClickListener8(this, links, order));

	}

}
