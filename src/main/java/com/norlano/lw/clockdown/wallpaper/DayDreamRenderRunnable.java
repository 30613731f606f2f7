/*
 * Runnable that asks the DayDream's GL view to render one frame each time it runs.
 */
package com.norlano.lw.clockdown.wallpaper;

class DayDreamRenderRunnable implements Runnable
{
    final DayDream dayDream;

    DayDreamRenderRunnable(DayDream dayDream)
    {
        this.dayDream = dayDream;
    }

    @Override
    public void run()
    {
        dayDream.glView.requestRender();
    }

}
