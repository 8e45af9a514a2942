package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's AndroidWallpaperListener: the wallpaper events that
 * AndroidLiveWallpaperService hands on to a listener that implements it.
 */
public interface AndroidWallpaperListener {
    void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset);

    void previewStateChange(boolean isPreview);

    void iconDropped(int x, int y);
}
