/*
 * Robolectric tests of the live wallpaper engine made by VideoWallpaperService. start() writes
 * preferences, creates an engine, gives it a 320 x 470 surface, makes it visible and runs two
 * frames, and then reads the OpenGLWallpaper listener's private managers by reflection. Touches go
 * through engine.onTouchEvent with y flipped from world to screen coordinates. The tests check
 * that each effect moves from frame to frame and reacts to touch, that hiding and showing the
 * wallpaper applies settings changes without adding textures, and that a wallpaper created after
 * the service handled a charge still animates.
 */
package com.jalbeza.app.flowers_lock_screen.wallpaper;

import static com.jalbeza.app.flowers_lock_screen.TestSupport.field;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.frames;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.prefs;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.TwoStatePreference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.jalbeza.app.flowers_lock_screen.TestSupport;
import com.jalbeza.app.flowers_lock_screen.helpers.Tools;
import com.jalbeza.app.flowers_lock_screen.services.AndroidLauncherService;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    /**
     * Surface size passed to onSurfaceChanged; HEIGHT is also used to flip touch y.
     */
    private static final int WIDTH = 320, HEIGHT = 470;
    private final Application context = RuntimeEnvironment.getApplication();
    private WallpaperService.Engine engine;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        // Destroys the engine so the next test builds a fresh one.
        if (engine != null) engine.onDestroy();
        if (Tools.timerCheckFullBattery != null) Tools.timerCheckFullBattery.cancel();
    }

    /** Starts the live wallpaper with the given settings and runs a few frames. */
    private OpenGLWallpaper start(Object... settings) {
        // Preferences are written before the engine exists, so the wallpaper reads them when it
        // starts.
        prefs(context, settings);
        engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        // Order matters: surface created, then sized, then made visible, before any frame runs.
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, 0, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        frames(2);
        return (OpenGLWallpaper) Gdx.app.getApplicationListener();
    }

    /** World coordinates (y up) sent as a touch in screen coordinates. */
    private void send(int action, float x, float y) {
        // Screen y is HEIGHT minus world y; world y 300 becomes screen y 170, and 235 stays 235 at
        // the centre.
        engine.onTouchEvent(touch(action, x, HEIGHT - y));
    }

    private <T> T manager(OpenGLWallpaper wallpaper, String name) {
        return field(wallpaper, name);
    }

    /**
     * Counts the non-zero cells of the height grid; the result is a float so it fits assertEquals
     * with a delta.
     */
    private static float cellsMoved(float[][] heights) {
        int count = 0;
        for (float[] column : heights) for (float h : column) if (h != 0) count++;
        return count;
    }

    @Test
    public void waterRipplesWhereTouchedAndSpreadsAndDragScrollsTheBackground() {
        OpenGLWallpaper wallpaper = start("prefs_is_zippers", false, "prefs_water", true);
        Object ripples = field(wallpaper, "waterRipples");
        // A touch at the centre disturbs exactly one cell, and after three frames the wave has
        // spread to more.
        send(MotionEvent.ACTION_DOWN, 160, 235);
        assertEquals(1, cellsMoved(field(ripples, "curr")), 0);
        frames(3);
        assertTrue(cellsMoved(field(ripples, "curr")) > 1);

        // The expected offset is the same -0.5 after a drag left to x 100 and a drag right to x
        // 200.
        send(MotionEvent.ACTION_MOVE, 100, 235);
        assertEquals(-0.5f, (float) field(ripples, "posx"), 0);
        send(MotionEvent.ACTION_MOVE, 200, 235);
        assertEquals(-0.5f, (float) field(ripples, "posx"), 0);
    }

    @Test
    public void withoutTheWaterEffectATouchMakesNoRipple() {
        OpenGLWallpaper wallpaper = start("prefs_is_zippers", false, "prefs_water", false);
        send(MotionEvent.ACTION_DOWN, 160, 235);
        assertEquals(0, cellsMoved(field(field(wallpaper, "waterRipples"), "curr")), 0);
    }

    private List<?> flakes(OpenGLWallpaper wallpaper, String manager) {
        return field(manager(wallpaper, manager), "flakes");
    }

    private static float y(Object flake) {
        return ((Sprite) field(flake, "sprite")).getY();
    }

    @Test
    public void leavesFallAndATouchPushesThemAway() {
        // Leaves come from two pack files, and petals are switched off.
        OpenGLWallpaper wallpaper = start("prefs_leaves", "leaves/type1.pack,leaves/type3.pack", "prefs_petals", "None");
        Object leaf = flakes(wallpaper, "leavesManager").get(0);
        Sprite sprite = field(leaf, "sprite");
        // The leaf is placed at a known point, so one frame must lower it; a touch on that same
        // point must give it sideways speed.
        sprite.setPosition(150, 300);
        frames(1);
        assertTrue(sprite.getY() < 300);

        sprite.setPosition(150, 300);
        send(MotionEvent.ACTION_DOWN, 150, 300);
        assertTrue((float) field(leaf, "vx") != 0);
    }

    @Test
    public void petalsFallByDefault() {
        // Uses no settings at all, so the defaults must produce falling petals.
        OpenGLWallpaper wallpaper = start();
        Object petal = flakes(wallpaper, "petalsManager").get(0);
        float before = y(petal);
        frames(1);
        assertTrue(y(petal) < before);
    }

    @Test
    public void aHighQuantityMakesMoreThanALowOne() {
        int low = flakes(start("prefs_petals_quantity", "low"), "petalsManager").size();
        // The first engine is destroyed before the second start replaces the field; tearDown then
        // destroys the second.
        engine.onDestroy();
        int high = flakes(start("prefs_petals_quantity", "high"), "petalsManager").size();
        assertTrue(high > low);
    }

    @Test
    public void bubblesRiseAndATouchPopsOne() {
        OpenGLWallpaper wallpaper = start("prefs_bubbles", "Random");
        frames(2);
        Object bubbles = manager(wallpaper, "bubblesManager");
        Sprite bubble = field(((List<?>) field(bubbles, "bubbles")).get(0), "sprite");
        // A bubble placed at y 200 must rise in one frame; a touch just inside its corner adds one
        // splash and moves the sprite below the screen.
        bubble.setPosition(100, 200);
        frames(1);
        assertTrue(bubble.getY() > 200);

        send(MotionEvent.ACTION_DOWN, bubble.getX() + 1, bubble.getY() + 1);
        assertEquals(1, ((List<?>) field(bubbles, "splashes")).size());
        assertTrue(bubble.getY() < 0);
    }

    @Test
    public void butterfliesFlyAndScatterFromATouch() {
        OpenGLWallpaper wallpaper = start("prefs_butterflies", "butterflies/butterfly02.pack");
        Object butterfly = ((List<?>) field(manager(wallpaper, "butterfliesManager"), "butterflies")).get(0);
        Vector2 position = field(butterfly, "position");
        Vector2 before = position.cpy();
        frames(1);
        assertNotEquals(before, position);

        // With the butterfly at (100, 100), a touch 10 pixels to its left sets its speed to 8.
        position.set(100, 100);
        send(MotionEvent.ACTION_DOWN, 90, 100);
        assertEquals(8f, ((Vector2) field(butterfly, "velocity")).len(), 0.01f);
    }

    @Test
    public void rainRunsDownTheGlass() {
        OpenGLWallpaper wallpaper = start("prefs_is_zippers", false, "prefs_rain", true);
        Object drop = ((List<?>) field(manager(wallpaper, "rainDropManager"), "drops")).get(0);
        Sprite sprite = field(drop, "sprite");
        // A drop set to y 200 must be lower after one frame.
        sprite.setY(200);
        frames(1);
        assertTrue(sprite.getY() < 200);
    }

    @Test
    public void starsTwinkleAndSparklesBurstWhereTouched() {
        OpenGLWallpaper wallpaper = start("prefs_stars", true, "prefs_particle", true);
        frames(2);
        Object star = ((List<?>) field(manager(wallpaper, "starsManager"), "particles")).get(0);
        // Star alpha must change by more than 0.0001 over three frames.
        float alpha = field(star, "alpha");
        frames(3);
        assertNotEquals(alpha, (float) field(star, "alpha"), 0.0001f);

        List<?> sparkles = field(manager(wallpaper, "particlesManager"), "particles");
        int before = sparkles.size();
        // A touch adds sparkles, and after 40 frames the count is back to where it was, so the
        // burst expires.
        send(MotionEvent.ACTION_DOWN, 160, 235);
        assertTrue(sparkles.size() > before);
        frames(40);
        assertEquals(before, sparkles.size());

        // a sparkle blown down out of the screen comes back into the stream
        Vector2 position = field(sparkles.get(0), "position");
        // The sparkle is set at y 100 and touched 10 pixels above it; after 60 frames it must be
        // back within 0 to HEIGHT.
        position.set(160, 100);
        send(MotionEvent.ACTION_DOWN, 160, 110);
        frames(60);
        assertTrue(position.y >= 0 && position.y <= HEIGHT);
    }

    @Test
    public void snowEmitterLetsFlakesOut() {
        // The emitter must have let flakes out within three frames.
        OpenGLWallpaper wallpaper = start("prefs_snow_emitter", true);
        frames(3);
        assertFalse(((List<?>) field(manager(wallpaper, "snowParticleManager"), "flakes")).isEmpty());
    }

    @Test
    public void wallpaperResumesWithTheLockScreenEnabled() {
        OpenGLWallpaper wallpaper = start("prefs_set_lock_screen", true);
        // Hiding and showing the wallpaper with the lock screen enabled keeps the same listener
        // instance.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        frames(1);
        assertTrue(Gdx.app.getApplicationListener() == wallpaper);
    }

    private void cycleVisibility() {
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        frames(2);
    }

    @Test
    public void aChangeOnTheSettingsScreenShowsOnceTheWallpaperIsVisibleAgain() {
        // With didSettingsChanged false, a preference written directly is not applied when the
        // wallpaper becomes visible again, so particlesManager stays null.
        OpenGLWallpaper wallpaper = start("didSettingsChanged", false, "prefs_stars", false, "prefs_particle", false);
        prefs(context, "prefs_particle", true);
        cycleVisibility();
        assertNull(manager(wallpaper, "particlesManager"));

        // Changing a setting through the settings screen gets applied on the next visibility
        // cycle; stars and the earlier particle setting both take effect, and petals remain.
        WallpaperPreferenceActivity settings = Robolectric.setupActivity(WallpaperPreferenceActivity.class);
        ((TwoStatePreference) settings.findPreference("prefs_stars")).setChecked(true);
        cycleVisibility();
        assertNotNull(manager(wallpaper, "starsManager"));
        assertNotNull(manager(wallpaper, "particlesManager"));
        assertFalse(flakes(wallpaper, "petalsManager").isEmpty());

        // With petals off and the flag set, the texture count is taken; reloading again with the
        // flag set must not add managed textures.
        prefs(context, "prefs_petals", "None", "didSettingsChanged", true);
        cycleVisibility();
        int textures = Texture.getNumManagedTextures();
        prefs(context, "didSettingsChanged", true);
        cycleVisibility();
        assertEquals(textures, Texture.getNumManagedTextures());
    }

    /** A broadcast handled on the service's own worker thread, as Android delivers it. */
    private void broadcastToService(String action) {
        // create() and startCommand queue the intent on the service's own worker looper; idling
        // that looper runs onHandleIntent off the main thread.
        AndroidLauncherService service = Robolectric.buildService(AndroidLauncherService.class, new Intent(action))
                .create().startCommand(0, 1).get();
        shadowOf((Looper) field(service, "mServiceLooper")).idle();
    }

    @Test
    public void aWallpaperCreatedAfterAChargeDrawsTheScene() {
        // A full USB charge, 40% then 60% unplugged, goes through the service before the wallpaper
        // is created, and its petals must still fall.
        TestSupport.battery(context, 40, BatteryManager.BATTERY_PLUGGED_USB);
        broadcastToService(Intent.ACTION_POWER_CONNECTED);
        TestSupport.battery(context, 60, 0);
        broadcastToService(Intent.ACTION_POWER_DISCONNECTED);

        Object petal = flakes(start(), "petalsManager").get(0);
        float before = y(petal);
        frames(1);
        assertTrue(y(petal) < before);
    }
}
