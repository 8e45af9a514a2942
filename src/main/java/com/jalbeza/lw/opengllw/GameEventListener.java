/*
 * Callbacks through which the wallpaper drives its host screen: the battery box, banner and
 * interstitial ads, closing, PIN reset, and the showStickezz/hideStickezz pair.
 */
package com.jalbeza.lw.opengllw;

/**
 * What the wallpaper asks of the screen that shows it (AndroidLauncher).
 */
public interface GameEventListener {
    void batteryScreenManager();

    void closeBackgroundActivity();

    void disableBanner();

    void enableBanner();

    float getBatteryLevel();

    void hideBatteryBox();

    boolean isCharging();

    void loadInterstitial();

    void loadInterstitialWithAction(OpenGLWallpaper wallpaper, boolean interstitialShowedFlag);

    void pinReset();

    void removeView();

    void showBatteryBox();

    void showStickezz();

    void hideStickezz();
}
