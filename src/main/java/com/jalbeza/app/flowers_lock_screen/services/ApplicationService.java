/*
 * Keeps a long-running service that registers AutoStartLockScreen for user-present, boot,
 * screen-on and power broadcasts, and disables the system keyguard. A call-state listener toggles
 * the "is_can_be_locked" preference, which AndroidLauncherService checks before showing or closing
 * the lock screen. On Android O and later the service runs in the foreground with a
 * minimum-importance notification channel. onDestroy unregisters the receiver and the listener,
 * and onTaskRemoved starts the service again.
 */
package com.jalbeza.app.flowers_lock_screen.services;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.app.flowers_lock_screen.receivers.AutoStartLockScreen;

import com.badlogic.gdx.Gdx;

public class ApplicationService extends Service {
    AutoStartLockScreen receiver;
    PhoneStateListener phoneStateListener;

    public ApplicationService() {}

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only in the started form; binding is refused with an exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String NOTIFICATION_CHANNEL_ID = "";
        // The notification id is the clock modulo 10000 plus one, which gives a value from 1 to
        // 10000 (startForeground refuses 0).
        int uniqueIntNumber = (int) (System.currentTimeMillis() % 10000L) + 1;
        // Below Android O no channel is created and startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NOTIFICATION_CHANNEL_ID = createNotificationChannel();
            Notification notification = new Notification.Builder(this,
                    NOTIFICATION_CHANNEL_ID).build();

            startForeground(uniqueIntNumber, notification);

        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        receiver = new AutoStartLockScreen();
        KeyguardManager manageLockScreen =
                (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = manageLockScreen.newKeyguardLock("IN");
        lock.disableKeyguard();
        // The receiver is kept in a field so that onDestroy can unregister it.
        registerReceiver(receiver, filter);

        TelephonyManager
                telephonyManager = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(final int state, final String incomingNumber) {
                // While the phone rings or a call is active, locking is blocked and any running
                // lock screen is closed. Idle allows locking again.
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Preferences.putBoolean(ApplicationService.this.getBaseContext(), "is_can_be_locked", false);
                        if (Gdx.app != null)
                            Gdx.app.exit();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Preferences.putBoolean(ApplicationService.this.getBaseContext(), "is_can_be_locked", false);
                        if (Gdx.app != null)
                            Gdx.app.exit();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Preferences.putBoolean(ApplicationService.this.getBaseContext(), "is_can_be_locked", true);
                        break;
                    default:
                        break;
                }
            }
        };
        // The listener is kept in a field so that onDestroy can stop it with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);




    }
    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        String channelId = "my_service";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_MIN);
        NotificationManager service = (NotificationManager) this.getApplicationContext().
                getSystemService(
                        Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Starting the service again after the app's task is removed keeps the receiver and the
        // listener registered.
        startService(new Intent(this, ApplicationService.class));
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The start
        // intent itself is not used.
        return START_STICKY;
    }
}
