package com.jalbeza.app.flowers_lock_screen.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The settings screen's single-choice lists (background, zippers, pendants, keyboards, scrolling,
 * quantity, speed and size).
 */
public class CustomListPreference extends ListPreference {
    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
