/*
 * Finds the app's launcher activity through the package manager and starts it in Robolectric as a
 * PreferenceActivity. It then prints the activity's title and its preference tree, one line per
 * preference, with each nested group indented by two more spaces.
 */
package com.jalbeza.app.flowers_lock_screen;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. It launches the launcher activity in Robolectric, as the
 * device's launcher would, and prints each preference on it with its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsScreen {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher activity, get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends android.preference.PreferenceActivity> type =
                Class.forName(launcher.activityInfo.name).asSubclass(android.preference.PreferenceActivity.class);
        android.preference.PreferenceActivity activity = Robolectric.setupActivity(type);
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getPreferenceScreen(), "");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            CharSequence summary = preference.getSummary();
            // A null or empty summary is left off, so the line shows the title alone.
            System.out.println(indent + preference.getTitle() + (summary == null || summary.length() == 0 ? "" : ": " + summary));
            if (preference instanceof PreferenceGroup) print((PreferenceGroup) preference, indent + "  ");
        }
    }
}
