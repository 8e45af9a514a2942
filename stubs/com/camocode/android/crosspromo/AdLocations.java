package com.camocode.android.crosspromo;

/**
 * Stand-in for the cross-promotion library's ad locations: where in the app a list of ads shows.
 */
public enum AdLocations {
    launcher,
    wallapaper_settings
}
