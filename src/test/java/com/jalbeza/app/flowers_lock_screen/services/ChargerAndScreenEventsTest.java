/*
 * Robolectric tests for how AndroidLauncherService reacts to power, user-present, screen-on and
 * boot events, and for ApplicationService passing broadcasts on and tracking call state. Each test
 * clears statics, marks the device locked and creates the service. The tests then call
 * onHandleIntent directly and inspect the activity and service starts recorded by the shadow
 * application, together with the values saved in Preferences. Power-connected saves the starting
 * level, time and charger type; power-disconnected turns that saved data into a stored USB
 * measurement, which the lock screen later uses for its time-to-full text.
 */
package com.jalbeza.app.flowers_lock_screen.services;

import static com.jalbeza.app.flowers_lock_screen.TestSupport.battery;
import static com.jalbeza.app.flowers_lock_screen.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.jalbeza.app.flowers_lock_screen.TestSupport;
import com.jalbeza.app.flowers_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.app.flowers_lock_screen.helpers.Tools;
import com.jalbeza.app.flowers_lock_screen.receivers.AutoStartLockScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ChargerAndScreenEventsTest {
    /**
     * One minute in milliseconds, used to back-date the start of a charge.
     */
    private static final long MINUTE = 60 * 1000;
    private final Application context = RuntimeEnvironment.getApplication();
    private AndroidLauncherService service;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.lockDevice(context);
        // The service is only created here; tests call onHandleIntent on the test thread rather
        // than through its worker.
        service = Robolectric.setupService(AndroidLauncherService.class);
    }

    @After
    public void tearDown() {
        // Cancels the timers the service or activity may have started, so they do not run into
        // later tests.
        if (Tools.timerCheckFullBattery != null) Tools.timerCheckFullBattery.cancel();
        if (Tools.timerUpdateSetText != null) Tools.timerUpdateSetText.cancel();
    }

    private Intent nextStartedActivity() {
        // Removes and returns the next activity start recorded by the shadow, or null if there is
        // none.
        return shadowOf(context).getNextStartedActivity();
    }

    /** Power disconnected after a USB charge from 40% that began the given minutes ago. */
    private void disconnectAfter(long minutes) {
        // Simulates the saved state of a charge: USB, started the given minutes ago at 40%, now at
        // 90% with no charger, which is 50 percent gained.
        prefs(context, "is_usb_charging", true);
        Preferences.putLong(context, "time_start", System.currentTimeMillis() - minutes * MINUTE);
        Preferences.putFloat(context, "battery_start", 40f);
        battery(context, 90, 0);
        service.onHandleIntent(new Intent(Intent.ACTION_POWER_DISCONNECTED));
    }

    private int storedUsbMeasurements() {
        // create() alone is enough to call the counting method; the 90% USB state from battery()
        // selects the USB measurement list.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        return launcher.getSizeOfListDataTimer(battery(context, 90, BatteryManager.BATTERY_PLUGGED_USB));
    }

    @Test
    public void powerConnectedLaunchesTheLockScreenAndRecordsTheStart() {
        // The launch must carry usb set to true; reading ac with a default of true proves that the
        // extra was set to false, not left out.
        battery(context, 40, BatteryManager.BATTERY_PLUGGED_USB);
        service.onHandleIntent(new Intent(Intent.ACTION_POWER_CONNECTED));

        Intent launch = nextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("usb", false));
        assertFalse(launch.getBooleanExtra("ac", true));
        assertEquals(40f, Preferences.getFloat(context, "battery_start", 0f), 0f);
        assertTrue(Preferences.getLong(context, "time_start", 0L) > 0L);
        assertTrue(Preferences.getBoolean(context, "is_usb_charging", false));
    }

    @Test
    public void powerConnectedWhileACallBlocksTheLockLaunchesNothing() {
        battery(context, 40, BatteryManager.BATTERY_PLUGGED_AC);
        // is_can_be_locked is the flag that ApplicationService clears while a call rings (see the
        // last test); with it false, no activity is started.
        prefs(context, "is_can_be_locked", false);
        service.onHandleIntent(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(nextStartedActivity());
    }

    @Test
    public void powerDisconnectedAfterALongChargeStoresAMeasurement() {
        // A 40-minute charge is kept and a 10-minute one is not, so the cutoff for short charges
        // lies between those two.
        disconnectAfter(40);
        assertEquals(1, storedUsbMeasurements());
    }

    @Test
    public void powerDisconnectedAfterAShortChargeStoresNone() {
        disconnectAfter(10);
        assertEquals(0, storedUsbMeasurements());
    }

    @Test
    public void afterFourChargesTheChargingScreenStillShowsTheLearntTime() {
        // Each disconnect saves the start state again, so the four charges are independent, each
        // worth 50 percent.
        for (long minutes : new long[]{40, 60, 90, 80}) disconnectAfter(minutes);
        // The permission lets setup() build the overlay, as it does in the activity tests.
        ShadowSettings.setCanDrawOverlays(true);
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        battery(context, 40, BatteryManager.BATTERY_PLUGGED_USB);
        // 92 000 ms a percent times 60 percent is 5 520 000 ms, or 92 minutes, shown as 1 H 32
        // MIN.
        launcher.setTextOnBatteryScreen();
        // 80, 60 and 90 minutes for 50 percent: 92 000 ms a percent, 60 percent to go
        assertEquals("FULL CHARGE LEFT\n\n1 H 32 MIN", ((TextView) TestSupport.field(launcher, "textTimeToFullCharge")).getText().toString());
    }

    @Test
    public void userPresentLaunchesTheLockScreenWhenItIsEnabled() {
        // With the lock_screen preference unset, user-present starts nothing; once it is set, the
        // same event launches the activity in non-preview mode.
        battery(context, 40, 0);
        service.onHandleIntent(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(nextStartedActivity());

        prefs(context, "lock_screen", true);
        service.onHandleIntent(new Intent(Intent.ACTION_USER_PRESENT));
        Intent launch = nextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), launch.getComponent().getClassName());
        assertFalse(launch.getBooleanExtra("is_preview", true));
    }

    @Test
    public void screenOnWithTheLockScreenEnabledMarksItLaunched() {
        prefs(context, "lock_screen", true);
        // Screen-on with the lock screen enabled sets a static flag rather than starting an
        // activity.
        service.onHandleIntent(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(com.jalbeza.lw.opengllw.Assets.screenLockWasLaunched);
    }

    @Test
    public void bootStartsTheApplicationServiceAndHandsTheEventOn() {
        // The boot receiver first starts ApplicationService and then sends the boot action on to
        // AndroidLauncherService; the shadow queue returns the starts in that order.
        new AutoStartLockScreen().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ApplicationService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        Intent handedOn = shadowOf(context).getNextStartedService();
        assertEquals(AndroidLauncherService.class.getName(), handedOn.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, handedOn.getAction());
    }

    @Test
    public void applicationServiceHandsScreenEventsOnAndFollowsTheCallState() {
        // Phone-state permission is granted before the service is set up, so it can follow the
        // call state.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupService(ApplicationService.class);
        // The broadcast reaches the receiver that ApplicationService registered; idling delivers
        // it, and the service then passes the action on.
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestSupport.idle(10);
        Intent handedOn = shadowOf(context).getNextStartedService();
        assertEquals(AndroidLauncherService.class.getName(), handedOn.getComponent().getClassName());
        assertEquals(Intent.ACTION_USER_PRESENT, handedOn.getAction());

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing clears is_can_be_locked and idle sets it again; the opposite defaults make each
        // assertion fail if the value was never written.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(Preferences.getBoolean(context, "is_can_be_locked", true));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(Preferences.getBoolean(context, "is_can_be_locked", false));
    }
}
