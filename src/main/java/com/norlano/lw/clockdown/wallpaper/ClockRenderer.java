/*
 * Drives the wallpaper's OpenGL frame loop and keeps most of its display and scene settings in
 * package-access fields. The constructor reads the display size, builds the asset loader and
 * render target, and gives the owning service its Handler, license callback and license checker.
 * onSurfaceCreated builds the GameScene once, and onSurfaceChanged stores the surface size and
 * recomputes the camera. Each onDrawFrame updates and draws the scene, then posts drawRunnable so
 * the next render is requested about one frame interval later. While the service's license flag is
 * false, frames also reapply preferences at most every 25 minutes.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norlano.wallpaper.framework.EventSource;
import com.norlano.wallpaper.framework.ResourceLoader;
import com.norlano.engine.framework.gl.GlSurfaceRenderer;
import com.norlano.engine.framework.gl.RenderListener;
import com.norlano.engine.framework.impl.AssetLoader;
import com.norlano.engine.core.view.GameView;
import com.norlano.engine.framework.impl.GlRenderTarget;
import com.norlano.engine.framework.impl.RenderState;
import com.norlano.a.math.Vector2;
import com.norlano.engine.framework.timer.FrameCounter;
import com.norlano.a.graphics.GameScene;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ClockRenderer implements GlSurfaceRenderer {

    private FrameCounter frameCounter;
	final ClockDownWS service;
    Object lock;
    Context context;
    RenderListener listener;
    Handler handler;
    public float swipeDeltaX = 0.0f;
    public float swipeDeltaY = 0.0f;
    RenderState state = RenderState.Initialized;
    /**
     * Start of the latest frame; onDrawFrame measures deltaTime from it, and onSurfaceCreated
     * resets it so time spent without a surface is not fed to the scene as one step.
     */
    long lastFrameNanos = System.nanoTime();
    GameScene scene;
    GameView screenMetrics;
    ResourceLoader textureLoader;
    EventSource renderTarget;
    float width;
    float height;
    float pixelWidth;
    float pixelHeight;
    Vector2 camera;
    float pixelScaleX = 0;
    float pixelScaleY = 0;
    GL10 gl;
    int scrollMode;
    float scrollStep;
    float startX;
    float startY;
    int lastTouchX;
    boolean dragging;
    boolean paused;
    boolean offline = false;
    String timeZoneName;
    String cityName;
    String stateName;
    boolean useCustomPosition;
    String dateFormat;
    int startOffset;
    boolean sceneReady;
    boolean timedUpdate;
    /**
     * Wall-clock milliseconds after which onDrawFrame, while timedUpdate is set, calls
     * refreshLocation on the engine.
     */
    public long nextUpdateMillis;
    boolean showClock = true;
    boolean showDate = true;
    boolean showSeconds = true;
    int[] dayColors = new int[] { 0, 1, 2, 3, 4, 5, 6 };
    int[] nightColors = new int[] { 0, 1, 2, 3, 4, 5, 6 };
    boolean showIcon = true;
    long frameIntervalNanos;
    int frameSkip = 1;
    float deltaX = 0;
    float deltaY = 0;
    float fadeAlpha;
    float fadeTarget;
    int cycleIndex = 0;
    int renderMode;
    float zoom;
    float panX;
    float panY;
    int resumeCount;
    int shaderMode;
    boolean nightMode = false;
    boolean showGUI = true;
    boolean autoRefresh = true;
    /**
     * Starts at 0 and becomes 1 on the first frame in which the service reports a valid license.
     * From then on onDrawFrame skips the license branch, and the scene, if present, gets weather
     * mode 1.
     */
    int refreshState = 0;
    int errorCount = 0;

    /**
     * Must run on a thread with a Looper, because it creates Handlers for both itself and the
     * service; drawRunnable is later posted through this thread's queue.
     */
    public ClockRenderer(ClockDownWS service, Context context,
                         RenderListener listener) {
        this.service = service;
        this.lock = new Object();
        this.handler = new Handler();
        this.context = context;
        this.listener = listener;

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenMetrics = new GameView(dm.widthPixels, dm.heightPixels);

        textureLoader = new AssetLoader(service.getAssets());

        renderTarget = new GlRenderTarget(this.context, null, 1, 1);

        camera = new Vector2();

        // roughly 30 frames per second
        frameIntervalNanos = 33333336L;

        Locale locale = context.getResources().getConfiguration().locale;
        locale.getISO3Country();

        service.handler = new Handler();
        service.license = new ServiceLicenseListener(service);
        String androidId = android.provider.Settings.Secure.getString(this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String ssaid = "nFtGhXzZyZIqETmm+j/jCmCdpBxmL0dh1COeubKB4HQRP/XSqIBb5Tho1g8Ne";
        androidId += ssaid.substring(0,10);
        String df = "5SGyDU6IYr/uPO8FliJY400ej0J6S2WA3H8u3j0dkygIp5d7fF10BkeIHi8di7SAGapCA0V";
        androidId += df.substring(0,10);
        // the licensing public key is assembled from fragments
        service.licenseChecker = new LicenseChecker(this.context, new ServerManagedPolicy(context, new AESObfuscator(ClockDownWS.SALT, service.getPackageName(), androidId)), "VYM5AMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsFAY".substring(5) + "dh1COeuI1N2vxJIVRpG9xLQVYM5A8DrnvcZxhuGkyNb2kkshnFtGhXz9smLVB".substring(7) + "nFtGhXzZyZIqETmm+j/jCmCdpBxmL0dh1COeubKB4HQRP/XSqIBb5Tho1g8Ne".substring(7) + "FLaOO0suatzPThltCCdlDHHxfa0XMHqEKIg5t0EkOl6JnH0VETCMslLabn/f".substring(6) + "UNj7ay06PgiW6tbp+2hymP2BUmRnJqRHg6iuMqFW9UNj7ay06P86X+vI+rqTQDV".substring(9) + "5SGyDU6IYr/uPO8FliJY400ej0J6S2WA3H8u3j0dkygIp5d7fF10BkeIHi8di7SAGapCA0V".substring(1) + "dRWYx+r0+PlhKfpSCXzWtfe0e5iQ9lOMTF9JGYDXZfFLaOO0gJxcvewIDAQAB".substring(3));
        // Seconds since the epoch; onDrawFrame times the 25-minute spacing of preference
        // reapplication from it, and -1 switches that off.
        service.refreshTime = System.currentTimeMillis() / 1000L;
    }

    public GameScene createScene() {
        return new GameScene(screenMetrics, textureLoader);
    }

    /**
     * Portrait gets a position factor of 1.5625 and a size factor of 2.5, landscape 1 and 2. For a
     * 1080x1920 portrait surface with zoom 3 and no pan, zoom/30 is 0.1, so the camera is
     * (-168.75, -168.75). Shifting by half the screen gives (371.25, 791.25), and pixelScaleX and
     * pixelScaleY come to 1080 and 540. Both pixel scales use the width only.
     */
    public void updateProjection() {
        float screenScale = screenMetrics.getWidth() > screenMetrics.getHeight() ? 1 : 1.5625F;

        camera.set((panX - zoom * 0.033333335F) * screenScale * screenMetrics.getWidth(), screenScale * -(panY + zoom * 0.033333335F) * screenMetrics.getWidth());
        camera.add(screenMetrics.getWidth() / 2, screenMetrics.getHeight() / 2);

        screenScale = screenMetrics.getWidth() > screenMetrics.getHeight() ? 2f : 2.5f;

        pixelScaleX = 0.13333334F * zoom * screenScale * (float) screenMetrics.getWidth();
        pixelScaleY = screenScale * (0.06666667F * zoom) * (float) screenMetrics.getWidth();
    }

    public void reset() {

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Seconds since the previous frame began; lastFrameNanos then marks this frame's start,
        // which the delay calculation below also uses.
        float deltaTime = (System.nanoTime() - lastFrameNanos) / 1000000000.0f;
        lastFrameNanos = System.nanoTime();
        long nowMillis = System.currentTimeMillis();
        // The cast assumes the listener is the ClockDownEngine; the refresh fires once
        // nextUpdateMillis is in the past.
        if (timedUpdate && nextUpdateMillis < nowMillis) {
            ((ClockDownEngine) listener).refreshLocation();
        }
        scene.update(deltaTime);
        scene.draw(deltaTime, 0);

        // The remaining part of the frame interval: if this frame took 10 ms of the 33.3 ms
        // interval, the next request is posted 23 ms later. An overrun clamps to 0 and posts at
        // once.
        long nanos = frameIntervalNanos - (System.nanoTime() - lastFrameNanos);
        if (nanos < 0) nanos = 0;

        // Removing first keeps at most one pending draw request, so extra frames do not stack
        // extra posts.
        handler.removeCallbacks(drawRunnable);
        handler.postDelayed(drawRunnable, nanos / 1000000L);
        if(refreshState == 0) {
            if(!service.licenseValid) {
                long nowSeconds = nowMillis / 1000L;
                // With refreshTime at 1000 s and now at 2501 s, the gap of 1501 s exceeds 1500 s,
                // so preferences are reapplied and the timer restarts at 2501.
                if(service.refreshTime != -1 && (nowSeconds - service.refreshTime) > (60 * 25)) {
                    service.refreshTime = nowSeconds;
                    ClockDownWS.applyPreferences(service, ((ClockDownEngine)listener).preferences);
                }
            } else {
                refreshState = 1;
                if(scene != null) {
                    scene.setWeatherMode(refreshState);
                }
            }
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        screenMetrics.setSize(width, height);
        this.updateProjection();
        scene.setupGl();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        screenMetrics.setGl(gl10);
        this.frameCounter = new FrameCounter();
        // The scene is built only once per renderer, so a new surface keeps the existing scene;
        // preferences are reloaded straight after it is built.
        if (scene == null) {
            scene = createScene();
            scene.setEventSource(renderTarget);
            ((ClockDownEngine) listener).reloadPreferences();
        }
        // The first GL object is kept; a surface bringing a different one makes the scene load
        // textures and create sprites again before its GL setup.
        if (gl == null) {
            gl = gl10;
        } else if (!gl.equals(gl10)) {
            scene.loadTextures();
            scene.createSprites();
        }
        scene.setupGl();
        lastFrameNanos = System.nanoTime();
    }

    /**
     * One shared instance, so removeCallbacks in onDrawFrame can find and drop the previous post.
     */
    private final Runnable drawRunnable = new RendererDrawRunnable(this);
	int shaderType;
	int sceneIndex;
	int frameIndex;
	int stencilBits;
	int depthBits;
	boolean ready;
	int pendingZoom;
	int pendingPanY;
	int pendingPanX;
	boolean fixedAngleEnabled;
	boolean longDate;
	long startNanos;
	long elapsedNanos;
	String weatherKey = "";
    int weatherLn = -1;
    long weatherTicket = 0L;
	String latitude;
	String longitude;
	String coordinatesState;
	boolean coordinatesSet;
	String coordinatesAddress;
	int coordinatesMethod;
	boolean weatherEnabled = true;
	boolean dayNightEnabled = true;
	boolean moonPhases = true;
	boolean dayNightColorChange = true;
	int flyMode;
	int themeIndex;
	float depthRed;
	float depthGreen;
	float depthBlue;
	float depthBrightness;
	int lightColor;
	int sceneFrequencyMillis;
	boolean countdownsEnabled;
	boolean time24h;
	int countdownTime;
	int flyChangeMillis;
	int countdownFreq30More;
	int countdownFreq15More;
	int countdownFreq2More;
	int countdownFreq2Under;
	boolean autoScrolling;
	boolean scrollingEnabled;
	float fixedAngle;
	boolean touchMode;
	int detailLevel;
	int lightSize;
	int dayFlyMode;
	int nightFlyMode;
	float dayBrightness;
	float nightBrightness;
	int tempUnit;
	int weatherUpdateMillis;
	boolean currentForecast;
	boolean noReverse;
	boolean recentInstall;
	float weatherScale;
	float weatherPosX;
	int weatherProvider;
}
