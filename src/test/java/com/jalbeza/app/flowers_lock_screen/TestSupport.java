/*
 * Static helpers the Robolectric tests share. They reset flags on Assets, fake device state such
 * as the keyguard and the battery, write preferences, advance the main looper, build touch events
 * and read private fields by reflection. None of them keeps state of its own.
 */
package com.jalbeza.app.flowers_lock_screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.lw.opengllw.Assets;

import java.lang.reflect.Field;
import java.time.Duration;

/** Shared steps of the tests: battery state, static flags, frames, touches and private fields. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Clears the static state that lives on between tests of one sandbox. */
    public static void resetStatics() {
        Assets.screenLockWasLaunched = false;
        Assets.isBatteryBoxShown = false;
        Assets.chargingScreenCanBeShow = false;
        Assets.isChargingConnected = false;
        Assets.isChargingScreen = false;
    }

    /**
     * The device is locked, as it is when the lock screen starts; Robolectric's keyguard answers a
     * dismiss request with a null callback only while locked.
     */
    public static void lockDevice(Context context) {
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    /**
     * Sent sticky, so a later registerReceiver for ACTION_BATTERY_CHANGED gets it at once. With
     * scale 100, level reads as a percent: 50 means half charge. plugged takes BatteryManager's
     * plug constants, with 0 meaning unplugged.
     */
    public static Intent battery(Context context, int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        context.sendStickyBroadcast(intent);
        return intent;
    }

    public static void prefs(Context context, Object... keyValues) {
        // Arguments alternate key and value: prefs(c, "a", true, "b", "x") writes a boolean and a
        // string. An odd count throws ArrayIndexOutOfBoundsException, and a value that is neither
        // Boolean nor String throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Boolean) Preferences.putBoolean(context, key, (Boolean) value);
            else Preferences.putString(context, key, (String) value);
        }
    }

    /** Runs the main looper for the given number of 16 ms frames. */
    public static void frames(int count) {
        for (int i = 0; i < count; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is not recycled.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    public static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // A down and then an up at the same point, dispatched through the view's touch handling.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            // A Class argument means a static field: it is looked up on that class and read with a
            // null receiver.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    // Walks up the superclasses so inherited private fields are found; past
                    // Object, the NoSuchFieldException is rethrown.
                    type = type.getSuperclass();
                    if (type == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the calling test fails.
            throw new AssertionError(e);
        }
    }
}
