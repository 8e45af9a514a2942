/*
 * Turns system broadcast actions into lock-screen and battery-measurement work. onHandleIntent
 * maps screen-on, user-present, power-connected and power-disconnected to codes 0 to 3 and
 * dispatches on them. Shared state lives in static Assets flags and in Preferences keys, which
 * ApplicationService and other code also read or write. On power connect, the start time and start
 * level are saved and a timer starts that checks for a full battery. A full battery or a
 * disconnect turns the session into a DataTimer (charge gained, time spent), which is kept as JSON
 * in a USB or an AC list.
 */
package com.jalbeza.app.flowers_lock_screen.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.badlogic.gdx.utils.Json;
import com.jalbeza.app.flowers_lock_screen.DataTimer;
import com.jalbeza.app.flowers_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.app.flowers_lock_screen.helpers.Tools;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidLauncherService extends IntentService implements Const {

    public AndroidLauncherService() {
        super("AndroidLauncherService");
    }

    public AndroidLauncherService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 stands for a null intent or an action not listed below; it matches no case, so
        // nothing happens.
        int onReceive = -1;
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            switch (action) {
                case Intent.ACTION_USER_PRESENT:
                    onReceive = 1;
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    onReceive = 2;
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    onReceive = 3;
                    break;
                case Intent.ACTION_SCREEN_ON:
                    onReceive = 0;
                    break;
            }
        }
        Intent batteryStatus;

        switch (onReceive) {
            case 0:
                launchScreenOn();
                break;
            case 1:
                launchScreenOff();
                break;
            case 2:
                // batteryChargingOn runs before any activity launch, so time_start, battery_start
                // and the full-battery timer are set up first.
                Assets.isChargingConnected = true;
                Assets.chargingScreenCanBeShow = true;
                boolean usbCharge, acCharge, wirelessCharge;
                batteryStatus = AndroidLauncherService.this.getApplicationContext().registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // The default of -1 matches none of the three plug constants, so an unknown plug
                // source leaves all three flags false.
                int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                batteryChargingOn(this, batteryStatus);
                // Three branches. If the lock-screen and charging-screen preferences are both on,
                // the activity is launched and screenLockWasLaunched follows the lock_screen
                // preference. If only the charging screen is on and no lock screen was launched,
                // the activity is launched. If a lock screen is already up, only isChargingScreen
                // is set.
                if (isCanBeLocked(this)) {
                    if (Preferences.getBoolean(this, "prefs_set_lock_screen", true)
                            && isChargingScreenChecked(this)) {
                        Assets.chargingScreenCanBeShow = true;
                        loadActivityLockScreen(this, usbCharge, acCharge, wirelessCharge);
                        Assets.screenLockWasLaunched = isScreenLockChecked(this);
                    } else if (isChargingScreenChecked(this) && !Assets.screenLockWasLaunched) {
                        loadActivityLockScreen(this, usbCharge, acCharge, wirelessCharge);
                    } else if (isChargingScreenChecked(this) && Assets.screenLockWasLaunched) {
                        Assets.isChargingScreen = true;
                    }
                }
                break;
            case 3:
                Assets.isChargingConnected = false;
                // batteryChargingOn sets this key false when the charger was connected at 100%, so
                // no measurement is saved for a session that started full.
                if (Preferences.getBoolean(this, "acces_to_take_measurement", true))
                    batteryChargingOff(this);
                // When a launched lock screen was dismissed by the screen-off path, the app keeps
                // running and only hides the charging screen. Otherwise the running libGDX app is
                // closed.
                if (isScreenLockChecked(AndroidLauncherService.this) && Assets.screenLockWasLaunched
                        && Preferences.getBoolean(this, "click_button_screen_off", false)) {
                    Assets.chargingScreenCanBeShow = false;
                } else if (Gdx.app != null) {
                    Log.d("batteryScreenReload", " czy wyjscie??");
                    Gdx.app.exit();
                }
                return;
        }
    }

    /**
     * Runs on screen-on. It only adjusts flags or exits the app and never launches the activity.
     */
    private void launchScreenOn() {
        if (isCanBeLocked(AndroidLauncherService.this)) {
            // The charging screen is hidden when the screen went off through launchScreenOff and
            // the charging_screen preference is off.
            if (Preferences.getBoolean(AndroidLauncherService.this, "click_button_screen_off", false)
                    && !Preferences.getBoolean(AndroidLauncherService.this, "charging_screen", true))
                Assets.chargingScreenCanBeShow = false;
            // With no charger and no lock screen enabled, nothing should stay on screen. The
            // return happens only when a Gdx app exists; otherwise control falls to the next
            // check, which is false here anyway.
            if (!Assets.isChargingConnected && !isScreenLockChecked(AndroidLauncherService.this)) {
                if (Gdx.app != null) {
                    Gdx.app.exit();
                    return;
                }
            }
            if (!Assets.isChargingConnected && isScreenLockChecked(AndroidLauncherService.this)) {
                Assets.screenLockWasLaunched = isScreenLockChecked(AndroidLauncherService.this);
            }
        }
    }

    private void launchScreenOff() {
        // This is written before the isCanBeLocked check, so it is recorded even while a call
        // blocks locking.
        Preferences.putBoolean(AndroidLauncherService.this, "click_button_screen_off", true);
        if (isCanBeLocked(AndroidLauncherService.this)) {
            // The shared flag is refreshed from the current battery state before the checks below
            // read it.
            Assets.isChargingConnected = Tools.isCharging(AndroidLauncherService.this);
            if (!Assets.isChargingConnected && !isScreenLockChecked(AndroidLauncherService.this)) {
                if (Gdx.app != null) {
                    Gdx.app.exit();
                    return;
                }
            }
            if (isScreenLockChecked(AndroidLauncherService.this) || (Assets.isChargingConnected && isChargingScreenChecked(AndroidLauncherService.this))) {
                // All plug-type extras are false on this path, unlike the power-connected path,
                // which passes the real plug source.
                loadActivityLockScreen(AndroidLauncherService.this, false, false, false);
                Assets.screenLockWasLaunched = isScreenLockChecked(AndroidLauncherService.this);
            }
        }
    }

    /**
     * The Timer is stored in the static Tools.timerCheckFullBattery so that batteryChargingOff and
     * the task itself can cancel it. Each call replaces that reference with a new Timer.
     */
    private void createTimerTaskCheckBatteryFull(final Context context) {
        // Every 30 minutes. The first run happens immediately because the delay is 0.
        final int CHECK_PERIOD = 1000 * 60 * 30;
        Tools.timerCheckFullBattery = new Timer();
        Tools.timerCheckFullBattery.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Intent batteryStatus = context.getApplicationContext().registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // The check is an exact comparison. Level 100 with scale 100 gives 100f and
                // passes; 99 with scale 100 gives 99f and waits for the next run.
                if (getBatteryLevel(batteryStatus) == 100f) {
                    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                    boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                    boolean wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

                    if (usbCharge) {    // usb charging
                        // Charge gained since battery_start and milliseconds since time_start. For
                        // example, starting at 40% and now at 100% after 90 minutes gives 60f and
                        // 5,400,000 ms.
                        DataTimer timer = new DataTimer(getBatteryLevel(batteryStatus) - Preferences.getFloat(context, "battery_start", 0f), System.currentTimeMillis() - Preferences.getLong(context, "time_start", 0L));
                        addNewDataMeasurement(context, "USB", timer);
                    } else if (acCharge || wirelessCharge) {    // ac charging
                        DataTimer timer = new DataTimer(getBatteryLevel(batteryStatus) - Preferences.getFloat(context, "battery_start", 0f), System.currentTimeMillis() - Preferences.getLong(context, "time_start", 0L));
                        addNewDataMeasurement(context, "AC", timer);
                    }
                    // Cancelling after the first full reading stops further runs, so at most one
                    // measurement is recorded per timer.
                    if (Tools.timerCheckFullBattery != null)
                        Tools.timerCheckFullBattery.cancel();
                }
            }
        }, 0, CHECK_PERIOD);
    }

    /**
     * Only "USB" and "AC" are stored. Any other type is dropped, as is a null result from toJson.
     */
    private void putPreferencesFromJson(Context context, Json json, String type, ArrayList<DataTimer> array) {
        String arrays = json.toJson(array);
        if (arrays != null) {
            if (type.equals("USB")) {
                Preferences.putString(context, "battery_time_measurements_usb", arrays);
            } else if (type.equals("AC")) {
                Preferences.putString(context, "battery_time_measurements_ac", arrays);
            }
        }
    }

    private void addNewDataMeasurement(Context context, String type, DataTimer data) {
        // battery_start is reset to 0, so a later measurement without a fresh batteryChargingOn
        // would count charge from 0.
        Preferences.putFloat(context, "battery_start", 0f);
        Json json = new Json();

        String arrays = null;
        if (type.equals("USB"))
            arrays = Preferences.getString(context, "battery_time_measurements_usb", null);
        else if (type.equals("AC"))
            arrays = Preferences.getString(context, "battery_time_measurements_ac", null);

        ArrayList<DataTimer> array = new ArrayList<>();
        // The element class is passed so the stored JSON is read back as DataTimer objects. With
        // no stored string, the list stays empty.
        if (arrays != null)
            array = json.fromJson(ArrayList.class, DataTimer.class, arrays);
        // Appends only while fewer than 3 entries are stored, so the list holds at most 3. The
        // session must also be longer than 30 minutes and gain charge.
        if (array.size() < 3 && data.getTimeSpent() > 1000 * 60 * 30 && data.getBatteryCharge() > 0)
            array.add(data);
        // Otherwise, with 3 entries, the entry with the shortest timeSpent is overwritten when the
        // new session is longer. For example, entries of 40, 50 and 60 min with a new 90 min
        // session turn the 40 min entry into 90 min.
        else if (array.size() >= 3) {

            // This loop finds the entry with the smallest timeSpent. On ties the earliest index is
            // kept, because the comparison is strict.
            int min = 0;
            long minLong = array.get(0).getTimeSpent();

            for (int i = 1; i < array.size(); i++) {
                if (array.get(i).getTimeSpent() < minLong) {
                    minLong = array.get(i).getTimeSpent();
                    min = i;
                }
            }
            if (array.get(min).getTimeSpent() < data.getTimeSpent()) {
                // A replacement must still pass the same thresholds as an append: more than 30
                // minutes and a positive charge gain.
                if (data.getTimeSpent() > 1000 * 60 * 30 && data.getBatteryCharge() > 0) {
                    array.get(min).setBatteryCharge(data.getBatteryCharge());
                    array.get(min).setTimeSpent(data.getTimeSpent());
                }
            }

        }
        // The list is written back even when nothing changed. With fewer than 3 entries and a
        // session failing the thresholds, the stored list is rewritten as it was.
        putPreferencesFromJson(context, json, type, array);
    }

    private void setUSBCharging(Context context, boolean isCharging) {
        Preferences.putBoolean(context, "is_usb_charging", isCharging);
    }

    private void setACCharging(Context context, boolean isCharging) {
        Preferences.putBoolean(context, "is_ac_charging", isCharging);
    }

    private void setWirelessCharging(Context context, boolean isCharging) {
        Preferences.putBoolean(context, "is_wireless_charging", isCharging);
    }

    private boolean isChargingScreenChecked(Context context) {
        return Preferences.getBoolean(context, "charging_screen", true);
    }

    private boolean isScreenLockChecked(Context context) {
        return Preferences.getBoolean(context, "lock_screen", false);
    }

    private boolean isUSBCharging(Context context) {
        return Preferences.getBoolean(context, "is_usb_charging", false);
    }

    private boolean isACCharging(Context context) {
        return Preferences.getBoolean(context, "is_ac_charging", false);
    }

    private boolean isWirelessCharging(Context context) {
        return Preferences.getBoolean(context, "is_wireless_charging", false);
    }

    private boolean isCanBeLocked(Context context) {
        return Preferences.getBoolean(context, "is_can_be_locked", true);
    }

    /**
     * The start of a charging session is recorded only below 100%. At exactly 100%, measuring is
     * disabled and no timer starts.
     */
    private void batteryChargingOn(Context context, Intent intent) {
        if (getBatteryLevel(intent) != 100f) {
            Preferences.putBoolean(context, "acces_to_take_measurement", true);
            createTimerTaskCheckBatteryFull(context);
            boolean usbCharge, acCharge, wirelessCharge;
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

            //reset data measurements
            if (usbCharge) {
                setUSBCharging(context, true);
                setACCharging(context, false);
                setWirelessCharging(context, false);
                Preferences.putLong(context, "time_start", System.currentTimeMillis());
                Preferences.putFloat(context, "battery_start", getBatteryLevel(intent));
            } else if (acCharge || wirelessCharge) {
                setUSBCharging(context, false);
                setACCharging(context, true);
                setWirelessCharging(context, true);
                Preferences.putLong(context, "time_start", System.currentTimeMillis());
                Preferences.putFloat(context, "battery_start", getBatteryLevel(intent));
            }
        } else {
            Preferences.putBoolean(context, "acces_to_take_measurement", false);
        }
    }

    /**
     * Both timers are stopped first. The list is then chosen from the stored plug flags rather
     * than the current plug state, which after a disconnect no longer shows the source.
     */
    private void batteryChargingOff(Context context) {
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (Tools.timerCheckFullBattery != null)
            Tools.timerCheckFullBattery.cancel();

        if (Tools.timerUpdateSetText != null)
            Tools.timerUpdateSetText.cancel();


        if (isUSBCharging(context)) {
            // A time_start of 0 (the default) means no session start was ever saved, so no
            // measurement is built.
            if (Preferences.getLong(context, "time_start", 0L) > 0L) {
                DataTimer timer = new DataTimer(getBatteryLevel(batteryStatus) - Preferences.getFloat(context, "battery_start", 0f), System.currentTimeMillis() - Preferences.getLong(context, "time_start", 0L));
                addNewDataMeasurement(context, "USB", timer);
            }
        } else if (isACCharging(context) || isWirelessCharging(context)) {
            if (Preferences.getLong(context, "time_start", 0L) > 0L) {
                DataTimer timer = new DataTimer(getBatteryLevel(batteryStatus) - Preferences.getFloat(context, "battery_start", 0f), System.currentTimeMillis() - Preferences.getLong(context, "time_start", 0L));
                addNewDataMeasurement(context, "AC", timer);
            }
        }
    }

    private float getBatteryLevel(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fallback when the level or scale extra is missing.
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        // Level as a percentage of scale. For example, 57 of 100 gives 57f, and 150 of 200 gives
        // 75f.
        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Starts the lock-screen activity with its plug-type extras. is_preview is false so it runs as
     * the real lock screen.
     */
    private void loadActivityLockScreen(Context context, boolean isUsb, boolean isAc, boolean isWirelessCharge) {
        Intent intentStartActivity = new Intent(context, AndroidLauncher.class);
        intentStartActivity.putExtra("is_preview", false);
        intentStartActivity.putExtra("usb", isUsb);
        intentStartActivity.putExtra("ac", isAc);
        intentStartActivity.putExtra("wireless", isWirelessCharge);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here is a service, not an activity.
        intentStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentStartActivity);
    }
}
