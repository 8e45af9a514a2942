package com.camocode.android.ads;

/**
 * Stand-in for the ad library's rewarded-ad callback (no ad network here).
 */
public interface ActionAdRewardListener {
    void startActionFailed();

    void startActionSuccess(String reward, int amount);
}
