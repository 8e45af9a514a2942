package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's Android backend configuration (com.badlogic.gdx.backends.android), which
 * is not served for a plain JVM. It holds only the fields that the app sets.
 */
public class AndroidApplicationConfiguration {
    /** Bits of the surface's red, green, blue and alpha channels. */
    public int r = 8, g = 8, b = 8, a = 0;
    public boolean useAccelerometer = true;
    public boolean useCompass = true;
    public boolean useImmersiveMode = false;
}
