/*
 * Preference row whose bound view carries three image buttons, each given its own click listener
 * built with this preference. The constructor keeps the context and the android:src resource id
 * from the XML attributes.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PreferenceFollow extends Preference {
    Context context;
    int srcResId;
    
    public PreferenceFollow(Context context, AttributeSet attrs) {
        super(context, attrs);
        String namespace = "http://schemas.android.com/apk/res/android";
        // Falls back to 0 when the XML has no src attribute.
        srcResId = attrs.getAttributeResourceValue(namespace, "src", 0);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // Listeners are attached on every bind, so recycled row views get fresh ones pointing at
        // this preference.
        super.onBindView(view);
        
        ImageView googleButton = (ImageView)view.findViewById(R.id.imageViewGoogle);
        googleButton.setOnClickListener(new GoogleClickListener(this));

        ImageView facebookButton = (ImageView)view.findViewById(R.id.imageViewFacebook);
        facebookButton.setOnClickListener(new FacebookClickListener(this));


        ImageView twitterButton = (ImageView)view.findViewById(R.id.imageViewTwitter);
        twitterButton.setOnClickListener(new TwitterClickListener(this));
    }
}
