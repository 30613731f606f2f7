/*
 * Forwards a click to MainActivity.shareViaWhatsapp; the view is ignored and all sharing work
 * happens in the activity.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

/**
 * A click calls shareViaWhatsapp on the activity; this class keeps no state.
 */
class WhatsappClickListener implements View.OnClickListener {

    final MainActivity activity;

    WhatsappClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.shareViaWhatsapp();
    }
}
