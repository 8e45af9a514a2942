package com.jalbeza.app.flowers_lock_screen.activities;

import static com.jalbeza.app.flowers_lock_screen.TestSupport.battery;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.field;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.frames;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.idle;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.prefs;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Json;
import com.jalbeza.app.flowers_lock_screen.DataTimer;
import com.jalbeza.app.flowers_lock_screen.R;
import com.jalbeza.app.flowers_lock_screen.TestSupport;
import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;

import mailapi.MailApiServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private AndroidLauncher launcher;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.lockDevice(context);
        battery(context, 40, 0);
    }

    @After
    public void tearDown() {
        if (com.jalbeza.app.flowers_lock_screen.helpers.Tools.timerUpdateSetText != null)
            com.jalbeza.app.flowers_lock_screen.helpers.Tools.timerUpdateSetText.cancel();
    }

    private AndroidLauncher open(boolean preview) {
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(context, AndroidLauncher.class).putExtra(AndroidLauncher.IS_PREVIEW, preview);
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        launcher = controller.get();
        frames(2);
        return launcher;
    }

    private RelativeLayout overlay() {
        return field(launcher, "windowManagerLayout");
    }

    private View gameView() {
        return overlay().getChildAt(0);
    }

    private OpenGLWallpaper wallpaper() {
        return (OpenGLWallpaper) Gdx.app.getApplicationListener();
    }

    /** Touch in world coordinates (y up), sent to the game view in screen coordinates. */
    private void send(int action, float x, float y) {
        gameView().dispatchTouchEvent(touch(action, x, gameView().getHeight() - y));
    }

    @Test
    public void opensOverlayWithPermissionAndAsksForItWithout() {
        open(false);
        assertNotNull(overlay().getParent());
        assertTrue(gameView() instanceof SurfaceView);
        assertEquals(470, gameView().getHeight());
        assertNotNull(overlay().findViewById(R.id.layoutBatteryInfoBox));

        ShadowSettings.setCanDrawOverlays(false);
        AndroidLauncher asking = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        Intent request = shadowOf(asking).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertNull(field(asking, "windowManagerLayout"));
    }

    @Test
    public void pullingThePendantDownUnlocksAndReleasingHigherSnapsBack() {
        open(false);
        int start = field(wallpaper(), "zipperMarginStart");
        send(MotionEvent.ACTION_DOWN, 160, 440);
        send(MotionEvent.ACTION_MOVE, 160, 250);
        assertTrue((int) field(wallpaper(), "zipperMargin") < start);
        send(MotionEvent.ACTION_UP, 160, 250);
        assertEquals(start, (int) field(wallpaper(), "zipperMargin"));
        idle(400);
        assertNotNull(overlay().getParent());

        send(MotionEvent.ACTION_DOWN, 160, 440);
        send(MotionEvent.ACTION_MOVE, 160, 40);
        send(MotionEvent.ACTION_UP, 160, 40);
        idle(400);
        assertNull(overlay().getParent());
        assertTrue(launcher.isFinishing());
    }
}
