package com.norlano.engine.framework.gl;

import android.opengl.GLSurfaceView;

/**
 * A renderer run on a GL thread: onSurfaceCreated, onSurfaceChanged and onDrawFrame, as for a
 * GLSurfaceView.
 */
public interface GlSurfaceRenderer extends GLSurfaceView.Renderer {
}
