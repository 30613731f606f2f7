/*
 * Renders an animated OpenGL ES 1.0 scene: 2000 ball sprites, a wave mesh backdrop, a camera that
 * orbits the origin, a sun or moon with weather sprites, and a clock and reminder scheduler built
 * on the balls. The constructor loads the texture, cuts it into sprite regions, then builds the
 * scene objects; that order matters because the weather scene receives the sprite arrays. Each
 * frame, update handles touches, steps the camera angle and every animated object, and switches
 * styles by day and night or by wall-clock time. draw then renders the wave mesh, places the
 * camera with gluLookAt, and batches sprites in two blend passes. A palette transition is the
 * state shared by both: beginPalette starts it and draw advances it by one step per frame.
 */
package com.norlano.a.graphics;

import android.opengl.GLU;

import com.norlano.bounce.ball.Ball;
import com.norlano.bounce.ball.BasicBall;
import com.norlano.bounce.ball.CountdownClock;
import com.norlano.bounce.ball.Orbiter;
import com.norlano.bounce.ball.ReminderScheduler;
import com.norlano.bounce.ball.WaveMesh;
import com.norlano.wallpaper.framework.EventSource;
import com.norlano.wallpaper.framework.ResourceLoader;
import com.norlano.wallpaper.framework.SceneBase;
import com.norlano.wallpaper.framework.TouchEvent;
import com.norlano.base.engine.render.Animation;
import com.norlano.wallpaper.framework.gl.Drawable;
import com.norlano.base.engine.render.Sprite;
import com.norlano.wallpaper.framework.gl.SpriteBatch;
import com.norlano.wallpaper.framework.gl.Timer;
import com.norlano.a.math.Vector2;
import com.norlano.a.math.Vector3;
import com.norlano.engine.core.view.GameView;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GameScene extends SceneBase {

    ResourceLoader loader;
    Drawable texture;
    EventSource eventSource = null;
    GameView glView;

    CountdownClock clock;
    Orbiter orbiter;
    WaveMesh waveMesh;
    WeatherScene weather;
    ReminderScheduler menu;
    RippleMesh rippleMesh;
    SpriteMesh spriteMesh;

    /**
     * Holds particleCount entries; update and draw loop over indices 0 to particleCount - 1, so
     * the array built in initScene must be at least that long.
     */
    BasicBall[] balls;
    Animation scaleSmall;
    Animation scaleWide;
    Animation scaleTall;
    SpriteBatch batch;
    Random random;
    Sprite region0;
    Sprite region1;
    Sprite region2;
    Sprite region3;
    Sprite region4;
    Sprite region5;
    Sprite region6;
    /**
     * Seven sprites per set, one per palette entry, indexed by prevPaletteIndex in draw; the
     * small, medium and large sets differ only in size (128, 160 and 256 texels at full
     * resolution).
     */
    Sprite[] smallRegions;
    Sprite[] mediumRegions;
    Sprite[] largeRegions;
    Sprite[] snowRegions;
    Sprite[] cloudRegions;
    Sprite[] fogRegions;
    Sprite[] moonPhaseRegions;
    Sprite[] boltRegions;
    Sprite rainRegion;
    Sprite hailRegion;
    Sprite cloudRegion;
    Sprite moonRegion;
    Sprite glowRegion;
    Timer timer;

    boolean needsRedraw = false;
    boolean timedSwitching = false;
    /**
     * Both intervals are in milliseconds and default to 1800000, that is 30 minutes; the next
     * times are wall-clock milliseconds, and 0 makes the next eligible update act at once.
     */
    long switchInterval = 1800000L;
    long nextSwitchTime = 0L;
    int styleCycle = 0;
    boolean autoStyle = false;
    long nextAutoTime = 0L;
    long autoInterval = 1800000L;
    /**
     * setManualMode sets this equal to weather.isDaytime so that the check in update sees a change
     * and applies the day or night settings on the next frame.
     */
    boolean nightMode;
    int nightMusic;
    int dayMusic;
    float nightBrightness;
    float dayBrightness;

    boolean hiRes = true;

    boolean showCharacters = true;
    boolean manualMode = true;
    boolean showDecor = true;
    boolean autoPalette = true;
    /**
     * Slot lists of palette indices read by pickPalette; setDayStyles and setNightStyles refill
     * the day and night lists through copyIndices, leaving enabled indices at the front and -1
     * after them.
     */
    int[] cycleSlots = new int[]{0, 1, 2, 3, 4, 5, 6};
    int[] nightStyles = new int[]{0, 1, 2, 3, 4, 5, 6};
    int[] dayStyles = new int[]{0, 1, 2, 3, 4, 5, 6};

    boolean touchEnabled = true;
    boolean dragEnabled = true;
    boolean dragLocked = false;
    /**
     * Stored already multiplied by 30, as offsetX and offsetY are in setZoom.
     */
    float panY = 0.0f;
    float panX = 0.0f;
    /**
     * Holds half the value given to setTouchScale; processTouches divides the drag range by it, so
     * a larger value makes each dragged pixel kick the orbiter further.
     */
    float touchScale = 1.0f;
    float sceneScale = 1.0f;
    /**
     * Counts events after a down event other than type 1 events; reset to 0 on each down.
     */
    int moveCount;
    boolean dragging = false;
    int lastDragX;
    float dragDelta = 0.0f;
    Vector2 touchPoint = new Vector2();
    boolean pendingTouch = false;
    float touchX = 0.0f;
    float touchY = 0.0f;

    final int gridCols=20;
    final int gridRows=20;
    /**
     * Must match the 2000 balls created in initScene.
     */
    final int particleCount=2000;

    /**
     * When set, setupGl reloads the texture before it configures GL state.
     */
    public boolean reloadTextures=false;
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    /**
     * 0.7 is the neutral value: there the (zoom - 0.7) term of the origin X formula in draw and
     * handleTouch is zero.
     */
    float zoom = 0.7f;
    /**
     * Seven palette colours split by channel; index i here matches sprite index i in the small,
     * medium and large sets.
     */
    float[] paletteR = new float[]{1.0f, 1.0f, 1.0f, 0.53f, 0.27f, 0.39f, 0.25f};
    float[] paletteG = new float[]{0.25f, 0.9f, 0.61f, 0.02f, 0.38f, 0.97f, 1.0f};
    float[] paletteB = new float[]{0.25f, 0.26f, 0.25f, 1.0f, 1.0f, 1.0f, 0.46f};
    /**
     * Selects the sprite set and scale factors in draw; values 0 to 5 have their own cases and any
     * other value takes the default.
     */
    int styleIndex;
    /**
     * paletteIndex is the target of the running transition and prevPaletteIndex the palette whose
     * sprites are drawn; prevPaletteIndex catches up at frame 40.
     */
    int paletteIndex;
    int prevPaletteIndex;
    /**
     * 0 means idle, 1 to 80 are the frames of a running transition, and 81 means it has finished.
     */
    int phase;
    /**
     * scaleR/G/B tint the balls and go from 1 to the target colour and back; colorR/G/B move the
     * wave colour toward the target over all 80 frames.
     */
    float scaleR;
    float scaleG;
    float scaleB;
    float stepR;
    float stepG;
    float stepB;
    float deltaR;
    float deltaG;
    float deltaB;
    float tint;
    float colorR;
    float colorG;
    float colorB;
    /**
     * The fourth value passed to waveMesh.setColor during a transition; it moves from its current
     * value to paletteTarget in 80 equal steps.
     */
    float paletteMix;
    float paletteStep;
    float paletteTarget;

    /**
     * The order is required: createSprites needs the texture, and initScene hands the sprite
     * regions and arrays to the weather scene.
     */
    public GameScene(GameView view,ResourceLoader loader) {
        super(view);
        this.loader = loader;
        this.glView = view;
        this.loadTextures();
        createSprites();
        initScene();
    }

    // Starts an 80-frame palette transition; the sprite set switches halfway through.
    private void beginPalette(int[] slots, float target) {
        pickPalette(slots);
        // Spreads the change of paletteMix over all 80 frames.
        paletteStep = (target - paletteMix) / 80.0f;
        paletteTarget = target;
        phase = 1;
        scaleR = 1.0f;
        scaleG = 1.0f;
        scaleB = 1.0f;
        // The tint reaches the target colour after 40 frames and returns to 1 over the next 40,
        // once draw negates these steps. Example: from 1 to palette 3, stepR = (0.53 - 1) / 40 =
        // -0.01175, so scaleR is 0.53 at frame 40.
        stepR = (paletteR[paletteIndex] - 1.0f) / 40.0f;
        stepG = (paletteG[paletteIndex] - 1.0f) / 40.0f;
        stepB = (paletteB[paletteIndex] - 1.0f) / 40.0f;
        // Deltas span 80 frames between the two palette colours, but colorR starts from whatever
        // it holds, so draw sets it exactly to the target at frame 80. Example: palette 0 to 3
        // gives deltaR = (0.53 - 1) / 80 = -0.005875.
        deltaR = (paletteR[paletteIndex] - paletteR[prevPaletteIndex]) / 80.0f;
        deltaG = (paletteG[paletteIndex] - paletteG[prevPaletteIndex]) / 80.0f;
        deltaB = (paletteB[paletteIndex] - paletteB[prevPaletteIndex]) / 80.0f;
    }

    /**
     * Picks a palette index at random from the first count entries of slots, which relies on
     * enabled entries being packed at the front as copyIndices leaves them. With no enabled entry
     * the previous palette stays. If the pick equals the previous palette, the value plus one,
     * modulo count, is used as a slot position: with slots {0..6} and previous 6, a pick of 6
     * becomes slots[7 % 7] = 0. With a single enabled entry that lookup returns the same index
     * again.
     */
    private void pickPalette(int[] slots) {
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != -1) {
                count++;
            }
        }
        if (count == 0) {
            paletteIndex = prevPaletteIndex;
        } else {
            // nextFloat lies in [0, 1), so the position runs from 0 to count - 1.
            paletteIndex = slots[(int) (random.nextFloat() * count)];
            if (paletteIndex == -1) {
                paletteIndex = prevPaletteIndex;
            } else if (prevPaletteIndex == paletteIndex) {
                paletteIndex++;
                paletteIndex = slots[paletteIndex % count];
            }
        }
    }

    @Override
    public void setupGl() {
        if (reloadTextures)
            texture.reload();
        needsRedraw = false;
        GL10 gl = glView.getGl();
        // Portrait views get a different orbiter size and a taller wave mesh scale than landscape
        // ones.
        if (glView.getWidth() < glView.getHeight()) {
            orbiter.setSize(24.699999f, 13f);
            waveMesh.setScale(1.0f, 1.2f, 1.3f);
        } else {
            orbiter.setSize(15f, 10f);
            waveMesh.setScale(1.5f, 1.0f, 1.0f);
        }
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glViewport(0, 0, glView.getWidth(), glView.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 67 degree vertical field of view with near and far planes at 0.5 and 60; handleTouch
        // uses half of the same angle to project the sun or moon to pixels.
        GLU.gluPerspective(gl, 67.0f, (float) glView.getWidth() / (float) glView.getHeight(), 0.5f, 60f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Depth testing is off, so layering follows draw order alone; blending starts additive
        // (source alpha, one).
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        gl.glEnable(GL10.GL_BLEND);
    }

    /**
     * Starts at -5000 so the first update sees a changed angle and applies rotations and the
     * sprite mesh scale; setSceneScale resets it to force the same.
     */
    float lastOffset = -5000.0f;

    @Override
    public void update(float elapsedTime) {
        // Clamping to 0.1 s keeps a long pause from jumping every animation forward at once.
        if (elapsedTime > 0.1f)
            elapsedTime = 0.1f;
        processTouches();
        float currentOffset = orbiter.stepAngle(elapsedTime);
        // Rotations and the sprite mesh scale are applied only when the angle changed since the
        // previous update.
        if (lastOffset != currentOffset) {
            scaleSmall.setRotation(-currentOffset);
            scaleWide.setRotation(-currentOffset);
            scaleTall.setRotation(-currentOffset);
            spriteMesh.setRotationAndScale(-currentOffset, sceneScale);
        }
        spriteMesh.animate(elapsedTime);
        rippleMesh.update(elapsedTime);
        menu.notifyDue();
        clock.update(elapsedTime);
        for (int i = 0; i < particleCount; i++)
            balls[i].update(elapsedTime, i);
        waveMesh.update(elapsedTime);
        weather.update(elapsedTime);
        weather.animate(-currentOffset);

        // nightMode holds the opposite of the last seen weather.isDaytime. When it turns true, the
        // night styles, brightness and music are applied; when it turns false, the day ones.
        if (manualMode && weather.isDaytime == nightMode)
        {
            nightMode = !weather.isDaytime;
            if (nightMode)
            {
                if (autoPalette)
                    beginPalette(nightStyles, nightBrightness);
                Ball.setMode(nightMusic);
            }
            else
            {
                if (autoPalette)
                    beginPalette(dayStyles, dayBrightness);
                Ball.setMode(dayMusic);
            }
        }
        // Outside manual mode, changes follow the wall clock instead of day and night; a next time
        // of 0 fires on the first check.
        if (((timedSwitching) || (autoStyle)) && (!manualMode)) {
            Calendar calendar = Calendar.getInstance();
            if ((autoStyle) && (nextAutoTime < calendar.getTimeInMillis())) {
                nextAutoTime = (calendar.getTimeInMillis() + autoInterval);
                // The timed palette cycle targets the tint given to setColor.
                beginPalette(cycleSlots, tint);
            }
            if ((timedSwitching) && (nextSwitchTime < calendar.getTimeInMillis())) {
                nextSwitchTime = (calendar.getTimeInMillis() + switchInterval);
                // Picks 0, 1 or 2; a repeat of the current value becomes the next one, so every
                // switch changes the mode. Example: current 2 and pick 2 gives (2 + 1) % 3 = 0.
                int n = (int) (random.nextFloat() * 3.0f);
                if (n == styleCycle) {
                    styleCycle = (styleCycle + 1);
                    styleCycle %= 3;
                } else {
                    styleCycle = n;
                }
                Ball.setMode(styleCycle);
            }

        }
        lastOffset = currentOffset;
    }

    @Override
    public void draw(float partialTime, float elapsedTime)
    {
        if (needsRedraw)
            setupGl();
        GL10 gl = glView.getGl();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();
        // The wave mesh is the backdrop, drawn first with blending and texturing off and dithering
        // on.
        gl.glDisable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        waveMesh.draw();

        waveMesh.resetView();
        // The camera sits at the orbiter position and looks at the origin with Y up.
        GLU.gluLookAt(gl,
                orbiter.position.x, orbiter.position.y, orbiter.position.z,
                0.0F, 0.0F, 0.0F,
                0.0F, 1.0F, 0.0F);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        gl.glEnable(GL10.GL_BLEND);
        // Replaces the additive function set just before, so the first batch blends with one and
        // one minus source alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Sprite 0 supplies only its height, used to place the sun or moon.
        ParticleHost particle = weather.sprites[0];
        // With the default zoom of 0.7 and no offset or pan, originX is 0 and originY is -1.05, so
        // with sceneScale 1 the sun or moon sits at x = -3.6.
        float originX = offsetX - (zoom - 0.7f) * 1.3f + panX;
        float originY = offsetY - 1.5f * zoom + panY;
        float sunMoonX;
        // The sprite mesh is drawn in daytime under manual mode, or whenever characters are shown
        // outside manual mode, at the same spot the moon takes at night.
        if ((weather.isDaytime) && (manualMode) || ((!manualMode) && (showCharacters)))
        {
            spriteMesh.drawWith(texture);
            sunMoonX = -3.6f * sceneScale + originX;
            float sunMoonY = particle.position.y - 2.5f * sceneScale + originY;
            spriteMesh.translate(sunMoonX, sunMoonY);
            spriteMesh.draw();
        }
        // Counts queued sprites so that batch.end runs only when something was drawn.
        int drawCount = 0;
        batch.begin(texture);

        if ((manualMode) && (!weather.isDaytime))
        {
            sunMoonX = -3.6f * sceneScale + originX;
            float sunMoonY = particle.position.y - 2.5f * sceneScale + originY;
            batch.draw(sunMoonX, sunMoonY,
                    0.0f, scaleSmall.rotation, 1.0f, 1.0f, 1.0f, 1.0f, 16.800001f * sceneScale, moonRegion);
            if (showDecor)
            {
                // Phase 6 draws no overlay. Higher phases shift down by one, so phases up to 11
                // fit the 11 moonPhaseRegions.
                int moonPhase = weather.moon;
                if (moonPhase != 6)
                {
                    if (moonPhase > 6) {
                        moonPhase--;
                    }
                    batch.draw(sunMoonX, sunMoonY,
                            0.0f, scaleSmall.rotation, 1.0f, 1.0f, 1.0f, 1.0f, 16.800001f * sceneScale, moonPhaseRegions[moonPhase]);
                }

            }
            drawCount++;
        }
        // Sprites below are placed 0.5 units higher than the sun or moon origin.
        originY += 0.5f;
        if (showCharacters) {
            particle = weather.sprites[2];
            if (particle.visible)
            {
                drawCount++;
                batch.draw(particle.position.x * sceneScale + originX, particle.position.y * sceneScale + originY,
                        0.0f, particle.world.rotation, 1.0f, 1.0f, 1.0f, 1.0f, particle.size * sceneScale, particle.particleSource);
            }
            particle = weather.sprites[1];
            if (particle.visible)
            {
                drawCount++;
                batch.draw(particle.position.x * sceneScale + originX, particle.position.y * sceneScale + originY,
                        0.0f, particle.world.rotation, 1.0f, 1.0f, 1.0f, 1.0f, particle.size * sceneScale, particle.particleSource);
            }
        }
        if (drawCount > 0)
        {
            batch.end();
        }
        // Back to additive blending for balls, glows and the remaining weather sprites.
        gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        batch.begin(texture);

        gl.glDisable( GL10.GL_DITHER);
        Sprite mainSprite;
        float glowScale;
        float ballScale;
        float textBallScale;

        // Advances the palette transition by one step per drawn frame, so it lasts 80 frames
        // whatever the elapsed time.
        if ((phase >= 1) && (phase <= 80))
        {
            scaleR += stepR;
            scaleG += stepG;
            scaleB += stepB;
            colorR += deltaR;
            colorG += deltaG;
            colorB += deltaB;
            paletteMix += paletteStep;
            // Halfway: the drawn sprite set switches to the new palette and the tint turns back
            // toward 1.
            if (phase == 40)
            {
                prevPaletteIndex = paletteIndex;
                stepR = (0.0f - stepR);
                stepG = (0.0f - stepG);
                stepB = (0.0f - stepB);
            }
            // The last frame sets every value to its target, removing float drift from the 80
            // additions.
            if (phase == 80)
            {
                scaleR = 1.0f;
                scaleG = 1.0f;
                scaleB = 1.0f;
                colorR = paletteR[paletteIndex];
                colorG = paletteG[paletteIndex];
                colorB = paletteB[paletteIndex];
                paletteMix = paletteTarget;
            }
            waveMesh.setColor(colorR, colorG, colorB, paletteMix);
            phase++;
        }
        // Each style picks a sprite size and factors. textBallScale applies to balls up to
        // clock.textWidth, ballScale to the others, and glowScale to the glow. Indexing by
        // prevPaletteIndex means the sprite changes only at the transition midpoint.
        switch (styleIndex) {
            case 0:
                mainSprite = smallRegions[prevPaletteIndex];
                glowScale = 0.7f;
                ballScale = 0.36f;
                textBallScale = 0.27f;
                break;
            case 1:
                mainSprite = mediumRegions[prevPaletteIndex];
                glowScale = 0.7f;
                ballScale = 0.45f;
                textBallScale = 0.35f;
                break;
            case 2:
                mainSprite = largeRegions[prevPaletteIndex];
                glowScale = 0.736f;
                ballScale = 0.736f;
                textBallScale = 0.56f;
                break;
            case 3:
                mainSprite = smallRegions[prevPaletteIndex];
                glowScale = 1.0f;
                ballScale = 0.5f;
                textBallScale = 0.5f;
                break;
            case 4:
                mainSprite = mediumRegions[prevPaletteIndex];
                glowScale = 1.0f;
                ballScale = 0.625f;
                textBallScale = 0.625f;
                break;
            case 5:
                mainSprite = largeRegions[prevPaletteIndex];
                glowScale = 1.0f;
                ballScale = 1.0f;
                textBallScale = 1.0f;
                break;
            default:
                mainSprite = smallRegions[prevPaletteIndex];
                glowScale = 0.5f;
                ballScale = 0.36f;
                textBallScale = 0.27f;
        }
        Ball ball;
        for (int i = 0; i < particleCount; i++) {
            ball = balls[i];
            if (ball.visible) {
                if (i <= clock.textWidth) {
                    batch.draw(ball.position.x, ball.position.y, ball.position.z,
                            ball.world.rotation, scaleR, scaleG, scaleB, ball.alpha, ball.size * textBallScale, mainSprite);
                }  else {
                    batch.draw(ball.position.x, ball.position.y, ball.position.z, ball.world.rotation,
                            scaleR, scaleG, scaleB, ball.alpha, ball.size * ballScale, mainSprite);
                }
                // Hovering balls also get an untinted glow whose size grows with alpha times
                // hoverHeight.
                if (ball.hovering)
                {
                    batch.draw(ball.position.x, ball.position.y, ball.position.z, ball.world.rotation,
                            1.0f, 1.0f, 1.0f, 1.0f, ball.alpha * ball.hoverHeight * glowScale, glowRegion);
                    drawCount++;
                }
                drawCount++;
            }

        }
        if (showCharacters) {
            // Weather sprites 3 to 36 go in the additive pass; sprite 0 only gives the sun or moon
            // height, and sprites 1 and 2 were drawn in the first pass.
            for (int i = 3; i < 37; i++) {
                particle = weather.sprites[i];
                if (particle.visible)
                {
                    batch.draw(particle.position.x * sceneScale + originX, particle.position.y * sceneScale + originY,
                            particle.position.z, particle.world.rotation,
                            1.0f, 1.0f, 1.0f, particle.alpha, particle.size * sceneScale,
                            particle.particleSource);
                    // For i = 3 and 4 the copies are of sprites 1 and 2, at 30 percent of this
                    // sprite's alpha.
                    if (i < 5)
                    {
                        // faint copy of the matching fixed sprite, faded with this one
                        ParticleHost baseParticle = weather.sprites[(i - 2)];
                        batch.draw(baseParticle.position.x * sceneScale + originX, baseParticle.position.y * sceneScale + originY,
                                0.0f, scaleWide.rotation,
                                1.0f, 1.0f, 1.0f, 0.3f * particle.alpha,
                                baseParticle.size * sceneScale, baseParticle.particleSource);
                    }
                    drawCount++;
                }
            }
        }

        if (drawCount > 0)
        {
            batch.end();
        }

    }

    /**
     * Runs after createSprites, since the weather scene takes the sprite regions and arrays;
     * random is created first because the balls, clock and weather share it.
     */
    void initScene()
    {
        this.random = new Random();
        this.styleIndex = 0;
        this.paletteIndex = 0;
        this.phase = 0;

        this.scaleR = 1.0f;
        this.scaleG = 1.0f;
        this.scaleB = 1.0f;

        this.spriteMesh = new SpriteMesh(this.glView);
        this.rippleMesh = new RippleMesh(this.glView);
        this.waveMesh = new WaveMesh(this.glView);

        this.scaleSmall = new Animation(0.3f);
        this.scaleWide = new Animation(1.5f, 2.0f, 1.0f);
        this.scaleTall = new Animation(1.0f, 1.0f, 2.0f);

        this.batch = new SpriteBatch(this.glView, 4096);

        this.balls = new BasicBall[2000];
        // Balls 1 to 1349 get false as the third constructor argument; ball 0 and balls 1350 to
        // 1999 get true.
        for (int i=0;i<2000;i++){
            if(i>0 && i<1350)
                balls[i] = new BasicBall(scaleSmall,1.0f,false, random);
            else
                balls[i] = new BasicBall(scaleSmall,1.0f,true, random);

        }

        // The clock receives the whole ball array.
        this.clock = new CountdownClock(0.0f, 0.0f, 0.0f, this.balls, 366, this.random);

        this.orbiter = new Orbiter(0.0f, 0.0f, 0.0f, 15.0f, 10.0f);

        this.clock.reset();
        // The clock and the reminder scheduler refer to each other; clock.menu is set after
        // construction because the scheduler takes the clock first.
        this.menu = new ReminderScheduler(5, this.clock);
        this.clock.menu = this.menu;
        this.weather = new WeatherScene(new Vector3(0.0f, 0.0f, 0.0f), this.scaleSmall, this.scaleWide, this.scaleTall, this.moonRegion, this.moonPhaseRegions, this.cloudRegions, this.fogRegions, this.boltRegions, this.snowRegions, this.hailRegion, this.rainRegion, this.clock, this.random);
        this.timer = new Timer();
        resetPalette();
    }

    /**
     * Makes draw use sprite index 0 until a transition or setPaletteIndex changes it.
     */
    void resetPalette()
    {
        this.prevPaletteIndex = 0;
    }

    public void setTouchEnabled(boolean touchEnabled)
    {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Leaving manual mode caps styleCycle to 0 or 1 and applies it; with autoStyle on, clearing
     * nextAutoTime makes the next update start a transition, otherwise the current colour and tint
     * are applied at once. Entering manual mode sets nightMode equal to isDaytime, which update
     * reads as a change, so the day or night settings are applied on the next frame.
     */
    public void setManualMode(boolean manualMode)
    {
        this.manualMode = manualMode;
        if (!this.manualMode)
        {
            if (this.styleCycle > 1)
                this.styleCycle = 0;
            Ball.setMode(this.styleCycle);
            if (this.autoStyle)
            {
                this.nextAutoTime = 0L;
                return;
            }
            this.waveMesh.setColor(this.colorR, this.colorG, this.colorB, this.tint);
            return;
        }
        this.nightMode = this.weather.isDaytime;
    }

    /**
     * Clearing nextAutoTime makes the next update outside manual mode start a transition at once.
     */
    public void setAutoCycle(boolean autoStyle, long autoInterval)
    {
        this.autoStyle = autoStyle;
        this.autoInterval = autoInterval;
        this.nextAutoTime = 0L;
    }

    public void setStyle(int styleIndex)
    {
        this.styleIndex = styleIndex;
    }

    /**
     * Applied at once only while manual mode is showing night; otherwise update uses it on the
     * next switch to night when autoPalette is on.
     */
    public void setNightBrightness(float nightBrightness)
    {
        this.nightBrightness = nightBrightness;
        if ((this.manualMode) && (this.nightMode))
            this.waveMesh.setColor(this.colorR, this.colorG, this.colorB, this.nightBrightness);
    }

    /**
     * Applied at once only while manual mode is showing day; otherwise update uses it on the next
     * switch to day when autoPalette is on.
     */
    public void setDayBrightness(float dayBrightness)
    {
        this.dayBrightness = dayBrightness;
        if ((this.manualMode) && (!this.nightMode))
            this.waveMesh.setColor(this.colorR, this.colorG, this.colorB, this.dayBrightness);
    }

    public void setShowDecor(boolean showDecor)
    {
        this.showDecor = showDecor;
    }

    public void setShowCharacters(boolean showCharacters)
    {
        this.showCharacters = showCharacters;
        this.weather.setEnabled(this.showCharacters);
    }

    public void setAutoPalette(boolean autoPalette)
    {
        this.autoPalette = autoPalette;
    }

    /**
     * Sent to Ball.setMode at once only while manual mode is at night; otherwise update sends it
     * on the next switch to night.
     */
    public void setNightMusic(int nightMusic)
    {
        this.nightMusic = nightMusic;
        if ((this.manualMode) && (this.nightMode))
            Ball.setMode(this.nightMusic);
    }

    public void setDayMusic(int dayMusic)
    {
        this.dayMusic = dayMusic;
        if ((this.manualMode) && (!this.nightMode))
            Ball.setMode(this.dayMusic);
    }

    /**
     * The array only marks which palettes are on: copyIndices keeps the positions of entries that
     * are not -1. A transition starts at once if manual mode is showing day.
     */
    public void setDayStyles(int[] styles)
    {
        copyIndices(styles, this.dayStyles);
        for (int i = 0; i < this.dayStyles.length; i++)
        {
        }
        if ((this.manualMode) && (!this.nightMode))
            beginPalette(this.dayStyles, this.dayBrightness);
    }

    /**
     * Same as setDayStyles, but a transition starts at once only if manual mode is showing night.
     */
    public void setNightStyles(int[] styles)
    {
        copyIndices(styles, this.nightStyles);
        for (int i = 0; i < this.nightStyles.length; i++)
        {
        }
        if ((this.manualMode) && (this.nightMode))
            beginPalette(this.nightStyles, this.nightBrightness);
    }

    // Packs the indices of all enabled entries to the front and fills the rest with -1.
    void copyIndices(int[] source, int[] target)
    {
        // Example: source {0, -1, 5, -1, 2, -1, -1} gives target {0, 2, 4, -1, -1, -1, -1}. Target
        // must be at least as long as source.
        int count = 0;
        for (int i = 0; i < source.length; i++)
        {
            if (source[i] != -1)
            {
                target[count] = i;
                count++;
            }
        }
        for (; count < source.length; count++)
        {
            target[count] = -1;
        }
    }

    public void setCursorOffset(float x, float y)
    {
        this.clock.setCursor(x, y);
    }

    /**
     * Mode 3 turns on timed switching with the interval in milliseconds, starting on the next
     * update outside manual mode; any other value turns it off and is passed to Ball.setMode as it
     * is.
     */
    public void setSwitchMode(int mode, long interval)
    {
        if (mode == 3)
        {
            this.timedSwitching = true;
            this.switchInterval = interval;
            this.nextSwitchTime = 0L;
            return;
        }
        this.timedSwitching = false;
        this.styleCycle = mode;
        Ball.setMode(this.styleCycle);
    }

    public void setCameraSwinging(boolean swinging)
    {
        this.orbiter.setSwinging(swinging);
    }

    public void setEventSource(EventSource eventSource)
    {
        this.eventSource = eventSource;
    }

    /**
     * The origin is scaled by 30 into world offsets; draw and handleTouch combine zoom with these
     * offsets to place the sun or moon and to hit-test the clock.
     */
    public void setZoom(float scale, float originX, float originY)
    {
        this.clock.setScale(scale);
        this.clock.setOrigin(originX, originY);
        this.zoom = scale;
        this.offsetX = (30.0f * originX);
        this.offsetY = (30.0f * originY);
    }

    public void setPauseTime(int pauseTime)
    {
        this.clock.setPauseTime(pauseTime);
    }

    /**
     * Resetting lastOffset makes the next update pass the new scale to the sprite mesh, which
     * otherwise gets it only when the camera angle changes.
     */
    public void setSceneScale(float scale, boolean rebuild)
    {
        this.sceneScale = scale;
        this.clock.textScale = scale;
        if (rebuild)
            this.clock.rebuild();
        this.lastOffset = -5000.0f;
    }

    public void setUse24Hour(boolean use24Hour)
    {
        this.clock.setUse24Hour(use24Hour);
    }

    public void setCountdownsEnabled(boolean enabled)
    {
        this.menu.setEnabled(enabled);
        this.clock.setEnabled(enabled);
    }

    public void setIgnoreDst(boolean ignoreDst)
    {
        this.clock.setIgnoreDst(ignoreDst);
    }

    public void setShowDate(boolean showDate)
    {
        this.clock.setShowDate(showDate);
    }

    public void setCountdownEntry(int index, int day, int month, String label, boolean enabled)
    {
        this.menu.setEntry(index, day, month, label, enabled);
    }

    public void setCountdownIntervals(int longGapDays, int midGapDays, int shortGapDays, int repeatDivisor)
    {
        this.menu.setIntervals(longGapDays, midGapDays, shortGapDays, repeatDivisor);
    }

    public void setWeatherInterval(int milliseconds)
    {
        this.weather.setRefreshInterval(milliseconds);
    }

    /**
     * A first argument of -1 marks the weather as not ready and any other value marks it ready;
     * the string goes through weather.encodeKey before it is stored.
     */
    public void setCharacter(int paramInt, String paramString, long paramLong)
    {
        this.weather.sequence = paramInt;
        this.weather.cityName = this.weather.encodeKey(paramString);
        this.weather.timestamp = paramLong;
        if (paramInt != -1)
        {
            this.weather.ready = true;
            return;
        }
        this.weather.ready = false;
    }

    /**
     * Stored halved; processTouches divides the drag range by it.
     */
    public void setTouchScale(float touchScale)
    {
        this.touchScale = (touchScale / 2.0f);
    }

    public void resetHud()
    {
        this.menu.markDirty();
    }

    /**
     * Only mode 1 enables dragging; every other value disables it.
     */
    public void setDragMode(int mode)
    {
        this.dragEnabled = false;
        if (mode == 1)
            this.dragEnabled = true;
    }

    public void setDragLocked(boolean dragLocked)
    {
        this.dragLocked = dragLocked;
    }

    public void setWeatherProvider(int provider)
    {
        this.weather.setPreference(provider);
    }

    public void setWeatherMode(int mode)
    {
        this.weather.setMode(mode);
    }

    public void setWorldTimer(boolean paramBoolean, long paramLong)
    {
        this.weather.setClock(paramBoolean, paramLong);
    }

    public void setWeatherListener(WeatherListener listener)
    {
        this.weather.listener = listener;
    }

    public void setWeatherLocation(String latitude, String longitude)
    {
        this.weather.setLocation(latitude, longitude);
    }

    /**
     * Unit 0 selects Fahrenheit; any other value turns it off.
     */
    public void setTemperatureUnit(int unit)
    {
        boolean fahrenheit = unit == 0;
        this.weather.setFahrenheit(fahrenheit);
    }

    public void setCurrentForecast(boolean currentForecast)
    {
        this.weather.setSkipFirst(currentForecast);
    }

    public void scrollCamera(float delta)
    {
        this.orbiter.kick(delta);
    }

    public void setCameraClamped(boolean clamped)
    {
        this.orbiter.setClamped(clamped);
    }

    public void setCameraSwing(float swing)
    {
        this.orbiter.setSwing(swing);
    }

    public void setColor(float red, float green, float blue, float tint)
    {
        this.colorR = red;
        this.colorG = green;
        this.colorB = blue;
        this.tint = tint;
        this.waveMesh.setColor(red, green, blue, tint);
    }

    /**
     * Scaled by 30 as in setZoom, then passed to the clock and used by the origin formulas in draw
     * and handleTouch.
     */
    public void setPan(float x, float y, boolean rebuild)
    {
        this.panY = (30.0f * y);
        this.panX = (30.0f * x);
        this.clock.setOffset(this.panX, this.panY);
        if (rebuild)
        {
            this.clock.rebuild();
        }
    }

    /**
     * Only records the tap; handleTouch consumes it on the next update, and a second call before
     * then overwrites the first.
     */
    public void queueTouch(float x, float y)
    {
        this.touchX = x;
        this.touchY = y;
        this.pendingTouch = true;
    }

    /**
     * Runs from update, so touch input reaches the orbiter before its angle is stepped. Type 0
     * starts a drag, types 2 and 1 move it, and type 1 also ends it.
     */
    void processTouches()
    {
        handleTouch();
        if (this.eventSource != null && (this.touchEnabled || this.dragEnabled))
        {
            List list = this.eventSource.getEvents();
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                TouchEvent event = (TouchEvent) list.get(i);
                if (event.type == 0)
                {
                    this.moveCount = 0;
                    this.dragging = true;
                    this.lastDragX = event.x;
                }
                else if (event.type != 1)
                {
                    this.moveCount++;
                }
                else if (event.type == 1 && this.moveCount < 5)
                {
                }
                if (this.dragEnabled && this.dragging && !this.dragLocked && (event.type == 2 || event.type == 1))
                {
                    // Example: width 1080 and setTouchScale(2) give touchScale 1 and a range of
                    // 4320, so moving the finger 432 px left yields dragDelta 0.1 for the orbiter
                    // kick.
                    float range = this.glView.getWidth() * 4.0f / this.touchScale;
                    this.dragDelta = (this.lastDragX - event.x) / range;
                    this.lastDragX = event.x;
                    if (event.type == 1)
                        this.dragging = false;
                    this.orbiter.kick(this.dragDelta);
                }
            }
        }
    }

    /**
     * Handles one queued tap per update: a hit test against the clock area in world units moves
     * the clock cursor, then a hit test against the sun or moon in pixels asks the weather scene
     * to refresh. While touchEnabled is false, a queued tap stays pending.
     */
    void handleTouch()
    {
        if ((this.pendingTouch) && (this.touchEnabled))
        {
            this.pendingTouch = false;
            float distanceRatio = this.orbiter.getRatio();
            float angle = this.orbiter.getAngle();
            // Pixel offset from the view centre, with y pointing up.
            this.touchPoint.x = (this.touchX - this.glView.getWidth() / 2);
            this.touchPoint.y = (-this.touchY + this.glView.getHeight() / 2);
            // Pixels become world units through a factor set by orientation and aspect ratio.
            // Example: on a 1080 x 1920 portrait view, viewScale = 2.5 * (0.5625 / 1.702) ≈ 0.826,
            // so a tap at the right edge, 540 px from the centre, maps to 0.826 * 22 * 540 / 1080
            // ≈ 9.09 units.
            float viewScale = 1.58f;
            if (this.glView.getWidth() <= this.glView.getHeight()){
                viewScale = 2.5f;
            }
            viewScale = viewScale * ((float) this.glView.getWidth() / this.glView.getHeight() / 1.702f);
            // Both axes are divided by the width, so one unit spans the same number of pixels
            // horizontally and vertically.
            this.touchPoint.x = (viewScale * 22.0f * this.touchPoint.x / this.glView.getWidth());
            this.touchPoint.y = (viewScale * 22.0f * this.touchPoint.y / this.glView.getWidth());
            // The clock's X offset is projected by the camera angle and distance ratio; the hit
            // box spans 5 * zoom sideways and 3 * zoom up and down around offsetY + 2 * zoom.
            float clockX = (float)(this.offsetX * Math.cos(angle) / distanceRatio);
            if (Math.abs(this.touchPoint.y - this.offsetY - this.zoom * 2.0f) < 3.0f * this.zoom && Math.abs(this.touchPoint.x - clockX) < 5.0f * this.zoom)
                setCursorOffset(this.touchPoint.x, this.touchPoint.y);
            // Same origin and sun or moon position as draw, so the hit box follows the drawn
            // sprite.
            float originX = this.offsetX - (this.zoom - 0.7f) * 1.3f + this.panX;
            float originY = this.offsetY - 1.5f * this.zoom + this.panY;
            ParticleHost particle = this.weather.sprites[0];
            float sunMoonX = -3.6f * this.sceneScale + originX;
            float sunMoonY = particle.position.y - 2.5f * this.sceneScale + originY;
            // cos(pi/2 - angle) equals sin(angle); viewDistance is the camera's horizontal distance
            // adjusted by the sprite's offset along the view.
            float viewDistance = (float)Math.sqrt(this.orbiter.position.x * this.orbiter.position.x + this.orbiter.position.z * this.orbiter.position.z) + (float)(-sunMoonX * Math.cos(1.5707963267948966D - angle));
            float lateralOffset = (float)(sunMoonX * Math.sin(1.5707963267948966D - angle));
            // 0.5846852994181003 is half of the 67 degree field of view, in radians
            float slantDistance = (float)(viewDistance / Math.cos(0.5846852994181003D));
            // visibleHeight is the visible world height at that distance, 2 * viewDistance *
            // tan(half FOV). At viewDistance = 15 that is about 19.86, so on a 1920 px tall view one
            // unit is about 97 px and the 2.4-unit hit half-size is about 232 px.
            float visibleHeight = (float)(slantDistance * 2.0f * Math.sin(0.5846852994181003D));
            float sunMoonScreenX = this.glView.getHeight() * lateralOffset / visibleHeight;
            float sunMoonScreenY = this.glView.getHeight() * sunMoonY / visibleHeight;
            // touchPoint was overwritten with world units above, so the pixel offset is computed
            // again for the pixel-space test.
            this.touchPoint.x = (this.touchX - this.glView.getWidth() / 2);
            this.touchPoint.y = (-this.touchY + this.glView.getHeight() / 2);
            // The hit box reaches 2.4 world units each way from the projected centre, converted to
            // pixels.
            if ((Math.abs(this.touchPoint.x - sunMoonScreenX) < 2.4f * this.glView.getHeight() / visibleHeight) && (Math.abs(this.touchPoint.y - sunMoonScreenY) < 2.4f * this.glView.getHeight() / visibleHeight))
                this.weather.requestRefresh();
        }
    }

    public void setPaletteIndex(int paletteIndex)
    {
        this.prevPaletteIndex = paletteIndex;
    }

    /**
     * The first call picks the texture file by view size and creates it; later calls only reload
     * it. When both sides are under 800 px the 512 file is used and hiRes is cleared, which halves
     * every region in createSprites.
     */
    public void loadTextures()
    {
        if (this.texture == null)
        {
            int height = this.glView.getHeight();
            int width = this.glView.getWidth();
            String fileName = "textura.png";
            if ((width < 800) && (height < 800))
            {
                fileName = "textura512.png";
                this.hiRes = false;
            }
            if(loader!=null) {
                this.texture = new Drawable(this.glView, this.loader, fileName, true);
            }
            else {
                this.texture = new Drawable(game, fileName, true);
            }
            return;
        }
        this.texture.reload();
    }

    public void createSprites()
    {
        // Regions are written in full-resolution texels and halved for the small texture: at f =
        // 0.5 the region at (576, 320) of size 128 becomes (288, 160) of size 64.
        float f = 1.0F;
        if (!this.hiRes)
            f = 0.5F;

        this.region0 = new Sprite(this.texture, 576.0F * f, 320.0F * f, f * 128.0F, 128.0F * f);
        this.region1 = new Sprite(this.texture, 64.0F * f, 576.0F * f, f * 128.0F, 128.0F * f);
        this.region2 = new Sprite(this.texture, 320.0F * f, 576.0F * f, f * 128.0F, 128.0F * f);
        this.region3 = new Sprite(this.texture, 576.0F * f, 576.0F * f, f * 128.0F, 128.0F * f);
        this.region4 = new Sprite(this.texture, 832.0F * f, 576.0F * f, f * 128.0F, 128.0F * f);
        this.region5 = new Sprite(this.texture, 64.0F * f, 832.0F * f, f * 128.0F, 128.0F * f);
        this.region6 = new Sprite(this.texture, 320.0F * f, 832.0F * f, f * 128.0F, 128.0F * f);
        this.smallRegions = new Sprite[7];
        this.smallRegions[0] = this.region0;
        this.smallRegions[1] = this.region1;
        this.smallRegions[2] = this.region2;
        this.smallRegions[3] = this.region3;
        this.smallRegions[4] = this.region4;
        this.smallRegions[5] = this.region5;
        this.smallRegions[6] = this.region6;

        // Each medium region extends the matching small one by 16 texels on every side and each
        // large one by 64, so all three sets share centres; for entry 0 that centre is (640, 384).
        this.region0 = new Sprite(this.texture, 560.0F * f, 304.0F * f, f * 160.0F, 160.0F * f);
        this.region1 = new Sprite(this.texture, 48.0F * f, 560.0F * f, f * 160.0F, 160.0F * f);
        this.region2 = new Sprite(this.texture, 304.0F * f, 560.0F * f, f * 160.0F, 160.0F * f);
        this.region3 = new Sprite(this.texture, 560.0F * f, 560.0F * f, f * 160.0F, 160.0F * f);
        this.region4 = new Sprite(this.texture, 816.0F * f, 560.0F * f, f * 160.0F, 160.0F * f);
        this.region5 = new Sprite(this.texture, 48.0F * f, 816.0F * f, f * 160.0F, 160.0F * f);
        this.region6 = new Sprite(this.texture, 304.0F * f, 816.0F * f, f * 160.0F, 160.0F * f);
        this.mediumRegions = new Sprite[7];
        this.mediumRegions[0] = this.region0;
        this.mediumRegions[1] = this.region1;
        this.mediumRegions[2] = this.region2;
        this.mediumRegions[3] = this.region3;
        this.mediumRegions[4] = this.region4;
        this.mediumRegions[5] = this.region5;
        this.mediumRegions[6] = this.region6;

        this.region0 = new Sprite(this.texture, 512.0F * f, 256.0F * f, f * 256.0F, 256.0F * f);
        this.region1 = new Sprite(this.texture, 0.0F, 512.0F * f, f * 256.0F, 256.0F * f);
        this.region2 = new Sprite(this.texture, 256.0F * f, 512.0F * f, f * 256.0F, 256.0F * f);
        this.region3 = new Sprite(this.texture, 512.0F * f, 512.0F * f, f * 256.0F, 256.0F * f);
        this.region4 = new Sprite(this.texture, 768.0F * f, 512.0F * f, f * 256.0F, 256.0F * f);
        this.region5 = new Sprite(this.texture, 0.0F, 768.0F * f, f * 256.0F, 256.0F * f);
        this.region6 = new Sprite(this.texture, 256.0F * f, 768.0F * f, f * 256.0F, 256.0F * f);
        this.largeRegions = new Sprite[7];
        this.largeRegions[0] = this.region0;
        this.largeRegions[1] = this.region1;
        this.largeRegions[2] = this.region2;
        this.largeRegions[3] = this.region3;
        this.largeRegions[4] = this.region4;
        this.largeRegions[5] = this.region5;
        this.largeRegions[6] = this.region6;

        this.snowRegions = new Sprite[4];
        this.snowRegions[0] = new Sprite(this.texture, f * 0.0F, f * 0.0F, f * 48.0F, f * 48.0F);
        this.snowRegions[1] = new Sprite(this.texture, f * 48.0F, f * 0.0F, f * 48.0F, f * 48.0F);
        this.snowRegions[2] = new Sprite(this.texture, f * 48.0F, f * 48.0F, f * 48.0F, f * 48.0F);
        this.snowRegions[3] = new Sprite(this.texture, f * 0.0F, f * 48.0F, f * 48.0F, f * 48.0F);

        this.rainRegion = new Sprite(this.texture, f * 96.0F, f * 0.0F, f * 24.0F, f * 48.0F);
        this.hailRegion = new Sprite(this.texture, f * 0.0F, f * 96.0F, f * 32.0F, f * 32.0F);

        this.cloudRegions = new Sprite[4];
        this.cloudRegions[0] = new Sprite(this.texture, f * 256.0F, f * 0.0F, f * 256.0F, f * 128.0F);
        this.cloudRegions[1] = new Sprite(this.texture, f * 0.0F, f * 256.0F, f * 256.0F, f * 128.0F);
        this.cloudRegions[2] = new Sprite(this.texture, f * 256.0F, f * 128.0F, f * 256.0F, f * 128.0F);
        this.cloudRegions[3] = new Sprite(this.texture, f * 256.0F, f * 384.0F, f * 256.0F, f * 128.0F);

        this.fogRegions = new Sprite[2];
        this.fogRegions[0] = new Sprite(this.texture, f * 0.0F, f * 128.0F, f * 256.0F, f * 128.0F);
        this.fogRegions[1] = new Sprite(this.texture, f * 0.0F, f * 384.0F, f * 256.0F, f * 128.0F);

        // Eleven overlays for draw's moon phase, which maps phase values 0 to 5 and 7 to 11 onto
        // indices 0 to 10.
        this.moonPhaseRegions = new Sprite[11];
        this.moonPhaseRegions[0] = new Sprite(this.texture, f * 640.0F, f * 896.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[1] = new Sprite(this.texture, f * 512.0F, f * 768.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[2] = new Sprite(this.texture, f * 640.0F, f * 768.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[3] = new Sprite(this.texture, f * 512.0F, f * 896.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[4] = new Sprite(this.texture, f * 768.0F, f * 768.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[5] = new Sprite(this.texture, f * 896.0F, f * 768.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[6] = new Sprite(this.texture, f * 896.0F, f * 896.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[7] = new Sprite(this.texture, f * 768.0F, f * 896.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[8] = new Sprite(this.texture, f * 640.0F, f * 896.0F, -128.0F * f, 128.0F * f);
        this.moonPhaseRegions[9] = new Sprite(this.texture, f * 256.0F, f * 256.0F, f * 128.0F, f * 128.0F);
        this.moonPhaseRegions[10] = new Sprite(this.texture, f * 384.0F, f * 256.0F, f * 128.0F, f * 128.0F);

        this.cloudRegion = new Sprite(this.texture, f * 512.0F, f * 0.0F, f * 256.0F, f * 256.0F);
        this.moonRegion = new Sprite(this.texture, f * 768.0F, f * 0.0F, f * 256.0F, f * 256.0F);

        this.boltRegions = new Sprite[2];
        this.boltRegions[0] = new Sprite(this.texture, f * 128.0F, f * 0.0F, f * 64.0F, f * 128.0F);
        this.boltRegions[1] = new Sprite(this.texture, f * 192.0F, f * 0.0F, f * 64.0F, f * 128.0F);

        this.glowRegion = new Sprite(this.texture, f * 768.0F, f * 256.0F, f * 256.0F, f * 256.0F);
    }

}
