package com.jalbeza.app.flowers_lock_screen.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import java.util.Timer;

/**
 * The shared battery timers and device checks.
 */
public class Tools {
    public static Timer timerUpdateSetText;
    public static Timer timerCheckFullBattery;

    /** True while a charger is plugged in, from the sticky ACTION_BATTERY_CHANGED. */
    public static boolean isCharging(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** True only when Google Play services are installed on the device. */
    public static boolean checkGooglePlayServicesAvailability(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
