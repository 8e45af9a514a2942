package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Shared by the wallpaper, its managers and the screens that start it.
 */
public interface Const {
    /** "wallpaper-prefs", the file that the settings screen writes. */
    Preferences prefs = Gdx.app.getPreferences("wallpaper-prefs");

    /** How many times wider than the screen the ripple grid is, so that the background can scroll. */
    float OFFSET = 1.5f;
}
