/*
 * Robolectric tests that drive the lock-screen activity AndroidLauncher end to end. Each test
 * clears shared statics, marks the device locked and sets a 40% unplugged battery, then opens the
 * activity and runs two frames so the overlay, game view and wallpaper listener exist. Helpers
 * read private fields by reflection through TestSupport.field and turn world touches (y up) into
 * screen touches on the overlay's first child. The tests cover the overlay with and without the
 * draw-over-apps permission, the pendant drag, the charging screen text and close button, PIN
 * entry, the reset dialog with its mailed one-time PIN, and the preview back key.
 */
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
import android.view.WindowManager;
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
    /**
     * The same application object is handed to the TestSupport helpers, so preferences and battery
     * state land where the activity reads them.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(); overlay(), gameView() and the keyboard helpers read through it, so each
     * test must call open() first.
     */
    private AndroidLauncher launcher;

    @Before
    public void setUp() {
        // Static fields live on between tests in the same process, so they are cleared before each
        // test to keep one test's flags and timers out of the next.
        TestSupport.resetStatics();
        TestSupport.lockDevice(context);
        // A plug type of 0 means no charger, so the charging screen stays off unless a test plugs
        // one in.
        battery(context, 40, 0);
    }

    @After
    public void tearDown() {
        // Cancels the text-update timer if the activity started one, so it does not keep firing
        // after the test has ended.
        if (com.jalbeza.app.flowers_lock_screen.helpers.Tools.timerUpdateSetText != null)
            com.jalbeza.app.flowers_lock_screen.helpers.Tools.timerUpdateSetText.cancel();
    }

    /**
     * The overlay permission is granted first, because without it the activity asks for the
     * permission instead of building the overlay (see the first test); setup() runs the activity
     * through its lifecycle up to resumed, and the two frames let the wallpaper fill its fields.
     */
    private AndroidLauncher open(boolean preview) {
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(context, AndroidLauncher.class).putExtra(AndroidLauncher.IS_PREVIEW, preview);
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        launcher = controller.get();
        frames(2);
        return launcher;
    }

    private RelativeLayout overlay() {
        // Private field read by reflection; it stays null when the activity had no permission to
        // draw over other apps.
        return field(launcher, "windowManagerLayout");
    }

    private View gameView() {
        // The game view is taken to be the overlay's first child; the first test checks that it is
        // a SurfaceView.
        return overlay().getChildAt(0);
    }

    private OpenGLWallpaper wallpaper() {
        return (OpenGLWallpaper) Gdx.app.getApplicationListener();
    }

    /** Touch in world coordinates (y up), sent to the game view in screen coordinates. */
    private void send(int action, float x, float y) {
        // Screen y is the view height minus world y: on the 470-pixel view, world y 440 becomes
        // screen y 30, near the top.
        gameView().dispatchTouchEvent(touch(action, x, gameView().getHeight() - y));
    }

    @Test
    public void opensOverlayWithPermissionAndAsksForItWithout() {
        open(false);
        assertNotNull(overlay().getParent());
        assertTrue(gameView() instanceof SurfaceView);
        // The game view fills the full 470-pixel height of the test screen.
        assertEquals(470, gameView().getHeight());
        assertNotNull(overlay().findViewById(R.id.layoutBatteryInfoBox));
        int flags = launcher.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        // Neither flag may be set, or the overlay would stop taking touches or dim what lies
        // behind it.
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND));

        // Without the permission, the activity starts the system overlay-permission screen and
        // never creates the overlay.
        ShadowSettings.setCanDrawOverlays(false);
        AndroidLauncher asking = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        Intent request = shadowOf(asking).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertNull(field(asking, "windowManagerLayout"));
    }

    @Test
    public void pullingThePendantDownUnlocksAndReleasingHigherSnapsBack() {
        open(false);
        // The resting pendant position is read first, so both the partial drag and the release can
        // be measured against it.
        int start = field(wallpaper(), "zipperMarginStart");
        // Dragging from world y 440 to 250 lowers the margin; releasing there restores it, and the
        // overlay is still attached after 400 ms.
        send(MotionEvent.ACTION_DOWN, 160, 440);
        send(MotionEvent.ACTION_MOVE, 160, 250);
        assertTrue((int) field(wallpaper(), "zipperMargin") < start);
        send(MotionEvent.ACTION_UP, 160, 250);
        assertEquals(start, (int) field(wallpaper(), "zipperMargin"));
        idle(400);
        assertNotNull(overlay().getParent());

        // A drag down to y 40 is long enough to unlock: after the idle, the overlay is detached
        // and the activity is finishing.
        send(MotionEvent.ACTION_DOWN, 160, 440);
        send(MotionEvent.ACTION_MOVE, 160, 40);
        send(MotionEvent.ACTION_UP, 160, 40);
        idle(400);
        assertNull(overlay().getParent());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void chargingScreenShowsPercentAndFallbackOrMeasuredTime() {
        open(false);
        TextView time = field(launcher, "textTimeToFullCharge");
        TextView percent = field(launcher, "textBatteryChargePercent");

        // With no stored measurements, the expected fallbacks match 2 minutes a percent on USB (60
        // to go, 2 H 0 MIN) and 1 minute a percent on AC (30 to go, 30 MIN).
        battery(context, 40, BatteryManager.BATTERY_PLUGGED_USB);
        launcher.setTextOnBatteryScreen();
        assertEquals("FULL CHARGE LEFT\n\n2 H 0 MIN", time.getText().toString());
        assertEquals("40 %", percent.getText().toString());

        battery(context, 70, BatteryManager.BATTERY_PLUGGED_AC);
        launcher.setTextOnBatteryScreen();
        assertEquals("FULL CHARGE LEFT\n\n30 MIN", time.getText().toString());

        // three USB measurements of 60 000 ms a percent: 60 percent to go is one hour
        DataTimer measurement = new DataTimer(60, 3600000);
        // Measurements are stored as a JSON list of DataTimer under a key for USB charging, so the
        // USB text switches from the fallback to the measured rate.
        Preferences.putString(context, "battery_time_measurements_usb",
                new Json().toJson(new ArrayList<>(Arrays.asList(measurement, measurement, measurement))));
        battery(context, 40, BatteryManager.BATTERY_PLUGGED_USB);
        launcher.setTextOnBatteryScreen();
        assertEquals("FULL CHARGE LEFT\n\n1 H 0 MIN", time.getText().toString());

        // At 100% the text changes to the full-battery message and shows no time.
        battery(context, 100, BatteryManager.BATTERY_PLUGGED_USB);
        launcher.setTextOnBatteryScreen();
        assertEquals("FULL BATTERY\n\n", time.getText().toString());
    }

    /** The close button sits centred at 5% of the height: 200 x 80 from y 23.5 on a 320 x 470 screen. */
    private RelativeLayout openChargingScreenAndClose() {
        // The charging-screen setting, an AC charger and the static charging flag are all set
        // before open(), so the info box is visible from the start.
        prefs(context, "prefs_set_charging_screen", true);
        battery(context, 40, BatteryManager.BATTERY_PLUGGED_AC);
        com.jalbeza.lw.opengllw.Assets.isChargingConnected = true;
        open(false);
        RelativeLayout box = field(launcher, "layoutBatteryInfoBox");
        assertEquals(View.VISIBLE, box.getVisibility());
        // World (160, 60) lies inside the button: x 60 to 260 for a 200-wide button centred on
        // 160, and y 23.5 to 103.5.
        send(MotionEvent.ACTION_DOWN, 160, 60);
        send(MotionEvent.ACTION_UP, 160, 60);
        idle(400);
        return box;
    }

    @Test
    public void chargingScreenCloseButtonClosesTheScreen() {
        // With only the charging screen enabled, the close button dismisses the whole overlay and
        // finishes the activity.
        openChargingScreenAndClose();
        assertNull(overlay().getParent());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void chargingScreenCloseButtonOnlyHidesItOverTheLockScreen() {
        // With the lock screen and click_button_screen_off also on, the close button hides only
        // the box, clears the static flag, and leaves the lock overlay in place.
        prefs(context, "prefs_set_lock_screen", true, "click_button_screen_off", true);
        RelativeLayout box = openChargingScreenAndClose();
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(com.jalbeza.lw.opengllw.Assets.chargingScreenCanBeShow);
        assertNotNull(overlay().getParent());
        assertFalse(launcher.isFinishing());
    }

    private void openKeyboard() {
        // Turns on the keyboard, turns off the zipper, and sets the PIN to 9999, so the typed
        // digits decide whether the screen unlocks.
        prefs(context, "prefs_is_keyboards", true, "prefs_is_zippers", false, "prefs_pin", "9999");
        open(false);
    }

    private Object keyboard() {
        return field(wallpaper(), "keyboardManager");
    }

    private Rectangle key(String label) {
        // LABELS is a static array read from the keyboard class, and keys is parallel to it by
        // index; a label that is not listed gives index -1 and an ArrayIndexOutOfBoundsException.
        String[] labels = field(keyboard().getClass(), "LABELS");
        return ((Rectangle[]) field(keyboard(), "keys"))[Arrays.asList(labels).indexOf(label)];
    }

    private void press(String label) {
        Rectangle key = key(label);
        // Presses at the key's centre in world coordinates; send flips y for the screen.
        send(MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
        send(MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
    }

    private void type(String pin) {
        // Each character is pressed as its own key label, so the PIN may contain only labelled
        // digits.
        for (char digit : pin.toCharArray()) press(String.valueOf(digit));
    }

    @Test
    public void rightPinUnlocks() {
        openKeyboard();
        type("9999");
        idle(400);
        assertNull(overlay().getParent());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void wrongPinStaysLockedWithTheEntryCleared() {
        openKeyboard();
        // Typing 12 and then DEL leaves 1; typing 234 completes 1234, which is not 9999, so the
        // entry is cleared and the overlay stays.
        type("12");
        press("DEL");
        assertEquals("1", field(keyboard(), "entry"));
        type("234");
        idle(400);
        assertEquals("", field(keyboard(), "entry"));
        assertNotNull(overlay().getParent());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void resetKeyOpensTheConfirmDialogAndCancelClosesIt() {
        openKeyboard();
        // RESET attaches the confirm dialog as a child of the overlay itself.
        press("RESET");
        View dialog = field(launcher, "dialog");
        assertTrue(dialog.getParent() == overlay());
        idle(10);
        Rectangle five = key("5");
        // TestSupport.tap takes screen coordinates, so y is flipped by hand; a tap over key 5
        // while the dialog is up must not reach the keyboard, and the entry stays empty.
        TestSupport.tap(overlay(), five.x + five.width / 2, gameView().getHeight() - five.y - five.height / 2);
        assertEquals("", field(keyboard(), "entry"));
        // Cancel removes the dialog and leaves no temporary PIN stored.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertNull(dialog.getParent());
        assertNull(Preferences.getString(context, "pin_temp", null));
    }

    @Test
    public void sendMailsATemporaryPinThatUnlocksOnce() throws Exception {
        // The server is built with port 0 and its real port is read back through port(), so the
        // test needs no fixed port.
        MailApiServer server = new MailApiServer(0);
        try {
            // Points the mail API at the local server and sets the address the reset mail is sent
            // to.
            prefs(context, "mail_api_url", "http://127.0.0.1:" + server.port() + "/", "reset_email", "me@example.com");
            openKeyboard();
            press("RESET");
            View dialog = field(launcher, "dialog");
            // Send closes the dialog and stores a four-character temporary PIN under pin_temp.
            dialog.findViewById(R.id.sendButton).performClick();
            assertNull(dialog.getParent());
            String temporaryPin = Preferences.getString(context, "pin_temp", "");
            assertEquals(4, temporaryPin.length());
            // The mail arrives asynchronously, so the loop polls up to 100 times at 100 ms, about
            // ten seconds, before checking it.
            for (int i = 0; i < 100 && server.mails().isEmpty(); i++) Thread.sleep(100);
            assertEquals("me@example.com", server.mails().get(0).get("to"));
            assertTrue(server.mails().get(0).get("message").toString().contains(temporaryPin));

            // The mailed PIN unlocks the first time it is typed.
            type(temporaryPin);
            idle(400);
            assertTrue(launcher.isFinishing());

            // A fresh launch that uses the same temporary PIN stays locked, so the PIN works only
            // once.
            openKeyboard();
            type(temporaryPin);
            idle(400);
            assertNotNull(overlay().getParent());
            assertFalse(launcher.isFinishing());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void previewBackKeyFinishesThroughTheInterstitial() {
        // In preview mode the back key goes to the game view, and after a short idle the activity
        // is expected to be finishing.
        open(true);
        gameView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertTrue(launcher.isFinishing());
    }
}
