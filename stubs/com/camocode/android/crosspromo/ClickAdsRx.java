package com.camocode.android.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbeza.crosspromo.dto.LinkedAd;

/**
 * Stand-in for the cross-promotion library's click report (its server can't be had here): each
 * click on an ad is counted under its link in the crosspromo_clicks preferences.
 */
public class ClickAdsRx {
    public ClickAdsRx(Context context, LinkedAd ad) {
        SharedPreferences clicks = context.getSharedPreferences("crosspromo_clicks", Context.MODE_PRIVATE);
        clicks.edit().putInt(ad.getLink(), clicks.getInt(ad.getLink(), 0) + 1).apply();
    }
}
