/*
 * Static helpers that read and write typed values in one SharedPreferences file, shared by the
 * settings screen and the wallpaper. Each call looks the file up again, so callers keep no handle
 * and need no setup order.
 */
package com.jalbeza.app.flowers_lock_screen.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes "wallpaper-prefs", the file that the settings screen and the wallpaper share.
 */
public class Preferences {
    private static final String NAME = "wallpaper-prefs";

    private static SharedPreferences get(Context context) {
        // MODE_MULTI_PROCESS makes Android reload the file when another process has changed it, so
        // reads here can see values written elsewhere.
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a read
     * right after this already returns the new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return get(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        get(context).edit().putFloat(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }
}
