/*
 * Runnable that selects list position 6, the seventh row counting from zero, in the Settings list
 * view, scrolling it into view.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.widget.ListView;

class ScrollToItemRunnable implements Runnable
{
    final Settings settings;

    ScrollToItemRunnable(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public void run()
    {
        ListView listView = settings.getListView();
        listView.setSelection(6);
    }

}
