/*
 * Drives WallpaperPreferenceActivity in Robolectric and checks what the user sees and what gets
 * stored. open() creates the activity and must run first, because pref, click, change and pick
 * read the activity field it sets. A test that changes stored preferences and then calls open()
 * again gets a fresh screen built from them. Dialog steps act on the latest AlertDialog, and
 * TestSupport.idle lets work the screen posts to the main looper run before the asserts.
 * AdsManager's reward flag is static, so tearDown turns it off after each test.
 */
package com.jalbeza.app.flowers_lock_screen;

import static com.jalbeza.app.flowers_lock_screen.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.camocode.android.ads.AdsManager;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.jalbeza.app.flowers_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.app.flowers_lock_screen.preferences.CustomMultiChoiceListPreference;
import com.jalbeza.app.flowers_lock_screen.wallpaper.WallpaperPreferenceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Every key the screen must hold once open; opensWithEveryPreferenceAndItsEntries checks each
     * one.
     */
    private static final String[] KEYS = {"prefs_general", "prefs_effects", "recommendedApps", "prefs_button_preview",
            "prefs_button_invite", "prefs_set_lock_screen", "prefs_set_charging_screen", "prefs_background", "prefs_is_zippers",
            "prefs_zippers", "prefs_pendants", "prefs_is_keyboards", "prefs_keyboards", "prefs_pin", "prefs_email", "prefs_is_sound",
            "prefs_water", "prefs_rain", "prefs_rain_density", "prefs_rain_speed", "prefs_rain_size", "prefs_particle",
            "prefs_particle_quantity", "prefs_particle_speed", "prefs_particle_size", "prefs_leaves", "prefs_leaves_quantity",
            "prefs_leaves_speed", "prefs_leaves_size", "prefs_butterflies", "prefs_butterflies_quantity", "prefs_butterflies_speed",
            "prefs_butterflies_size", "prefs_petals", "prefs_petals_quantity", "prefs_petals_speed", "prefs_petals_size",
            "prefs_bubbles", "prefs_bubbles_quantity", "prefs_bubbles_speed", "prefs_bubbles_size", "prefs_stars",
            "prefs_stars_quantity", "prefs_stars_speed", "prefs_stars_size"};
    /** checkGlobalSettings takes these off the screen. */
    private static final String[] REMOVED = {"prefs_scrolling", "prefs_balloons", "prefs_balloons_quantity", "prefs_balloons_speed",
            "prefs_balloons_size", "prefs_snow", "prefs_snow_quantity", "prefs_snow_speed", "prefs_snow_size", "prefs_snow_emitter"};

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); the helpers below read it, so calling them before open() fails with a
     * NullPointerException.
     */
    private WallpaperPreferenceActivity activity;

    @After
    public void tearDown() {
        AdsManager.setRewardAvailable(false);
    }

    private WallpaperPreferenceActivity open() {
        // setupActivity runs the activity through create, start and resume, so its preferences and
        // listeners are in place on return.
        activity = Robolectric.setupActivity(WallpaperPreferenceActivity.class);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T pref(String key) {
        // Unchecked: the caller's target type decides the cast, so a wrong type fails with
        // ClassCastException at the call site; an unknown key gives null.
        return (T) activity.findPreference(key);
    }

    private void click(String key) {
        Preference preference = pref(key);
        // Calls the click listener directly instead of performClick, so the preference must have
        // one set.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private void change(String key, Object value) {
        Preference preference = pref(key);
        // Follows the Preference flow: the listener decides, and only an accepted value is applied
        // to the checkbox. This works only for two-state preferences given a Boolean.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
            ((TwoStatePreference) preference).setChecked((Boolean) value);
    }

    private AlertDialog dialog() {
        // Read anew on each call, so when one dialog replaces another, the helpers act on the new
        // one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void enter(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void opensWithEveryPreferenceAndItsEntries() {
        open();
        for (String key : KEYS) assertNotNull(key, pref(key));
        // These keys are removed from the screen when it opens.
        for (String key : REMOVED) assertNull(key, pref(key));
        ListPreference background = pref("prefs_background");
        assertEquals(20, background.getEntries().length);
        // The first background is still locked, so its entry carries an Unlock prefix; the list
        // starts on Background 2.
        assertEquals("Unlock Background 1", background.getEntries()[0].toString());
        assertEquals("Background 2", background.getSummary().toString());
        assertEquals("medium", ((ListPreference) pref("prefs_leaves_quantity")).getEntry().toString());
        assertEquals("Random", pref("prefs_petals").getSummary().toString());
        // With default preferences the PIN entry is disabled; the exclusivity test shows it
        // disabled again once zippers are switched on.
        assertFalse(pref("prefs_pin").isEnabled());
    }

    @Test
    public void setPinTakesTwoMatchingFourDigitEntriesAndSwitchesKeyboardsOn() {
        open();
        click("prefs_pin");
        // Fewer than four digits shows a toast and leaves the first step open.
        enter("12");
        assertEquals(context.getString(R.string.four_digits_toast), ShadowToast.getTextOfLatestToast());
        enter("1234");
        // A valid entry moves to the confirmation step, whose button reads Repeat new pin.
        assertEquals("Repeat new pin", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        enter("1234");
        assertFalse(dialog().isShowing());
        // Matching entries close the dialog, store the PIN, and switch the lock from zippers to
        // keyboards.
        assertEquals("1234", Preferences.getString(context, "prefs_pin", null));
        assertTrue(Preferences.getBoolean(context, "prefs_is_keyboards", false));
        assertFalse(Preferences.getBoolean(context, "prefs_is_zippers", true));
        assertTrue(((TwoStatePreference) pref("prefs_is_keyboards")).isChecked());
    }

    @Test
    public void resetEmailIsStoredOnlyWhenValid() {
        open();
        click("prefs_email");
        // An empty entry and a malformed address each show their own toast and keep the dialog
        // open.
        enter("");
        assertEquals("You should set email", ShadowToast.getTextOfLatestToast());
        enter("not an address");
        assertEquals("Email is invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        enter("me@example.com");
        assertFalse(dialog().isShowing());
        // The address is stored under reset_email, not under the preference's own key, and is
        // shown as its summary.
        assertEquals("me@example.com", Preferences.getString(context, "reset_email", null));
        assertEquals("me@example.com", pref("prefs_email").getSummary().toString());
    }

    @Test
    public void keyboardsWithoutPinAskForOneAndZippersKeyboardsWaterRainStayExclusive() {
        open();
        change("prefs_is_keyboards", true);
        // Without a stored PIN, turning keyboards on opens the set-PIN dialog instead.
        assertEquals(context.getString(R.string.set_pin_title), shadowOf(dialog()).getTitle().toString());

        prefs(context, "prefs_pin", "1234");
        // Reopened so the screen sees the stored PIN.
        open();
        change("prefs_is_keyboards", true);
        assertFalse(((TwoStatePreference) pref("prefs_is_zippers")).isChecked());
        assertTrue(pref("prefs_water").isEnabled());
        change("prefs_water", true);
        change("prefs_rain", true);
        // Water and rain exclude each other: turning rain on unchecks water.
        assertFalse(((TwoStatePreference) pref("prefs_water")).isChecked());
        assertTrue(Preferences.getBoolean(context, "prefs_rain", false));

        change("prefs_is_zippers", true);
        // Zippers and keyboards exclude each other; turning zippers on also switches rain off and
        // disables both rain and the PIN entry.
        assertFalse(((TwoStatePreference) pref("prefs_is_keyboards")).isChecked());
        assertFalse(((TwoStatePreference) pref("prefs_rain")).isChecked());
        assertFalse(pref("prefs_rain").isEnabled());
        assertFalse(pref("prefs_pin").isEnabled());
    }

    @Test
    public void lockAndChargingCheckboxesAreMirrored() {
        open();
        change("prefs_set_lock_screen", true);
        change("prefs_set_charging_screen", false);
        // The checkboxes write to lock_screen and charging_screen, keys other than their own.
        assertTrue(Preferences.getBoolean(context, "lock_screen", false));
        assertFalse(Preferences.getBoolean(context, "charging_screen", true));
        assertTrue(((CheckBoxPreference) pref("prefs_set_lock_screen")).isChecked());
    }

    @Test
    public void previewOpensTheLockScreenOrAsksForAPinFirst() {
        open();
        click("prefs_button_preview");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), preview.getComponent().getClassName());
        // With keyboards off, preview starts the lock screen directly, flagged as a preview.
        assertTrue(preview.getBooleanExtra("is_preview", false));

        // Stored after open(): the click reads the preference at click time, and with no PIN
        // stored it asks for one instead of starting the preview.
        prefs(context, "prefs_is_keyboards", true);
        click("prefs_button_preview");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.set_pin_title), shadowOf(dialog()).getTitle().toString());
    }

    private void pick(String key, int... items) {
        CustomMultiChoiceListPreference preference = pref(key);
        preference.performClick(activity.getPreferenceScreen());
        ListView list = dialog().getListView();
        // Robolectric does not lay out the dialog, so the list is measured and laid out by hand;
        // 4000 pixels is tall enough for the clicked items to have child views that clickOnItem
        // can find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int item : items) shadowOf(dialog()).clickOnItem(item);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the screen's posted updates run before the asserts.
        TestSupport.idle(10);
    }

    @Test
    public void pickingEffectsStoresThemAndEnablesTheirOptions() {
        open();
        assertFalse(pref("prefs_leaves_quantity").isEnabled());
        pick("prefs_leaves", 2, 3);
        // Items 2 and 3 are Leaves 1 and Leaves 2; the stored value is their pack paths joined by
        // commas.
        assertEquals("leaves/type1.pack,leaves/type2.pack", Preferences.getString(context, "prefs_leaves", null));
        assertEquals("Leaves 1, Leaves 2", pref("prefs_leaves").getSummary().toString());
        assertTrue(pref("prefs_leaves_quantity").isEnabled());

        // Clicking the same items again unselects them; an empty choice is stored as None and
        // disables the options.
        pick("prefs_leaves", 2, 3);
        assertEquals("None", Preferences.getString(context, "prefs_leaves", null));
        assertFalse(pref("prefs_leaves_quantity").isEnabled());
    }

    /** Chooses Background 1, which is locked, from a list opened on Background 2. */
    private ListPreference chooseLockedBackground() {
        open();
        click("prefs_background");
        ListPreference background = pref("prefs_background");
        // setValue stores the locked background directly; idling lets the screen react to it, as
        // the tests below check.
        background.setValue("backgrounds/background_1.jpg");
        TestSupport.idle(10);
        return background;
    }

    @Test
    public void rewardedAdUnlocksAndSelectsALockedBackground() {
        AdsManager.setRewardAvailable(true);
        ListPreference background = chooseLockedBackground();
        // The choice is put back to Background 2; pressing the positive button of the dialog shown
        // then selects and unlocks Background 1.
        assertEquals("backgrounds/background_2.jpg", background.getValue());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertEquals("backgrounds/background_1.jpg", background.getValue());
        assertEquals("Background 1", background.getEntries()[0].toString());
        // Unlocking stores true under the locked entry's label and drops the Unlock prefix from
        // the entry.
        assertTrue(Preferences.getBoolean(context, "Unlock Background 1", false));
    }

    @Test
    public void withoutARewardTheSelectionGoesBackAndTheInviteUnlocksIt() {
        PackageInfo playServices = new PackageInfo();
        // Makes Play services appear installed; with no reward available, the test then expects an
        // app-invite request.
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        ListPreference background = chooseLockedBackground();
        assertEquals("backgrounds/background_2.jpg", background.getValue());
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.getAction());

        // An OK result from the invite selects the locked background.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent());
        assertEquals("backgrounds/background_1.jpg", background.getValue());
        assertEquals("Background 1", background.getEntry().toString());
    }

    @Test
    public void inviteFriendsResultLeavesTheScreenAndBackgroundAsTheyWere() {
        open();
        click("prefs_button_invite");
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent());
        // The invite button's result must neither finish the screen nor change the background.
        assertFalse(activity.isFinishing());
        assertEquals("backgrounds/background_2.jpg", ((ListPreference) pref("prefs_background")).getValue());
    }

    @Test
    public void recommendedAppsListTheStoredAds() throws Exception {
        File ads = new File(context.getFilesDir(), "crosspromo_wallapaper_settings.json");
        // Written before open(), so the screen can list the ad when it is built.
        Files.write(ads.toPath(), "[{\"title\":\"Garden Clock\",\"link\":\"https://apps.example/garden\"}]".getBytes(StandardCharsets.UTF_8));
        open();
        PreferenceCategory recommended = pref("recommendedApps");
        assertEquals(1, recommended.getPreferenceCount());
        assertEquals("Garden Clock", recommended.getPreference(0).getTitle().toString());
    }
}
