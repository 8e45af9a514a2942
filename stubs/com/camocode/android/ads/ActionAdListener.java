package com.camocode.android.ads;

/**
 * Stand-in for the ad library's callback (no ad network here): the action to run once an
 * interstitial is over.
 */
public interface ActionAdListener {
    void startAction();
}
