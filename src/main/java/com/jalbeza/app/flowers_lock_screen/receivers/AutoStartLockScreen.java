/*
 * Forwards every broadcast that has an action to AndroidLauncherService, as a start intent
 * carrying the same action; after boot it first starts ApplicationService.
 */
package com.jalbeza.app.flowers_lock_screen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalbeza.app.flowers_lock_screen.services.AndroidLauncherService;
import com.jalbeza.app.flowers_lock_screen.services.ApplicationService;

/**
 * Hands the screen, user-present, boot and charger broadcasts to AndroidLauncherService, and
 * starts ApplicationService after boot.
 */
public class AutoStartLockScreen extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored, so the service is never started with a null
        // action.
        if (action == null) return;
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent service = new Intent(context, ApplicationService.class);
            // From Android O, a receiver must start a background service with
            // startForegroundService; earlier versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(service);
            else context.startService(service);
        }
        context.startService(new Intent(context, AndroidLauncherService.class).setAction(action));
    }
}
