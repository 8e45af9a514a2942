package com.camocode.android.crosspromo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.jalbeza.crosspromo.dto.LinkedAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cross-promotion library's ad loader (its server can't be had here). The ads of
 * a location are the ones stored on the device, in the files folder as crosspromo_LOCATION.json:
 * a JSON array of objects with title, link and img.
 */
public class DownloadAdsRx {
    private final Context context;
    private final AdLocations location;

    public DownloadAdsRx(Context context, AdLocations location) {
        this.context = context;
        this.location = location;
    }

    /** Adds one preference per stored ad to the category; a click records it and opens its link. */
    public DownloadAdsRx(PreferenceCategory category, final Context context, AdLocations location) {
        this(context, location);
        for (final LinkedAd ad : loadLocalAds()) {
            Preference preference = new Preference(context);
            preference.setTitle(ad.getTitle());
            preference.setSummary(ad.getLink());
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    new ClickAdsRx(context, ad);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
                    return true;
                }
            });
            category.addPreference(preference);
        }
    }

    public List<LinkedAd> loadLocalAds() {
        List<LinkedAd> ads = new ArrayList<>();
        File file = new File(context.getFilesDir(), "crosspromo_" + location.name() + ".json");
        if (!file.exists()) return ads;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ads.add(new LinkedAd(o.getString("title"), o.getString("link"), o.optString("img", null)));
            }
        } catch (IOException | JSONException e) {
            ads.clear();
        }
        return ads;
    }
}
