package com.jalbeza.app.flowers_lock_screen.helpers;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Device state that decides the lock screen overlay's window flags.
 */
public class LockscreenUtil {
    private static LockscreenUtil instance;
    private Context context;

    public static synchronized LockscreenUtil getInstance(Context context) {
        if (instance == null) instance = new LockscreenUtil();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** True when the system keyguard is the standard one, with no secure PIN, pattern or password. */
    public boolean isStandardKeyguardState() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && !keyguardManager.isKeyguardSecure();
    }

    /** True when the device has on-screen navigation keys instead of hardware ones. */
    public boolean isSoftKeyAvail(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
