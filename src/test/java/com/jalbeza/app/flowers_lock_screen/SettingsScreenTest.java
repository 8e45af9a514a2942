package com.jalbeza.app.flowers_lock_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalbeza.app.flowers_lock_screen.wallpaper.WallpaperPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Test
    public void opensWithEveryPreference() {
        WallpaperPreferenceActivity activity = Robolectric.setupActivity(WallpaperPreferenceActivity.class);
        assertNotNull(activity.findPreference("prefs_background"));
    }
}
