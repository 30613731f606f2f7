/*
 * Click handler that opens the store listing named by options[indices[2]]. Both arrays are read at
 * click time, so indices needs at least three entries.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.view.View;

class OptionClickListener2 implements View.OnClickListener
{
    final MoreActivity activity;
    private final String[] options;
    private final int[] indices;

    OptionClickListener2(MoreActivity activity, String[] options, int[] indices)
    {
        this.activity = activity;
        this.options = options;
        this.indices = indices;
    }

    @Override
    public void onClick(View view)
    {
        activity.openStoreListing(options[indices[2]]);
    }

}
