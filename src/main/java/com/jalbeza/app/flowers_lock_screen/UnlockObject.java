/*
 * Mutable bundle of five values handed around together: an unlock string, a preference key, a
 * SharedPreferences.Editor, a CustomListPreference and a new value string. It does no work of its
 * own. The editor is held by reference, so any edits made through it still need apply or commit.
 */
package com.jalbeza.app.flowers_lock_screen;

import android.content.SharedPreferences;

import com.jalbeza.app.flowers_lock_screen.preferences.CustomListPreference;

public class UnlockObject {
    /**
     * Fields are package-private, so classes in this package can also read and write them directly
     * without the getters and setters.
     */
    String unlock;
    String key;
    SharedPreferences.Editor editor;
    CustomListPreference customListPreference;
    String newValue;

    public UnlockObject(String unlock, String key, SharedPreferences.Editor editor, CustomListPreference customListPreference, String newValue) {
        this.unlock = unlock;
        this.key = key;
        this.editor = editor;
        this.customListPreference = customListPreference;
        this.newValue = newValue;
    }

    public CustomListPreference getCustomListPreference() {
        return customListPreference;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public String getKey() {
        return key;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getUnlock() {
        return unlock;
    }

    public void setCustomListPreference(CustomListPreference customListPreference) {
        this.customListPreference = customListPreference;
    }

    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }
}
