/*
 * Opens the file again for each read and for the first write after a flush, from the last started
 * application, instead of holding one SharedPreferences as libGDX does.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

import java.util.Map;

/**
 * Stand-in for libGDX's AndroidPreferences: a Preferences over the Android SharedPreferences file
 * of the same name, opened from the context of the last started application on every call.
 */
class AndroidPreferences implements Preferences {
    private final String name;
    private SharedPreferences.Editor editor;

    AndroidPreferences(String name) {
        this.name = name;
    }

    private SharedPreferences shared() {
        return AndroidHost.context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) editor = shared().edit();
        return editor;
    }

    public Preferences putBoolean(String key, boolean val) { edit().putBoolean(key, val); return this; }
    public Preferences putInteger(String key, int val) { edit().putInt(key, val); return this; }
    public Preferences putLong(String key, long val) { edit().putLong(key, val); return this; }
    public Preferences putFloat(String key, float val) { edit().putFloat(key, val); return this; }
    public Preferences putString(String key, String val) { edit().putString(key, val); return this; }

    public Preferences put(Map<String, ?> vals) {
        for (Map.Entry<String, ?> e : vals.entrySet()) {
            Object v = e.getValue();
            // A value of any other non-null type is stored as its toString text, where libGDX's
            // AndroidPreferences skips types it does not handle.
            if (v instanceof Boolean) putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) putInteger(e.getKey(), (Integer) v);
            else if (v instanceof Long) putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) putFloat(e.getKey(), (Float) v);
            else if (v != null) putString(e.getKey(), v.toString());
        }
        return this;
    }

    public boolean getBoolean(String key) { return getBoolean(key, false); }
    public int getInteger(String key) { return getInteger(key, 0); }
    public long getLong(String key) { return getLong(key, 0); }
    public float getFloat(String key) { return getFloat(key, 0); }
    public String getString(String key) { return getString(key, ""); }
    public boolean getBoolean(String key, boolean defValue) { return shared().getBoolean(key, defValue); }
    public int getInteger(String key, int defValue) { return shared().getInt(key, defValue); }
    public long getLong(String key, long defValue) { return shared().getLong(key, defValue); }
    public float getFloat(String key, float defValue) { return shared().getFloat(key, defValue); }
    public String getString(String key, String defValue) { return shared().getString(key, defValue); }
    public Map<String, ?> get() { return shared().getAll(); }
    public boolean contains(String key) { return shared().contains(key); }
    public void clear() { edit().clear(); }
    public void remove(String key) { edit().remove(key); }

    public void flush() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
