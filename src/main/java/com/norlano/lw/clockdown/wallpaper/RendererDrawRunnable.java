/*
 * Runnable that asks the renderer's listener for another frame; ClockRenderer posts it after each
 * drawn frame.
 */
package com.norlano.lw.clockdown.wallpaper;

class RendererDrawRunnable implements Runnable
{
    final ClockRenderer renderer;

    RendererDrawRunnable(ClockRenderer renderer)
    {
        this.renderer = renderer;
    }

    @Override
    public void run()
    {
        renderer.listener.requestRender();
    }

}
