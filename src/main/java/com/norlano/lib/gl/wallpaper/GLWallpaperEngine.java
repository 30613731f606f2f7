/*
 * The engine's lifecycle callbacks run on the main thread, and each one calls a synchronized
 * GLThread method that sets flags and wakes the thread. The GL thread waits until it has a holder,
 * is not paused, knows a positive size, and has a request, a size change or continuous mode. Then,
 * outside the lock, it calls the renderer's surface callbacks where needed, draws a frame and
 * swaps buffers. setEGLConfigChooser must come before setRenderer, and setRenderer before any
 * surface callback, setRenderMode or requestRender, because glThread is null until then.
 */
package com.norlano.lib.gl.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.norlano.engine.framework.gl.GlSurfaceRenderer;
import com.norlano.engine.framework.gl.RenderListener;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper engine that draws with OpenGL ES on its own surface, as a GLSurfaceView does: a GL
 * thread owns the EGL context and calls the renderer, and the engine hands it the surface and
 * visibility events. Touch events are turned on.
 */
public class GLWallpaperEngine extends WallpaperService.Engine implements RenderListener {

	/**
	 * The thread starts in continuous mode until setRenderMode changes it.
	 */
	public static final int RENDERMODE_WHEN_DIRTY = 0;
	public static final int RENDERMODE_CONTINUOUSLY = 1;

	/** Red, green, blue, alpha, depth and stencil sizes of the EGL config. */
	private int[] configSizes = {5, 6, 5, 0, 16, 0};
	private GLThread glThread;

	public GLWallpaperEngine(WallpaperService service) {
		// Engine is an inner class of WallpaperService, so its constructor needs the service as
		// the enclosing instance.
		service.super();
	}

	/** Must come before setRenderer. */
	public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
		// The array is replaced, not changed, so a thread that is already running keeps the sizes
		// it was given.
		configSizes = new int[] {red, green, blue, alpha, depth, stencil};
	}

	/** Starts the GL thread; it draws once there is a visible surface. */
	public void setRenderer(GlSurfaceRenderer renderer) {
		glThread = new GLThread(renderer, configSizes);
		glThread.start();
	}

	/** RENDERMODE_WHEN_DIRTY draws only on requestRender; RENDERMODE_CONTINUOUSLY draws all the time. */
	public void setRenderMode(int renderMode) {
		glThread.setRenderMode(renderMode);
	}

	@Override
	public void requestRender() {
		glThread.requestRender();
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Without this, the engine's onTouchEvent would not receive touches.
		setTouchEventsEnabled(true);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		glThread.surfaceCreated(holder);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		glThread.surfaceChanged(width, height);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Runs before super and blocks until the GL thread has released the EGL surface, so the
		// holder is not torn down while the thread may still draw on it.
		glThread.surfaceDestroyed();
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		glThread.setPaused(!visible);
		super.onVisibilityChanged(visible);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Waits for the GL thread to free its surface, context and display before returning.
		glThread.requestExitAndWait();
	}

	/**
	 * Runs the renderer with its own EGL context. Where EGL gives no display, config or context,
	 * the thread just ends.
	 */
	static class GLThread extends Thread {

		private final GlSurfaceRenderer renderer;
		private final int[] configSizes;

		// guarded by this
		private int renderMode = RENDERMODE_CONTINUOUSLY;
		private SurfaceHolder holder;
		private boolean paused;
		private boolean exit;
		private boolean exited;
		private boolean renderRequested;
		private boolean sizeChanged;
		private int width;
		private int height;

		private EGL10 egl;
		private EGLDisplay display;
		private EGLConfig config;
		private EGLContext context;
		private EGLSurface surface;
		private GL10 gl;

		GLThread(GlSurfaceRenderer renderer, int[] configSizes) {
			super("GLThread");
			// A daemon thread does not keep the process alive on its own.
			setDaemon(true);
			this.renderer = renderer;
			this.configSizes = configSizes;
		}

		@Override
		public void run() {
			try {
				guardedRun();
			} catch (InterruptedException e) {
				// asked to end
			} finally {
				// Runs however the loop ends, including a failed EGL start or an exception from
				// the renderer; exited plus notifyAll then releases surfaceDestroyed and
				// requestExitAndWait.
				synchronized (this) {
					releaseSurface();
					if (context != null) {
						egl.eglDestroyContext(display, context);
					}
					if (display != null) {
						egl.eglTerminate(display);
					}
					exited = true;
					notifyAll();
				}
			}
		}

		private void guardedRun() throws InterruptedException {
			while (true) {
				boolean created = false;
				boolean changed;
				int w;
				int h;
				synchronized (this) {
					while (true) {
						// Exit is checked only here, so a frame already being drawn finishes
						// first.
						if (exit) {
							return;
						}
						if (holder == null && surface != null) {
							// With the holder gone, the surface is released under the lock, and
							// notifyAll wakes surfaceDestroyed, which is waiting for exactly this.
							releaseSurface();
							notifyAll();
						}
						if (holder != null && !paused && width > 0 && height > 0
								&& (renderRequested || sizeChanged || renderMode == RENDERMODE_CONTINUOUSLY)) {
							break;
						}
						// wait releases the lock; after any wakeup, spurious ones included, every
						// condition is checked again.
						wait();
					}
					// EGL is started only when the first frame can be drawn; if it fails, the
					// thread ends and the finally block cleans up.
					if (egl == null && !startEgl()) {
						return;
					}
					if (surface == null) {
						surface = egl.eglCreateWindowSurface(display, config, holder, null);
						if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
							surface = null;
							return;
						}
						// Only after this call is the context current on this thread, so GL calls
						// are valid from here on.
						egl.eglMakeCurrent(display, surface, surface, context);
						created = true;
					}
					// A new surface always counts as changed, so onSurfaceChanged follows every
					// onSurfaceCreated.
					changed = created || sizeChanged;
					sizeChanged = false;
					// The flags are cleared under the lock before drawing, so a request that
					// arrives during the draw sets them again and causes another frame instead of
					// being lost.
					renderRequested = false;
					// The size is copied under the lock because the renderer runs outside it,
					// which keeps the setters from blocking while a frame is drawn.
					w = width;
					h = height;
				}
				if (created) {
					renderer.onSurfaceCreated(gl, config);
				}
				if (changed) {
					renderer.onSurfaceChanged(gl, w, h);
				}
				renderer.onDrawFrame(gl);
				egl.eglSwapBuffers(display, surface);
			}
		}

		/** The display, a config of the asked sizes, and a context with its GL. */
		private boolean startEgl() {
			try {
				// Any failure to get EGL in this runtime counts as a failed start.
				egl = (EGL10) EGLContext.getEGL();
			} catch (Throwable e) {
				// no EGL in this runtime
				return false;
			}
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// Returning false with display null means finally will not call eglTerminate on it.
			if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
				display = null;
				return false;
			}
			int[] spec = {EGL10.EGL_RED_SIZE, configSizes[0], EGL10.EGL_GREEN_SIZE, configSizes[1],
					EGL10.EGL_BLUE_SIZE, configSizes[2], EGL10.EGL_ALPHA_SIZE, configSizes[3],
					EGL10.EGL_DEPTH_SIZE, configSizes[4], EGL10.EGL_STENCIL_SIZE, configSizes[5], EGL10.EGL_NONE};
			int[] count = new int[1];
			// The first call passes no array and only counts the matching configs.
			egl.eglChooseConfig(display, spec, null, 0, count);
			if (count[0] <= 0) {
				return false;
			}
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglChooseConfig(display, spec, configs, count[0], count);
			// EGL lists deeper colours first: take the first with exactly the asked colour sizes.
			config = configs[0];
			for (EGLConfig c : configs) {
				// Asked for 5, 6, 5, 0 with an 8888 config listed first, this picks the 565 one;
				// if none match exactly, configs[0] is kept.
				if (size(c, EGL10.EGL_RED_SIZE) == configSizes[0] && size(c, EGL10.EGL_GREEN_SIZE) == configSizes[1]
						&& size(c, EGL10.EGL_BLUE_SIZE) == configSizes[2] && size(c, EGL10.EGL_ALPHA_SIZE) == configSizes[3]) {
					config = c;
					break;
				}
			}
			// No shared context and no attributes, so EGL's default client version is used.
			context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
			if (context == null || context == EGL10.EGL_NO_CONTEXT) {
				context = null;
				return false;
			}
			gl = (GL10) context.getGL();
			return true;
		}

		private int size(EGLConfig c, int attribute) {
			int[] value = new int[1];
			// A failed query reads as 0, so such a config matches only where the asked size is 0.
			return egl.eglGetConfigAttrib(display, c, attribute, value) ? value[0] : 0;
		}

		private void releaseSurface() {
			if (surface != null) {
				// The context is unbound first, so the surface is no longer current when it is
				// destroyed.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				surface = null;
			}
		}

		synchronized void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
			// Each setter wakes the GL thread so that it re-checks its wait conditions.
			notifyAll();
		}

		synchronized void requestRender() {
			renderRequested = true;
			notifyAll();
		}

		/** A new surface: its first frame is drawn once its size is known. */
		synchronized void surfaceCreated(SurfaceHolder holder) {
			this.holder = holder;
			renderRequested = true;
			notifyAll();
		}

		synchronized void surfaceChanged(int width, int height) {
			this.width = width;
			this.height = height;
			sizeChanged = true;
			// The renderer learns the new size on the next frame, in onSurfaceChanged.
			renderRequested = true;
			notifyAll();
		}

		/** Returns once the GL thread no longer draws on the surface. */
		synchronized void surfaceDestroyed() {
			holder = null;
			notifyAll();
			try {
				// Returns once the GL thread has released the surface or has ended; if
				// interrupted, it restores the interrupt flag and stops waiting.
				while (surface != null && !exited) {
					wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		/** Pausing stops drawing; resuming draws a frame. */
		synchronized void setPaused(boolean paused) {
			this.paused = paused;
			// The request stays set while paused, so resuming draws one frame even in
			// RENDERMODE_WHEN_DIRTY.
			renderRequested = true;
			notifyAll();
		}

		synchronized void requestExitAndWait() {
			exit = true;
			notifyAll();
			try {
				// isAlive also ends the wait if the thread is not running.
				while (!exited && isAlive()) {
					wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
