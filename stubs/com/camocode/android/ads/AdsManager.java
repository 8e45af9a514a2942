package com.camocode.android.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the ad library's AdsManager. There is no ad network here: the banner fails to load,
 * an interstitial shows nothing and runs its action at once, and a rewarded ad is unavailable and
 * fails unless a test has made one available with setRewardAvailable.
 */
public class AdsManager {
    /** No ad is filled: AdRequest.ERROR_CODE_NO_FILL. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private static boolean rewardAvailable = false;

    public AdsManager(Activity activity) {
    }

    /** For tests only: makes the next rewarded ads available (true) or not (false). */
    public static void setRewardAvailable(boolean available) {
        rewardAvailable = available;
    }

    public void loadAdmobBanner(Activity activity, RelativeLayout container, AdListener listener) {
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }

    public boolean checkAdRewardAvailability(Activity activity) {
        return rewardAvailable;
    }

    public void showAdReward(Activity activity, ActionAdRewardListener listener) {
        if (rewardAvailable) listener.startActionSuccess("unlock", 1);
        else listener.startActionFailed();
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
