/*
 * Runs the settings screen for the lock-screen wallpaper, backed by the shared preferences file
 * "wallpaper-prefs". onCreate loads the preference rows, restores each row's state and summary
 * from stored values, hides the scroll, balloon and snow rows, shows a banner and starts
 * ApplicationService when it is not running. Zippers and keyboards act as opposite unlock modes,
 * and keyboards mode needs a four-digit PIN entered twice. Picking a locked background rolls the
 * choice back and unlocks it through a rewarded ad or an invite, then stores an "Unlock …" flag.
 * The update field decides whether onSharedPreferenceChanged refreshes summaries and applies its
 * editor.
 */
package com.jalbeza.app.flowers_lock_screen.wallpaper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.ads.ActionAdRewardListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsRx;
import com.jalbeza.app.flowers_lock_screen.Const;
import com.jalbeza.app.flowers_lock_screen.R;
import com.jalbeza.app.flowers_lock_screen.UnlockObject;
import com.jalbeza.app.flowers_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.app.flowers_lock_screen.helpers.Tools;
import com.jalbeza.app.flowers_lock_screen.preferences.CustomListPreference;
import com.jalbeza.app.flowers_lock_screen.preferences.CustomMultiChoiceListPreference;
import com.jalbeza.app.flowers_lock_screen.services.ApplicationService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Listens to its own preference file. onCreate registers the listener first, onPause removes it,
 * onResume adds it again and onDestroy removes it once more.
 */
public class WallpaperPreferenceActivity extends PreferenceActivity implements Const, com.jalbeza.lw.opengllw.Const, SharedPreferences.OnSharedPreferenceChangeListener {

    protected final static String PREFS_NAME = "UNLOCK";
    /**
     * Key holding the label of the background unlocked most recently, such as "Unlock Background
     * 5". Both the rewarded-ad path and the invite result write it next to the matching unlock
     * flag.
     */
    protected final static String LAST_UNLOCK = "LAST_UNLOCK";

    private AdsManager adsManager;
    private Context mContext;

    /**
     * Set to false by onSharedPreferenceChanged for the background key and to true for any other
     * key, for an unlocked background choice and after a successful unlock. While it is false,
     * that method neither refreshes the summary nor applies its editor. A locked pick therefore
     * leaves its editor pending until the unlock path applies it.
     */
    protected boolean update = true;
    CustomListPreference backgroundPreference;
    /**
     * Background value captured when the row is tapped, before its dialog opens. A locked pick is
     * rolled back to this value.
     */
    protected String currentValue;
    SharedPreferences prefs;
    /**
     * First PIN entry waiting for confirmation. The literal "new" means no entry is pending, and
     * setPin resets it to that after saving.
     */
    private String typedNewPin = "new";
    /**
     * Pending invite unlock. It is created when a locked background is picked while no rewarded ad
     * is available, and onActivityResult reads it back.
     */
    private UnlockObject unlockObject;
    /**
     * Bound by ButterKnife.bind in onCreate, so the bind must come after setContentView. The
     * banner listener shows or hides this container.
     */
    @BindView(R.id.bannerContainer) RelativeLayout bannerContainer;
    /**
     * Held as a field so that its OK and Cancel handlers can dismiss it. Each showAdRewardsDialog
     * call replaces it.
     */
    AlertDialog adRewardsDialog;

    /**
     * The invite that unlocks a background; checked in onActivityResult.
     */
    int REQUEST_INVITE = 2344;
    /** The Invite friends row's own invite, whose result unlocks nothing. */
    int REQUEST_INVITE_FRIENDS = 2345;
    ////// Preferences
    PreferenceCategory preferenceCategoryGeneral;
    PreferenceCategory preferenceCategoryEffects;
    Preference preferenceButtonPreview;
    Preference preferenceButtonInvite;
    CheckBoxPreference checkboxPreferenceSetLockScreen;
    CheckBoxPreference checkboxPreferenceSetChargingScreen;
    SwitchPreference switchPreferenceZippers;
    SwitchPreference switchPreferenceKeyboards;
    Preference preferenceSetPin;
    Preference preferenceSetEmail;
    SwitchPreference switchPreferenceSound;
    CustomListPreference scrollPreference;
    CustomListPreference zippersPreference;
    CustomListPreference keyboardsPreference;
    CustomListPreference pendantsPreference;
    SwitchPreference switchPreferenceWaterEffect;
    SwitchPreference switchPreferenceRain;

    CustomListPreference particleQuantityPreference;
    CustomListPreference particleSpeedPreference;
    CustomListPreference particleSizePreference;

    CustomMultiChoiceListPreference leavesPreference;
    CustomListPreference leavesQuantityPreference;
    CustomListPreference leavesSpeedPreference;
    CustomListPreference leavesSizePreference;

    CustomMultiChoiceListPreference butterfliesPreference;
    CustomListPreference butterfliesQuantityPreference;
    CustomListPreference butterfliesSpeedPreference;
    CustomListPreference butterfliesSizePreference;

    CustomMultiChoiceListPreference petalsPreference;
    CustomListPreference petalsQuantityPreference;
    CustomListPreference petalsSpeedPreference;
    CustomListPreference petalsSizePreference;

    CustomMultiChoiceListPreference balloonsPreference;
    CustomListPreference balloonsQuantityPreference;
    CustomListPreference balloonsSpeedPreference;
    CustomListPreference balloonsSizePreference;

    CustomMultiChoiceListPreference bubblesPreference;
    CustomListPreference bubblesQuantityPreference;
    CustomListPreference bubblesSpeedPreference;
    CustomListPreference bubblesSizePreference;

    SwitchPreference starsPreference;
    CustomListPreference starsQuantityPreference;
    CustomListPreference starsSpeedPreference;
    CustomListPreference starsSizePreference;

    CustomListPreference rainSizePreference;
    CustomListPreference rainSpeedPreference;
    CustomListPreference rainDensityPreference;

    CustomMultiChoiceListPreference snowPreference;
    CustomListPreference snowQuantityPreference;
    CustomListPreference snowSpeedPreference;
    CustomListPreference snowSizePreference;
    SwitchPreference snowEmitPreference;

    /**
     * Shared by the zippers and keyboards switches so that the two act as opposite modes.
     * Keyboards mode enables water, rain, PIN and email. Zippers mode clears and disables water
     * and rain, and disables PIN and email. Calling setChecked on the other switch does not run
     * this listener, so no loop follows. Returning true lets the switch take the new value.
     */
    private CheckBoxPreference.OnPreferenceChangeListener prefsCheckBoxListenerZippersKeyboards = new CheckBoxPreference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            if (preference.getKey().equals("prefs_is_zippers") && newValue.toString().equals("true")) {
                switchPreferenceKeyboards.setChecked(false);
                switchPreferenceWaterEffect.setChecked(false);
                switchPreferenceWaterEffect.setEnabled(false);
                switchPreferenceRain.setChecked(false);
                switchPreferenceRain.setEnabled(false);
                preferenceSetPin.setEnabled(false);
                preferenceSetEmail.setEnabled(false);
            } else if (preference.getKey().equals("prefs_is_zippers") && newValue.toString().equals("false")) {
                switchPreferenceKeyboards.setChecked(true);
                switchPreferenceWaterEffect.setEnabled(true);
                switchPreferenceRain.setEnabled(true);
                preferenceSetPin.setEnabled(true);
                preferenceSetEmail.setEnabled(true);
            }
            if (preference.getKey().equals("prefs_is_keyboards") && newValue.toString().equals("true")) {

                // With no PIN yet, only the PIN dialog opens and the other rows stay as they were.
                // The keyboards switch still turns on because the listener returns true. The PIN
                // dialog sets the remaining rows once a PIN is confirmed.
                if (prefs.getString("prefs_pin", "").equals("")) {

                    setPin();

                } else {
                    switchPreferenceZippers.setChecked(false);
                    preferenceSetPin.setEnabled(true);
                    switchPreferenceWaterEffect.setEnabled(true);
                    switchPreferenceRain.setEnabled(true);
                    preferenceSetEmail.setEnabled(true);
                }

            } else if (preference.getKey().equals("prefs_is_keyboards") && newValue.toString().equals("false")) {
                switchPreferenceZippers.setChecked(true);

                switchPreferenceWaterEffect.setChecked(false);
                switchPreferenceWaterEffect.setEnabled(false);
                switchPreferenceRain.setChecked(false);
                switchPreferenceRain.setEnabled(false);
                preferenceSetPin.setEnabled(false);
                preferenceSetEmail.setEnabled(false);
            }

            // Writes the same boolean the switch persists, so the stored flag holds newValue as
            // soon as the listener runs.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(preference.getKey(), Boolean.parseBoolean(newValue.toString()));
            edit.apply();

            return true;
        }
    };


    /**
     * Keeps water and rain from both being on. Switching one on unchecks the other, while
     * switching one off leaves the other alone. Like the mode listener, it stores the new boolean
     * itself and returns true.
     */
    private CheckBoxPreference.OnPreferenceChangeListener prefsCheckBoxListenerWaterRain = new CheckBoxPreference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference.getKey().equals("prefs_water") && newValue.toString().equals("true")) {
                switchPreferenceRain.setChecked(false);
            }
            if (preference.getKey().equals("prefs_rain") && newValue.toString().equals("true")) {
                switchPreferenceWaterEffect.setChecked(false);
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(preference.getKey(), Boolean.parseBoolean(newValue.toString()));
            edit.apply();

            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        adsManager = new AdsManager(this);
        // The file name and mode must be set before addPreferencesFromResource so that the rows
        // read and write "wallpaper-prefs". Multi-process mode makes later loads of this file pick
        // up writes made by another process.
        getPreferenceManager().setSharedPreferencesName("wallpaper-prefs");
        getPreferenceManager().setSharedPreferencesMode(MODE_MULTI_PROCESS);

        addPreferencesFromResource(R.xml.wallpapper_settings);

        // The layout is set after the rows are added, and ButterKnife then binds bannerContainer
        // from it.
        setContentView(R.layout.lists_preferences);
        ButterKnife.bind(this);

        // prefs must be assigned before initializePreferences, because every initializer reads
        // stored values from it.
        prefs = getPreferenceManager().getSharedPreferences();
        // Set up a listener whenever a key changes
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Must run before checkGlobalSettings and before any change callback, since both use the
        // fields it fills.
        initializePreferences();

        PreferenceCategory recommendedApps = (PreferenceCategory) this.getPreferenceScreen().findPreference("recommendedApps");
        // Passes the recommendedApps category and this screen's ad location to DownloadAdsRx. The
        // created object is not kept.
        new DownloadAdsRx(recommendedApps, this, AdLocations.wallapaper_settings);

        checkGlobalSettings();
        enableAdmob();

        // Nothing is done when a running service already has this class name. Otherwise
        // ApplicationService is started.
        if (isServiceRunning(ApplicationService.class)) {
        } else {
            mContext.startService(new Intent(mContext, ApplicationService.class));
        }
    }

    /**
     * Detaches the scroll, balloon and snow rows from the effects category. Their fields stay set,
     * so the initializers and enablePrefsSettings can still change them while they are off screen.
     */
    private void checkGlobalSettings() {
        preferenceCategoryEffects.removePreference(scrollPreference);
        preferenceCategoryEffects.removePreference(balloonsPreference);
        preferenceCategoryEffects.removePreference(balloonsQuantityPreference);
        preferenceCategoryEffects.removePreference(balloonsSizePreference);
        preferenceCategoryEffects.removePreference(balloonsSpeedPreference);
        preferenceCategoryEffects.removePreference(snowPreference);
        preferenceCategoryEffects.removePreference(snowQuantityPreference);
        preferenceCategoryEffects.removePreference(snowSizePreference);
        preferenceCategoryEffects.removePreference(snowSpeedPreference);
        preferenceCategoryEffects.removePreference(snowEmitPreference);

    }

    /**
     * Requests the banner on the UI thread. The container is hidden when loading fails and shown
     * once an ad arrives, so a failed load leaves no empty strip.
     */
    private void enableAdmob() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsManager.loadAdmobBanner(WallpaperPreferenceActivity.this, bannerContainer, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerContainer.setVisibility(View.VISIBLE);
                        Log.d("AdsManager", "Admob banner loaded");
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        adsManager.onDestroy(this);
        super.onDestroy();
        // Removes the change listener. onPause has already removed it, and removing it again has
        // no effect.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        adsManager.onPause(this);
        super.onPause();
        // The listener is removed before the mode check below, so those switch and flag writes do
        // not reach onSharedPreferenceChanged.
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        // Without a stored PIN, the screen falls back to zippers mode. The flags are written only
        // when keyboards reads true, and an absent flag counts as true, so a first pause writes
        // both flags.
        if (prefs.getString("prefs_pin", null) != null) {

        } else {
            switchPreferenceKeyboards.setChecked(false);
            switchPreferenceZippers.setChecked(true);
            if (prefs.getBoolean("prefs_is_keyboards", true)) {
                prefs.edit().putBoolean("prefs_is_keyboards", false).apply();
                prefs.edit().putBoolean("prefs_is_zippers", true).apply();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again before the checks below, so switch writes made here do pass through
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        adsManager.onResume(this);

        // The email summary is read from the Preferences helper, which setEmail and
        // initializeSetEmailPrefs write to, so it shows any address set since onCreate.
        if (Preferences.getString(WallpaperPreferenceActivity.this, "reset_email", null) != null) {
            preferenceSetEmail.setSummary(Preferences.getString(WallpaperPreferenceActivity.this, "reset_email", null));
        }
        // Same fallback as onPause. With a PIN stored, the summary shows it; otherwise zippers
        // mode is forced.
        if (prefs.getString("prefs_pin", null) != null) {
            preferenceSetPin.setSummary(prefs.getString("prefs_pin", null));
        } else {
            switchPreferenceKeyboards.setChecked(false);
            switchPreferenceZippers.setChecked(true);
            if (prefs.getBoolean("prefs_is_keyboards", true)) {
                prefs.edit().putBoolean("prefs_is_keyboards", false).apply();
                prefs.edit().putBoolean("prefs_is_zippers", true).apply();
            }
        }
    }

    /**
     * Asks the ads manager whether a rewarded ad can be shown now. onSharedPreferenceChanged uses
     * the answer to choose between the ad dialog and an invite.
     */
    public boolean checkAvailableAdRewarded() {
        return adsManager.checkAdRewardAvailability(this);
    }

    /**
     * Shows a rewarded ad for a locked background. On success it stores the unlock flag under
     * unlockName and in LAST_UNLOCK, and rebuilds the background labels so the entry loses its
     * "Unlock " prefix. It then selects newValue and applies the editor that
     * onSharedPreferenceChanged left pending. On failure it only logs, so the earlier background
     * stays selected.
     */
    public void loadAdrewardWithAction(String unlockName, String key, SharedPreferences.Editor editor, CustomListPreference customListPreference, String newValue) {
        adsManager.showAdReward(WallpaperPreferenceActivity.this, new ActionAdRewardListener() {
            @Override
            public void startActionFailed() {
                Log.d("Result ", "Failed");
            }

            @Override
            public void startActionSuccess(String reward, int amount) {
                Log.d("Result ", "Success " + newValue);

                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(unlockName, true);
                edit.putString(LAST_UNLOCK, unlockName);
                edit.apply();
                update = true;

                // The labels are rebuilt before setValueIndex so that any summary or change
                // callback for the new value reads the unlocked label. onSharedPreferenceChanged
                // then treats the pick as a normal choice instead of another unlock request.
                initializeBackgroundPrefs();
                updateCustomListPreference(key);

                customListPreference.setValueIndex(customListPreference.findIndexOfValue(newValue));
                editor.apply();
            }
        });
    }


    /**
     * Compares the fully qualified class name of each running service with serviceClass.
     * Integer.MAX_VALUE asks for every entry the system will return.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Finds both categories first, and then each initializer fetches its rows and restores their
     * state. The closing checks repeat what the mode listener enforces, so a restart shows the
     * same enabled and disabled rows.
     */
    private void initializePreferences() {
        preferenceCategoryGeneral = (PreferenceCategory) findPreference("prefs_general");
        preferenceCategoryEffects = (PreferenceCategory) findPreference("prefs_effects");
        initializeButtonPreview();
        initializeButtonInvite();
        initializeLockScreenPrefs();
        initializeBackgroundPrefs();
        initializeIsZippersPrefs();
        initializeZippersPrefs();
        initializePendantsPrefs();
        initializeIsKeyboardsPrefs();
        initializeKeyboardsPrefs();
        initializeSetPinPrefs();
        initializeSetEmailPrefs();
        initializeIsSoundPrefs();
        initializeChargingScreenPrefs();
        initializeScrollingPrefs();
        initializeWaterPrefs();
        initializeRainPrefs();
        initializeParticlePrefs();
        initializeLeavesPrefs();
        initializeButterfliesPrefs();
        initializePetalsPrefs();
        initializeBalloonsPrefs();
        initializeBubblesPrefs();
        initializeStarsPrefs();
        initializeSnowPrefs();
        // Runs after all initializers because it needs the zippers, keyboards, water, rain, PIN
        // and email fields.
        if (switchPreferenceZippers.isChecked()) {
            switchPreferenceRain.setChecked(false);
            switchPreferenceWaterEffect.setChecked(false);
            switchPreferenceRain.setEnabled(false);
            switchPreferenceWaterEffect.setEnabled(false);
        }
        if (!switchPreferenceKeyboards.isChecked()) {
            preferenceSetPin.setEnabled(false);
            preferenceSetEmail.setEnabled(false);
        }


    }


    /**
     * Turns the quantity, size and speed rows of one effect group on or off. The key is first
     * mapped to a group code: for example, "prefs_petals" maps to 2, which selects the petals
     * rows. Any other key, such as "prefs_background" or "prefs_stars", keeps val at -1 and
     * changes nothing.
     */
    private void enablePrefsSettings(String key, boolean isEnable) {
        int val = -1;
        switch (key) {
            case "prefs_leaves":
                val = 1;
                break;
            case "prefs_butterflies":
                val = 0;
                break;
            case "prefs_petals":
                val = 2;
                break;
            case "prefs_balloons":
                val = 4;
                break;
            case "prefs_bubbles":
                val = 3;
                break;
            case "prefs_snow":
                val = 5;
                break;
        }
        switch (val) {
            case 0:
                butterfliesQuantityPreference.setEnabled(isEnable);
                butterfliesSizePreference.setEnabled(isEnable);
                butterfliesSpeedPreference.setEnabled(isEnable);
                break;
            case 1:
                leavesQuantityPreference.setEnabled(isEnable);
                leavesSizePreference.setEnabled(isEnable);
                leavesSpeedPreference.setEnabled(isEnable);
                break;
            case 2:
                petalsQuantityPreference.setEnabled(isEnable);
                petalsSizePreference.setEnabled(isEnable);
                petalsSpeedPreference.setEnabled(isEnable);
                break;
            case 3:
                bubblesQuantityPreference.setEnabled(isEnable);
                bubblesSizePreference.setEnabled(isEnable);
                bubblesSpeedPreference.setEnabled(isEnable);
                break;
            case 4:
                balloonsQuantityPreference.setEnabled(isEnable);
                balloonsSizePreference.setEnabled(isEnable);
                balloonsSpeedPreference.setEnabled(isEnable);
                break;
            case 5:
                snowQuantityPreference.setEnabled(isEnable);
                snowSizePreference.setEnabled(isEnable);
                snowSpeedPreference.setEnabled(isEnable);
                break;
        }
    }

    /**
     * In keyboards mode with no PIN, the preview button opens the PIN dialog instead of launching.
     * Otherwise it starts AndroidLauncher with is_preview set to true.
     */
    private void initializeButtonPreview() {
        preferenceButtonPreview = getPreferenceScreen().findPreference("prefs_button_preview");
        preferenceButtonPreview.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (prefs.getBoolean("prefs_is_keyboards", false) && prefs.getString("prefs_pin", "").equals("")) {
                    setPin();
                } else {
                    Intent i = new Intent(WallpaperPreferenceActivity.this, AndroidLauncher.class);
                    i.putExtra("is_preview", true);
                    startActivity(i);
                }
                return true;
            }
        });
    }

    /**
     * Uses its own request code, so its result does not go through the unlock in
     * onActivityResult.
     */
    private void initializeButtonInvite() {
        preferenceButtonInvite = getPreferenceScreen().findPreference("prefs_button_invite");
        preferenceButtonInvite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The invitation uses the app name as its title and the app_invite string as its
                // message.
                Intent intent = new AppInviteInvitation.IntentBuilder(getResources().getString(R.string.app_name))
                        .setMessage(getString(R.string.app_invite))
                        .build();
                startActivityForResult(intent, REQUEST_INVITE_FRIENDS);
                return true;
            }
        });
    }


    /**
     * Restores the lock-screen checkbox, which defaults to off. Each change is copied into the
     * Preferences helper under "lock_screen", and returning true also lets the checkbox store its
     * own key.
     */
    private void initializeLockScreenPrefs() {
        checkboxPreferenceSetLockScreen = (CheckBoxPreference) getPreferenceScreen().findPreference("prefs_set_lock_screen");
        checkboxPreferenceSetLockScreen.setChecked(prefs.getBoolean("prefs_set_lock_screen", false));
        checkboxPreferenceSetLockScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preferences.putBoolean(mContext, "lock_screen", (boolean) newValue);
                return true;

            }
        });
    }

    /**
     * Same pattern as the lock-screen checkbox, but it defaults to on and copies changes under
     * "charging_screen".
     */
    private void initializeChargingScreenPrefs() {
        checkboxPreferenceSetChargingScreen = (CheckBoxPreference) getPreferenceScreen().findPreference("prefs_set_charging_screen");
        checkboxPreferenceSetChargingScreen.setChecked(prefs.getBoolean("prefs_set_charging_screen", true));
        checkboxPreferenceSetChargingScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preferences.putBoolean(mContext, "charging_screen", (boolean) newValue);
                return true;
            }
        });
    }

    /**
     * Only restores the sound switch, which defaults to on. It has no listener, so the switch
     * stores changes itself and they reach onSharedPreferenceChanged.
     */
    private void initializeIsSoundPrefs() {
        switchPreferenceSound = (SwitchPreference) getPreferenceScreen().findPreference("prefs_is_sound");
        switchPreferenceSound.setChecked(prefs.getBoolean("prefs_is_sound", true));
    }

    /**
     * Restores zippers mode, which defaults to on, and attaches the shared mode listener.
     */
    private void initializeIsZippersPrefs() {
        switchPreferenceZippers = (SwitchPreference) getPreferenceScreen().findPreference("prefs_is_zippers");
        switchPreferenceZippers.setChecked(prefs.getBoolean("prefs_is_zippers", true));
        switchPreferenceZippers.setOnPreferenceChangeListener(prefsCheckBoxListenerZippersKeyboards);
    }

    /**
     * Keyboards defaults to off, the opposite of zippers, so a fresh install starts in zippers
     * mode.
     */
    private void initializeIsKeyboardsPrefs() {
        switchPreferenceKeyboards = (SwitchPreference) getPreferenceScreen().findPreference("prefs_is_keyboards");
        switchPreferenceKeyboards.setChecked(prefs.getBoolean("prefs_is_keyboards", false));
        switchPreferenceKeyboards.setOnPreferenceChangeListener(prefsCheckBoxListenerZippersKeyboards);
    }

    /**
     * Builds the background labels every time it runs; onCreate and both unlock paths call it.
     * Eight labels are shown as "Unlock <label>" until the boolean stored under that text is true.
     * For example, "Background 5" shows as "Unlock Background 5" until "Unlock Background 5" is
     * stored as true. Values are copied unchanged, so labels and values stay paired by index,
     * which requires both arrays to have the same length.
     */
    private void initializeBackgroundPrefs() {

        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> entryValues = new ArrayList<>();


        backgroundPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_background");

        final String[] PREFS_BACKGROUND_ENTRIES = getResources().getStringArray(R.array.backgroundEntries);
        for (String s : PREFS_BACKGROUND_ENTRIES) {
            if (s.equals("Background 1")) {
                if (prefs.getBoolean("Unlock Background 1", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 1");
                }
            } else if (s.equals("Background 5")) {
                if (prefs.getBoolean("Unlock Background 5", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 5");
                }
            } else if (s.equals("Background 7")) {
                if (prefs.getBoolean("Unlock Background 7", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 7");
                }
            } else if (s.equals("Background 10")) {
                if (prefs.getBoolean("Unlock Background 10", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 10");
                }
            } else if (s.equals("Background 14")) {
                if (prefs.getBoolean("Unlock Background 14", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 14");
                }
            } else if (s.equals("Background 16")) {
                if (prefs.getBoolean("Unlock Background 16", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 16");
                }
            } else if (s.equals("Background 18")) {
                if (prefs.getBoolean("Unlock Background 18", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 18");
                }
            } else if (s.equals("Background 19")) {
                if (prefs.getBoolean("Unlock Background 19", false)) {
                    entries.add(s);
                } else {
                    entries.add("Unlock Background 19");
                }
            } else {
                entries.add(s);
            }
        }
        final String[] PREFS_BACKGROUND_VALUES = getResources().getStringArray(R.array.backgroundValues);
        for (String s : PREFS_BACKGROUND_VALUES) {
            entryValues.add(s);
        }

        // Records the current value before the dialog opens, for the rollback in
        // onSharedPreferenceChanged. Returning false lets the list dialog open as usual.
        backgroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                CustomListPreference listPref = (CustomListPreference) findPreference(preference.getKey());
                currentValue = listPref.getValue();
                Log.d("Value back: ", currentValue);
                return false;
            }
        });

        backgroundPreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        backgroundPreference.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));

        // The summary shows the label of the current value, which includes the "Unlock" text if
        // that value is still locked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backgroundPreference.setSummary(backgroundPreference.getEntry());
            }
        });

    }

    /**
     * The summary is the label of the stored choice. Later changes are refreshed by
     * updateCustomListPreference.
     */
    private void initializeZippersPrefs() {
        zippersPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_zippers");
        zippersPreference.setSummary(zippersPreference.getEntry());
    }

    private void initializeKeyboardsPrefs() {
        keyboardsPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_keyboards");
        keyboardsPreference.setSummary(keyboardsPreference.getEntry());
    }

    private void initializePendantsPrefs() {
        pendantsPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_pendants");
        pendantsPreference.setSummary(pendantsPreference.getEntry());
    }

    /**
     * The summary shows the stored PIN digits, or nothing before a PIN is set. Tapping the row
     * opens the two-step PIN dialog.
     */
    private void initializeSetPinPrefs() {
        preferenceSetPin = getPreferenceScreen().findPreference("prefs_pin");
        preferenceSetPin.setSummary(prefs.getString("prefs_pin", ""));
        preferenceSetPin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                setPin();
                return true;
            }
        });
    }

    /**
     * Asks for a four-digit PIN twice. The first valid entry is kept in typedNewPin, and the
     * button changes to "Repeat new pin". A matching second entry saves the PIN, switches to
     * keyboards mode and closes the dialog. Trace: 1234 then 1234 saves the PIN; 1234 then 5678
     * resets the button to "Set" and starts over. Shorter entries only show a toast. The dialog
     * cannot be cancelled and has only this button, so it closes only after a confirmed PIN.
     */
    void setPin() {

        final EditText editText = new EditText(WallpaperPreferenceActivity.this);
        // Uses number-pad input, accepts only digits and at most four characters, so line.length()
        // == 4 means exactly four digits.
        editText.setRawInputType(Configuration.KEYBOARD_12KEY);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        editText.setMaxEms(1);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        AlertDialog.Builder alert = new AlertDialog.Builder(WallpaperPreferenceActivity.this);
        alert.setView(editText);
        alert.setTitle(R.string.set_pin_title);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();

        // A View listener set on the created button replaces the builder's handler, which would
        // dismiss the dialog on every press. The dialog therefore stays open through the first
        // entry and through rejected input.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String line = editText.getText().toString();
                if (line.length() == 4) {

                    if (typedNewPin.equals(line)) {

                        preferenceSetPin.setSummary(line);

                        // Saves the PIN and both mode flags, then updates the switches directly.
                        // setChecked does not run the mode listener, so its side effects are
                        // repeated here by hand.
                        Preferences.putString(WallpaperPreferenceActivity.this, "prefs_pin", line);
                        typedNewPin = "new";
                        switchPreferenceZippers.setChecked(false);
                        switchPreferenceKeyboards.setChecked(true);
                        switchPreferenceWaterEffect.setEnabled(true);
                        switchPreferenceRain.setEnabled(true);
                        preferenceSetPin.setEnabled(true);
                        preferenceSetEmail.setEnabled(true);
                        Preferences.putBoolean(WallpaperPreferenceActivity.this, "prefs_is_keyboards", true);
                        Preferences.putBoolean(WallpaperPreferenceActivity.this, "prefs_is_zippers", false);
                        dialog.dismiss();

                    } else if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().equals("Repeat new pin")) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Set");
                        editText.setText(null);
                        typedNewPin = "new";
                    } else {
                        typedNewPin = line;
                        editText.setText(null);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Repeat new pin");
                    }
                    // Runs after every four-digit press, whether confirmed or not, so keyboards
                    // mode shows as soon as a first entry is made.
                    switchPreferenceZippers.setChecked(false);
                    preferenceSetPin.setEnabled(true);
                    switchPreferenceKeyboards.setChecked(true);
                    switchPreferenceWaterEffect.setEnabled(true);
                    switchPreferenceRain.setEnabled(true);
                } else {

                    Toast.makeText(WallpaperPreferenceActivity.this, R.string.four_digits_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * On first use, when the helper holds no reset email, the first account name that matches the
     * email pattern is stored. If no account matches, nothing is stored. The summary is then read
     * from the wallpaper preferences.
     */
    private void initializeSetEmailPrefs() {
        preferenceSetEmail = getPreferenceScreen().findPreference("prefs_email");

        // set first time default email

        if (Preferences.getString(WallpaperPreferenceActivity.this, "reset_email", "").equals("")) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String email = account.name;
                    Preferences.putString(WallpaperPreferenceActivity.this, "reset_email", email);
                    break;
                }
            }
        }

        preferenceSetEmail.setSummary(prefs.getString("reset_email", ""));
        preferenceSetEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                setEmail();
                return true;
            }
        });
    }

    /**
     * Opens an email dialog prefilled with the stored address. When none is stored, it prefills
     * the first account name that looks like an email, which is saved only if the user confirms.
     * Set shows a toast and keeps the dialog open for empty or malformed input. A valid address is
     * stored through the Preferences helper and shown as the summary. Cancel or Back closes the
     * dialog without saving.
     */
    void setEmail() {
        final EditText editText = new EditText(this);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setMaxEms(1);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setText(Preferences.getString(WallpaperPreferenceActivity.this, "reset_email", ""));

        if (Preferences.getString(WallpaperPreferenceActivity.this, "reset_email", "").equals("")) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String email = account.name;
                    editText.setText(email);
                    break;

                }
            }

        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(editText);
        alert.setTitle(R.string.set_email_title);
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        final AlertDialog dialog = alert.create();
        dialog.show();

        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Set after show() so that a rejected address does not close the dialog, as the builder's
        // default handler would.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editText.getText().toString().equals("")) {

                    if (Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
                        String email = editText.getText().toString();
                        preferenceSetEmail.setSummary(email);

                        Preferences.putString(WallpaperPreferenceActivity.this, "reset_email", email);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(WallpaperPreferenceActivity.this, "Email is invalid", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(WallpaperPreferenceActivity.this, "You should set email", Toast.LENGTH_LONG).show();

                }
            }
        });


        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the stored value itself as the summary, or "turned off" when none is stored, without
     * looking up its label.
     */
    private void initializeScrollingPrefs() {
        scrollPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_scrolling");
        scrollPreference.setSummary(prefs.getString("prefs_scrolling", "turned off"));
    }

    /**
     * Only sets summaries from stored raw values, with medium and normal as defaults. The stars
     * rows are not part of enablePrefsSettings, so nothing here disables them.
     */
    private void initializeStarsPrefs() {

        starsQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_stars_quantity");
        starsSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_stars_speed");
        starsSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_stars_size");

        starsQuantityPreference.setSummary(prefs.getString("prefs_stars_quantity", "medium"));
        starsSpeedPreference.setSummary(prefs.getString("prefs_stars_speed", "normal"));
        starsSizePreference.setSummary(prefs.getString("prefs_stars_size", "medium"));
    }

    /**
     * The summary lists the selected entries, or "None" when there are none. A stored "None", or
     * no stored value, resets the list to None and disables the quantity, size and speed rows. Any
     * other value leaves those rows' enabled state unchanged.
     */
    private void initializeBalloonsPrefs() {

        balloonsPreference = (CustomMultiChoiceListPreference) getPreferenceScreen()
                .findPreference("prefs_balloons");
        balloonsQuantityPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_balloons_quantity");
        balloonsSpeedPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_balloons_speed");
        balloonsSizePreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_balloons_size");

        balloonsQuantityPreference.setSummary(prefs.getString("prefs_balloons_quantity", "medium"));
        balloonsSpeedPreference.setSummary(prefs.getString("prefs_balloons_speed", "normal"));
        balloonsSizePreference.setSummary(prefs.getString("prefs_balloons_size", "medium"));

        if (balloonsPreference.getSummaryEntries() != null &&
                !balloonsPreference.getSummaryEntries().equals("")) {
            balloonsPreference.setSummary(balloonsPreference.getSummaryEntries());
        } else {
            balloonsPreference.setSummary("None");
        }
        if (prefs.getString("prefs_balloons", "None").trim().equals("None")) {
            balloonsPreference.setValue("None");
            enablePrefsSettings("prefs_balloons", false);
        }

    }

    /**
     * Same pattern as balloons for the bubbles group: summaries first, then the rows are disabled
     * when the stored choice is None or absent.
     */
    private void initializeBubblesPrefs() {

        bubblesPreference = (CustomMultiChoiceListPreference) getPreferenceScreen()
                .findPreference("prefs_bubbles");
        bubblesQuantityPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_bubbles_quantity");
        bubblesSpeedPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_bubbles_speed");
        bubblesSizePreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_bubbles_size");

        bubblesQuantityPreference.setSummary(prefs.getString("prefs_bubbles_quantity", "medium"));
        bubblesSpeedPreference.setSummary(prefs.getString("prefs_bubbles_speed", "normal"));
        bubblesSizePreference.setSummary(prefs.getString("prefs_bubbles_size", "medium"));

        if (bubblesPreference.getSummaryEntries() != null &&
                !bubblesPreference.getSummaryEntries().equals("")) {
            bubblesPreference.setSummary(bubblesPreference.getSummaryEntries());
        } else {
            bubblesPreference.setSummary("None");
        }
        if (prefs.getString("prefs_bubbles", "None").trim().equals("None")) {
            bubblesPreference.setValue("None");
            enablePrefsSettings("prefs_bubbles", false);
        }

    }

    /**
     * The particle rows only get summaries from stored raw values; no group toggle covers them.
     */
    private void initializeParticlePrefs() {
        particleQuantityPreference = (CustomListPreference) getPreferenceScreen()
                .findPreference("prefs_particle_quantity");
        particleSpeedPreference = (CustomListPreference) getPreferenceScreen()
                .findPreference("prefs_particle_speed");
        particleSizePreference = (CustomListPreference) getPreferenceScreen()
                .findPreference("prefs_particle_size");

        particleQuantityPreference.setSummary(prefs.getString("prefs_particle_quantity", "medium"));
        particleSpeedPreference.setSummary(prefs.getString("prefs_particle_speed", "normal"));
        particleSizePreference.setSummary(prefs.getString("prefs_particle_size", "medium"));
    }


    /**
     * Same pattern as balloons for the leaves group, with medium and normal as the summary
     * defaults.
     */
    private void initializeLeavesPrefs() {
        leavesPreference = (CustomMultiChoiceListPreference) getPreferenceScreen()
                .findPreference("prefs_leaves");
        leavesQuantityPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_leaves_quantity");
        leavesSpeedPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_leaves_speed");
        leavesSizePreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_leaves_size");

        leavesQuantityPreference.setSummary(prefs.getString("prefs_leaves_quantity", "medium"));
        leavesSpeedPreference.setSummary(prefs.getString("prefs_leaves_speed", "normal"));
        leavesSizePreference.setSummary(prefs.getString("prefs_leaves_size", "medium"));

        if (leavesPreference.getSummaryEntries() != null &&
                !leavesPreference.getSummaryEntries().equals("")) {
            leavesPreference.setSummary(leavesPreference.getSummaryEntries());
        } else {
            leavesPreference.setSummary("None");
        }
        if (prefs.getString("prefs_leaves", "None").trim().equals("None")) {
            leavesPreference.setValue("None");
            enablePrefsSettings("prefs_leaves", false);
        }

    }

    /**
     * Same pattern as balloons for the butterflies group.
     */
    private void initializeButterfliesPrefs() {
        butterfliesPreference = (CustomMultiChoiceListPreference) getPreferenceScreen()
                .findPreference("prefs_butterflies");
        butterfliesQuantityPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_butterflies_quantity");
        butterfliesSpeedPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_butterflies_speed");
        butterfliesSizePreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_butterflies_size");

        butterfliesQuantityPreference.setSummary(prefs.getString("prefs_butterflies_quantity", "medium"));
        butterfliesSpeedPreference.setSummary(prefs.getString("prefs_butterflies_speed", "normal"));
        butterfliesSizePreference.setSummary(prefs.getString("prefs_butterflies_size", "medium"));

        if (butterfliesPreference.getSummaryEntries() != null &&
                !butterfliesPreference.getSummaryEntries().equals("")) {
            butterfliesPreference.setSummary(butterfliesPreference.getSummaryEntries());
        } else {
            butterfliesPreference.setSummary("None");
        }
        if (prefs.getString("prefs_butterflies", "None").trim().equals("None")) {
            butterfliesPreference.setValue("None");
            enablePrefsSettings("prefs_butterflies", false);
        }

    }

    /**
     * Unlike the other groups, an absent value defaults to "Random" here. That case and a stored
     * "Random" both store ["Random"] as the selection, refresh the summary and enable the rows. A
     * stored "None" disables them, and any other stored value only gets the summary.
     */
    private void initializePetalsPrefs() {
        petalsPreference = (CustomMultiChoiceListPreference) getPreferenceScreen()
                .findPreference("prefs_petals");
        petalsQuantityPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_petals_quantity");
        petalsSpeedPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_petals_speed");
        petalsSizePreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_petals_size");

        petalsQuantityPreference.setSummary(prefs.getString("prefs_petals_quantity", "medium"));
        petalsSpeedPreference.setSummary(prefs.getString("prefs_petals_speed", "normal"));
        petalsSizePreference.setSummary(prefs.getString("prefs_petals_size", "medium"));

        if (petalsPreference.getSummaryEntries() != null &&
                !petalsPreference.getSummaryEntries().equals("")) {
            petalsPreference.setSummary(petalsPreference.getSummaryEntries());
        } else {
            petalsPreference.setSummary("None");
        }
        if (prefs.getString("prefs_petals", "Random").trim().equals("None")) {
            petalsPreference.setValue("None");
            enablePrefsSettings("prefs_petals", false);
        } else if (prefs.getString("prefs_petals", "Random").trim().equals("Random")) {
            petalsPreference.setValue("Random");
            ArrayList<String> newValues = new ArrayList<>();
            newValues.add("Random");
            petalsPreference.storeValues(newValues);
            petalsPreference.setSummary(petalsPreference.getSummaryEntries());
            enablePrefsSettings("prefs_petals", true);
        }
    }

    /**
     * Restores the water switch, which defaults to off, and attaches the water/rain listener.
     */
    private void initializeWaterPrefs() {
        switchPreferenceWaterEffect = (SwitchPreference) getPreferenceScreen().findPreference("prefs_water");
        switchPreferenceWaterEffect.setChecked(prefs.getBoolean("prefs_water", false));
        switchPreferenceWaterEffect.setOnPreferenceChangeListener(prefsCheckBoxListenerWaterRain);
    }

    /**
     * Rain shares the water/rain listener. Its density, speed and size rows only get summaries
     * from stored raw values.
     */
    private void initializeRainPrefs() {
        switchPreferenceRain = (SwitchPreference) getPreferenceScreen().findPreference("prefs_rain");
        rainDensityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_rain_density");
        rainSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_rain_size");
        rainSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_rain_speed");

        rainDensityPreference.setSummary(prefs.getString("prefs_rain_density", "medium"));
        rainSpeedPreference.setSummary(prefs.getString("prefs_rain_speed", "normal"));
        rainSizePreference.setSummary(prefs.getString("prefs_rain_size", "medium"));

        switchPreferenceRain.setChecked(prefs.getBoolean("prefs_rain", false));
        switchPreferenceRain.setOnPreferenceChangeListener(prefsCheckBoxListenerWaterRain);
    }

    /**
     * Follows the balloons pattern for snow, then restores the snow emitter switch, which defaults
     * to off.
     */
    private void initializeSnowPrefs() {
        snowPreference = (CustomMultiChoiceListPreference) getPreferenceScreen()
                .findPreference("prefs_snow");
        snowQuantityPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_snow_quantity");
        snowSpeedPreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_snow_speed");
        snowSizePreference = (CustomListPreference) getPreferenceScreen().
                findPreference("prefs_snow_size");

        snowQuantityPreference.setSummary(prefs.getString("prefs_snow_quantity", "medium"));
        snowSpeedPreference.setSummary(prefs.getString("prefs_snow_speed", "normal"));
        snowSizePreference.setSummary(prefs.getString("prefs_snow_size", "medium"));

        if (snowPreference.getSummaryEntries() != null &&
                !snowPreference.getSummaryEntries().equals("")) {
            snowPreference.setSummary(snowPreference.getSummaryEntries());
        } else {
            snowPreference.setSummary("None");
        }
        if (prefs.getString("prefs_snow", "None").trim().equals("None")) {
            snowPreference.setValue("None");
            enablePrefsSettings("prefs_snow", false);
        } else if (prefs.getString("prefs_snow", "None").trim().equals("None")) {
            snowPreference.setValue("None");
            ArrayList<String> newValues = new ArrayList<>();
            newValues.add("None");
            snowPreference.storeValues(newValues);
            snowPreference.setSummary(snowPreference.getSummaryEntries());
            enablePrefsSettings("prefs_snow", true);
        }

        snowEmitPreference = (SwitchPreference) getPreferenceScreen().findPreference("prefs_snow_emitter");
        snowEmitPreference.setChecked(prefs.getBoolean("prefs_snow_emitter", false));
    }

    /**
     * The labels and values are paired by index and matched ignoring case. With no match, the
     * summary becomes empty.
     */
    private void setLabelForCustomListPreference(Preference p, Object value) {

        // Trace: entryValues {"slow","normal"}, labels {"Slow","Normal"} and value "NORMAL" give
        // the summary "Normal". The loop runs over labels, so entryValues needs at least as many
        // items.
        ListPreference lp = (ListPreference) p;
        CharSequence[] entryValues = lp.getEntryValues();
        CharSequence[] labels = lp.getEntries();
        String name = "";
        for (int i = 0; i < labels.length; i++) {
            CharSequence label = labels[i];
            CharSequence entryValue = entryValues[i];
            Log.i("opengllw", "Setting: " + label + " value: " + entryValue);
            if (entryValue.toString().equalsIgnoreCase(value.toString())) {
                name = label.toString();
                break;
            }
        }
        p.setSummary(name);

    }

    /**
     * Starts an invite titled "Unlock <name>. Invite friends" under REQUEST_INVITE. Without Google
     * Play services it does nothing, so the pick stays rolled back and unlockObject is never used.
     */
    private void inviteFriend(String name) {

        if (Tools.checkGooglePlayServicesAvailability(this)) {
            Intent intent = new AppInviteInvitation.IntentBuilder("Unlock " + name + ". Invite friends")
                    .setMessage("I found this great app!")
                    .setGoogleAnalyticsTrackingId("AppInviteClick")
                    .build();
            startActivityForResult(intent, REQUEST_INVITE);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, while the change listener is still removed by
        // onPause. setValueIndex here therefore does not reach onSharedPreferenceChanged, so the
        // summary and group rows are refreshed explicitly once the editor is applied.
        if (requestCode == REQUEST_INVITE) {
            // A successful invite unlocks the same way as a rewarded ad. The flag and LAST_UNLOCK
            // are stored and the labels rebuilt before the wanted value is selected, so it reads
            // as unlocked.
            if (resultCode == RESULT_OK) {
                Log.d("Result ", "Success " + unlockObject.getNewValue());

                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(unlockObject.getUnlock(), true);
                edit.putString(LAST_UNLOCK, unlockObject.getUnlock());
                edit.apply();

                update = true;
                initializeBackgroundPrefs();

                unlockObject.getCustomListPreference().setValueIndex(unlockObject.getCustomListPreference().findIndexOfValue(unlockObject.getNewValue()));
                Log.d("opengllw", "New value of unlockObject " + unlockObject.getCustomListPreference().getEntry().toString());

                unlockObject.getEditor().apply();
                updateCustomListPreference(unlockObject.getKey());
            } else {
                // Any other result code, including a cancel, only shows the error toast, and the
                // earlier background stays selected.
                showToast();
            }
        }
    }

    private void showToast() {
        Toast.makeText(this, "Error! Network or adrewards is unavaiable", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the summary to the label of the current value. It then turns the key's effect group on,
     * unless the trimmed value is "None". Only keys mapped in enablePrefsSettings change any rows.
     */
    private void updateCustomListPreference(String key) {

        CustomListPreference customListPreference = (CustomListPreference) findPreference(key);
        String value = (customListPreference.getValue()).toString();
        String name = customListPreference.getEntry().toString();
        value = value.trim();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customListPreference.setSummary(customListPreference.getEntry());
            }
        });

        Log.d("opengllw", "New value of " + key + ": " + value + " name: " + name);
        updatePrefsAvailability(key, value);

    }

    /**
     * The multi-choice version: the summary lists the selected entries, and the group is disabled
     * only when the trimmed value is exactly "None".
     */
    private void updateCustomMultiChoiceListPreference(String key) {
        CustomMultiChoiceListPreference customMultiChoiceListPreference = (CustomMultiChoiceListPreference) findPreference(key);
        customMultiChoiceListPreference.setSummary(customMultiChoiceListPreference.getSummaryEntries());
        String value = (customMultiChoiceListPreference.getValue()).toString();
        value = value.trim();

        Log.d("opengllw", "New value of " + key + ": " + value);
        updatePrefsAvailability(key, value);

    }

    /**
     * For example, "None" disables the group, while "Random" or any other text enables it. Callers
     * trim the value first, so " None " still counts as None.
     */
    private void updatePrefsAvailability(String key, String value) {
        boolean isValue = true;
        if (value.equals("None")) isValue = false;
        enablePrefsSettings(key, isValue);
    }

    /**
     * Asks before playing a rewarded ad. OK passes the pending unlock on to
     * loadAdrewardWithAction. Cancel closes the dialog and leaves the rolled-back choice and the
     * unapplied editor.
     */
    private void showAdRewardsDialog(String name, String key, SharedPreferences.Editor editor, CustomListPreference customListPreference, String newValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperPreferenceActivity.this);
        builder.setTitle("Unlock background");
        builder.setMessage("Watch Ad to unlock item.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                adRewardsDialog.dismiss();
                loadAdrewardWithAction(name, key, editor, customListPreference, newValue);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                adRewardsDialog.dismiss();
            }
        });

        adRewardsDialog = builder.create();
        adRewardsDialog.show();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Reacts to every write to the file, including writes made by this class. A background
        // change starts with update set to false, so a locked pick neither refreshes its summary
        // nor applies the editor; an unlocked pick sets it back to true in the default case.
        if (key.equals("prefs_background")) {
            update = false;
        } else {
            update = true;
        }
        SharedPreferences.Editor edit = prefs.edit();
        Preference pref = findPreference(key);
        // The editor always marks didSettingsChanged, but it is applied only when update ends up
        // true here, or later by one of the unlock paths.
        edit.putBoolean("didSettingsChanged", true);

        Log.d("Change: ", "sharedPreferences: " + sharedPreferences + " key: " + key);
        // Only list rows can be locked. findPreference returns null for keys without a row, such
        // as the unlock flags, so those go straight to the final apply.
        if (pref instanceof CustomListPreference) {
            final CustomListPreference customListPreference = (CustomListPreference) findPreference(key);
            Log.d("Value index: ", customListPreference.findIndexOfValue(currentValue) + "");
            // The label decides the case. initializeBackgroundPrefs gives locked entries the
            // "Unlock Background N" text, so a matching label means a locked background was
            // picked.
            final String name = customListPreference.getEntry().toString();
            final String newValue = customListPreference.getValue();
            Log.d("opengllw", "name: " + name);

            switch (name) {
                case "Unlock Background 1":
                    if (checkAvailableAdRewarded()) {
                        // Rolls back to the value captured when the row was tapped, before
                        // offering the unlock; newValue keeps the wanted value for the unlock
                        // path. This store can notify this listener again for the same key, and
                        // such a nested call sets the update field before the check below reads
                        // it.
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 1", key, edit, customListPreference, newValue);
                    } else {
                        // With no rewarded ad available, the selection is still rolled back, the
                        // pending unlock is kept for onActivityResult, and an invite is started.
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 1", key, edit, customListPreference, newValue);
                        inviteFriend("Background 1");
                    }
                    break;

                case "Unlock Background 5":

                    if (checkAvailableAdRewarded()) {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 5", key, edit, customListPreference, newValue);
                    } else {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 5", key, edit, customListPreference, newValue);
                        inviteFriend("Background 5");
                    }
                    break;

                case "Unlock Background 7":

                    if (checkAvailableAdRewarded()) {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 7", key, edit, customListPreference, newValue);
                    } else {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 7", key, edit, customListPreference, newValue);
                        inviteFriend("Background 7");
                    }
                    break;

                case "Unlock Background 10":

                    if (checkAvailableAdRewarded()) {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 10", key, edit, customListPreference, newValue);
                    } else {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 10", key, edit, customListPreference, newValue);
                        inviteFriend("Background 10");
                    }
                    break;

                case "Unlock Background 14":

                    if (checkAvailableAdRewarded()) {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 14", key, edit, customListPreference, newValue);
                    } else {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 14", key, edit, customListPreference, newValue);
                        inviteFriend("Background 14");
                    }
                    break;

                case "Unlock Background 16":
                    if (checkAvailableAdRewarded()) {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 16", key, edit, customListPreference, newValue);
                    } else {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 16", key, edit, customListPreference, newValue);
                        inviteFriend("Background 16");
                    }
                    break;

                case "Unlock Background 18":
                    if (checkAvailableAdRewarded()) {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 18", key, edit, customListPreference, newValue);
                    } else {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 18", key, edit, customListPreference, newValue);
                        inviteFriend("Background 18");
                    }
                    break;

                case "Unlock Background 19":
                    if (checkAvailableAdRewarded()) {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 19", key, edit, customListPreference, newValue);
                    } else {
                        customListPreference.setValueIndex(customListPreference.findIndexOfValue(currentValue));
                        unlockObject = new UnlockObject("Unlock Background 19", key, edit, customListPreference, newValue);
                        inviteFriend("Background 19");
                    }

                    break;
                // Unlocked backgrounds and every other list row count as a normal change, so the
                // summary is refreshed and the editor applied.
                default:
                    update = true;
            }
            if (update == true) {
                updateCustomListPreference(key);
            }

        }
        // Multi-choice rows, which are the effect groups, refresh their summary and toggle their
        // quantity, size and speed rows on every change.
        if (pref instanceof CustomMultiChoiceListPreference) {
            updateCustomMultiChoiceListPreference(key);
        }
        if (update == true) {
            edit.apply();
        }

    }
}
