/*
 * Shows a full-screen overlay window above the lock screen that holds a libGDX wallpaper view, a
 * battery panel and a hidden PIN-reset dialog. onCreate sets the window flags, then
 * checkDrawOverlayPermission either builds the overlay at once in launchZipperView or waits for
 * the permission result in onActivityResult. The time-to-full-charge text comes from three stored
 * charge measurements when they are fast enough, and from fixed minutes-per-percent rates
 * otherwise. A static Timer in Tools refreshes the panel every 30 seconds. windowManager,
 * windowManagerLayout, dialog and dialogIsShowing are shared by the UI callbacks, so views are
 * added and removed only through runOnUiThread or a Handler.
 */
package com.jalbeza.app.flowers_lock_screen.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.utils.Json;
import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.flowers_lock_screen.DataTimer;
import com.jalbeza.app.flowers_lock_screen.R;
import com.jalbeza.app.flowers_lock_screen.helpers.LockscreenUtil;
import com.jalbeza.app.flowers_lock_screen.helpers.Preferences;
import com.jalbeza.app.flowers_lock_screen.helpers.Tools;
import com.jalbeza.app.flowers_lock_screen.mail.MailService;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.GameEventListener;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.jalbeza.app.flowers_lock_screen.Const.CONNECTION_TIMEOUT;
import static com.jalbeza.app.flowers_lock_screen.Const.READ_TIMEOUT;
import static com.jalbeza.app.flowers_lock_screen.Const.TAG;

public class AndroidLauncher extends AndroidApplication implements GameEventListener, Const {

    /**
     * Intent extra key; when present, its boolean sets isPreview and turns off immersive mode for
     * preview launches.
     */
    public static final String IS_PREVIEW = "is_preview";
    /**
     * Request code passed to the overlay-permission settings screen and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_OVERLAY = 5463;
    LinearLayout renderContainer;
    RelativeLayout layoutBatteryInfoBox;
    TextView textTimeToFullCharge;
    TextView textBatteryChargePercent;
    /**
     * Cached EXTRA_SCALE and EXTRA_LEVEL from the last battery read; getBatteryLevel overwrites
     * both on every call.
     */
    private int scale;
    private int level;
    private AdsManager adsManager;
    private boolean isPreview;
    private WindowManager windowManager;
    private RelativeLayout windowManagerLayout;
    private WindowManager.LayoutParams windowManagerParams;
    /**
     * Last generated temporary PIN, replaced each time the dialog's send button is pressed.
     */
    private String pinStringTemp = "pin";
    /**
     * Size of the measurement list for the current charger; it is kept between calls, so it keeps
     * its last value when no charger is detected.
     */
    private int listSize = 0;
    private boolean accountMatch = false;
    private String newTypedPin = "new";
    private RelativeLayout passwordResetLayout;
    /**
     * Guards pinReset so the dialog view is added to the overlay at most once until a button
     * removes it.
     */
    private boolean dialogIsShowing = false;
    /**
     * Match-parent params shared by the wallpaper view and the PIN dialog when they are added to
     * windowManagerLayout.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private RelativeLayout dialog;

    private boolean isScreenLockChecked(Context context) {
        return Preferences.getBoolean(context, "lock_screen", false);
    }

    /**
     * Checking for draw over permission and then launching the zipper view
     */
    private void checkDrawOverlayPermission() {
        /* check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {
                /* if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
            /* request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            } else {

                launchZipperView();
            }
        } else {

            launchZipperView();
        }
    }

    private void createTextViewOnBatteryScreen() {

        // Must run after launchZipperView has found the two text views; it dereferences them
        // directly.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/theboldfont.ttf");
        textTimeToFullCharge.setTypeface(tf);

        Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
        textBatteryChargePercent.setTypeface(tf2);

    }

    /**
     * calculating the average value from measurements
     *
     * @param list of DataTimer arrays
     * @return the calculated average value
     */
    private int getAverageOfMeasurements(ArrayList<DataTimer> list) {

        // Each entry adds its time spent divided by its charge, which is a time per percent. Three
        // entries of 180000/3, 240000/4 and 300000/5 each give 60000, so the sum is 180000 and the
        // result is 60000 ms per percent. The fixed divisor of 3 matches setTextOnBatteryScreen,
        // which uses this path only when the list holds exactly 3 entries.
        float sum = 0;

        for (int i = 0; i < list.size(); i++) {

            sum = sum + list.get(i).getTimeSpent() / list.get(i).getBatteryCharge();
        }
        return (int) (sum / 3);
    }

    /**
     * getting the list with DataTimer arrays depending on the type of charging connected
     *
     * @return array list with DataTimer
     */
    private ArrayList<DataTimer> getListWithDataTimer(boolean isUsbPlugged, boolean isAcPlugged) {

        Json json = new Json();
        String stringValueOfList = null;

        // USB takes precedence when both flags are set. When neither is set, or nothing has been
        // stored under the key, the method returns null.
        if (isUsbPlugged) {

            stringValueOfList = Preferences.getString(this, "battery_time_measurements_usb", null);
        } else if (isAcPlugged) {

            stringValueOfList = Preferences.getString(this, "battery_time_measurements_ac", null);
        }

        if (stringValueOfList != null) {

            // The stored string is libGDX Json and is parsed back into a list of DataTimer
            // elements.
            return json.fromJson(ArrayList.class, DataTimer.class, stringValueOfList);
        } else {

            return null;
        }
    }

    /**
     * checking the time of charge
     *
     * @return true if current time less then time calculated from measurements
     */
    private boolean isTimeChargingLessThanStatic(boolean isUsb, boolean isAc) {

        long averageTimeMinutes = 0;

        // Whole minutes are kept, so an average of 200000 ms gives 3, which passes the USB limit
        // of 4 but not the AC limit of 2.
        averageTimeMinutes = getAverageOfMeasurements(getListWithDataTimer(isUsb, isAc)) / 60000;

        // The averaged value is compared against a per-charger ceiling, and the measured estimate
        // is used only below it. Returns false when no charger is detected.
        if (isUsb) {

            return averageTimeMinutes < 4;
        } else if (isAc) {

            return averageTimeMinutes < 2;
        }

        return false;
    }

    /**
     * initializing and launching OpenGLWallpaper view
     */
    private void launchZipperView() {

        // Create our configuration class for libGdx -- many settings needed purely for live wallpapers are here
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        // Wallpaper preview support
        Bundle data = getIntent().getExtras();
        // Immersive mode is configured only when the extra is present; without it, isPreview stays
        // false and the config default is used.
        if (data != null && data.containsKey(IS_PREVIEW)) {
            isPreview = data.getBoolean(IS_PREVIEW);
            config.useImmersiveMode = !isPreview;
        }

        // Wallpaper configuration
        SharedPreferences prefs = getSharedPreferences("wallpaper-prefs", MODE_MULTI_PROCESS);
        // Requests an 8-bit alpha channel so the GL surface set to TRANSLUCENT below can be drawn
        // with transparency over what lies beneath the overlay.
        if (prefs.getBoolean("prefs_is_zippers", true)) {
            config.a = 8; // ALPHA
            config.b = 8; // BLUE
            config.g = 8; // GREEN
            config.r = 8; // RED
        }

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Apps targeting API 26 and later must use TYPE_APPLICATION_OVERLAY for overlay windows;
        // older releases use TYPE_SYSTEM_ERROR so the window sits above the keyguard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowManagerParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {

            windowManagerParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (LockscreenUtil.getInstance(this).isStandardKeyguardState() && LockscreenUtil.getInstance(this).isSoftKeyAvail(this)) {

                // Plain assignment replaces, rather than adds to, the flags given to the
                // LayoutParams constructor.
                windowManagerParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {

                windowManagerParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            }
        } else {

            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }

        // Create a new instance of the wallpaper
        OpenGLWallpaper wallpaper = new OpenGLWallpaper(this, isPreview);

        // initializeForView returns the libGDX rendering view for the wallpaper, which is then
        // hosted inside the overlay instead of the activity's own content view.
        View gameViewWallpaper = initializeForView(wallpaper, config);

        if (prefs.getBoolean("prefs_is_zippers", true) && gameViewWallpaper instanceof SurfaceView) {
            SurfaceView glView = (SurfaceView) gameViewWallpaper;
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // charging.xml supplies the battery panel. The three views looked up below are used later
        // by the timer, the show and hide methods and the typeface setup.
        RelativeLayout layoutButtons = (RelativeLayout) layoutInflater.inflate(R.layout.charging, null);
        layoutBatteryInfoBox = layoutButtons.findViewById(R.id.layoutBatteryInfoBox);
        textTimeToFullCharge = layoutButtons.findViewById(R.id.textTimeToFullCharge);
        textBatteryChargePercent = layoutButtons.findViewById(R.id.textBatteryChargePercent);

        windowManagerLayout = new RelativeLayout(this);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The wallpaper is added first and the panel second, so the panel is drawn on top.
        windowManagerLayout.addView(gameViewWallpaper, relativeParams);
        windowManagerLayout.addView(layoutButtons);

        // Once this call succeeds, windowManagerLayout has a parent. Every removal path checks
        // getParent() to avoid removing a window that is no longer attached.
        windowManager.addView(windowManagerLayout, windowManagerParams);

        if (windowManagerLayout != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowManagerLayout.getWindowToken(), 0);
        }

        // The dialog is inflated here but only attached when pinReset is called. Both buttons
        // detach it and clear dialogIsShowing.
        dialog = (RelativeLayout) layoutInflater.inflate(R.layout.confirm_dialog, null);
        Button buttonCancel = dialog.findViewById(R.id.cancelButton);
        Button buttonSend = dialog.findViewById(R.id.sendButton);

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The check goes through getParent() of the overlay rather than of the
                        // dialog, so removal is attempted only while the overlay window is still
                        // attached.
                        if (windowManager != null && windowManagerLayout != null) {

                            if (windowManagerLayout.getParent() != null) {

                                windowManagerLayout.removeView(dialog);
                                dialogIsShowing = false;
                            }
                        }
                    }
                });
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Order matters: the new PIN is stored under pin_temp before the mail is queued,
                // so the stored value and the mailed value match.
                pinStringTemp = randomPinGenerator(4);
                Preferences.putString(AndroidLauncher.this, "pin_temp", pinStringTemp);
                // An empty string comes back if no reset address has been saved, and the mail is
                // still queued with that recipient.
                String email = Preferences.getString(AndroidLauncher.this, "reset_email", "");

                sendMail(null, email, "[Lock Screen Pro] Temporary pin",
                        "<html>" + "<body>" + "Your temporary pin:" + "<br>" + "<br>" + "<b>" + pinStringTemp + "</b>" + "<br>" + "<br>" + "This pin is one-off. After unlocking the phone please set a new pin" + "</body>" + "</html>");

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (windowManager != null && windowManagerLayout != null) {

                            if (windowManagerLayout.getParent() != null) {

                                windowManagerLayout.removeView(dialog);
                                dialogIsShowing = false;
                            }
                        }
                    }
                });
            }
        });

        createTextViewOnBatteryScreen();
    }

    /**
     * Formats whole hours and leftover minutes. For 5400000 ms, hours = 1 and minutes = 90 % 60 =
     * 30, giving "1 H 30 MIN". For 1800000 ms, hours = 0, giving "30 MIN".
     */
    private String millisecondsToMinutes(float milliseconds) {

        String timeLeft = "";

        float millisecondsOnMinute = 60000;
        float millisecondsOnHour = 3600000;

        int minutes = (int) (milliseconds / millisecondsOnMinute) % 60;
        int hours = (int) (milliseconds / millisecondsOnHour);

        if (hours > 0) {

            timeLeft = String.format("%d H %d MIN", hours, minutes);
        } else {

            timeLeft = String.format("%d MIN", minutes);
        }

        return timeLeft;
    }

    // ============================================================================
    // brief life cycle operations
    // ============================================================================

    /**
     * method will update the data every 30 seconds
     */
    @Override
    public void batteryScreenManager() {

        // A cancelled java.util.Timer cannot be rescheduled, so any existing one is cancelled and
        // replaced. This keeps a single periodic task alive across calls.
        if (Tools.timerUpdateSetText != null) {

            Tools.timerUpdateSetText.cancel();
        }
        Tools.timerUpdateSetText = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                setTextOnBatteryScreen();
            }
        };
        // Zero delay fills the panel immediately, then every 30 s. The task runs on the timer
        // thread, and setTextOnBatteryScreen hops to the UI thread itself.
        Tools.timerUpdateSetText.scheduleAtFixedRate(task, 0, 30000);
    }

    public void clearView() {

        // Removes the overlay after 1 s without finishing the activity, unlike removeView. The
        // Handler binds to the calling thread's looper, so this must be called from a thread that
        // has one; loadInterstitialWithAction calls it on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (windowManager != null && windowManagerLayout != null) {

                    if (windowManagerLayout.getParent() != null) {

                        windowManager.removeViewImmediate(windowManagerLayout);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void closeBackgroundActivity() {

        // Sends a broadcast with the action finish_activity for whatever receiver is registered
        // for it.
        sendBroadcast(new Intent("finish_activity"));
    }

    @Override
    public void disableBanner() {

    }

    @Override
    public void enableBanner() {

    }

    @Override
    public float getBatteryLevel() {

        // Collect battery life information:
        Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Missing extras fall back to 50 percent. Otherwise level 45 with scale 100 gives 45.0.
        if (level == -1 || scale == -1) {

            return 50.0f;
        } else {

            return ((float) level / (float) scale) * 100.0f;
        }
    }

    /**
     * Checking sizeList in Preferences
     * @return size of the stored list for the connected charger
     */
    public int getSizeOfListDataTimer(Intent intent) {

        int pl = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // Wireless is folded into the AC flag, so wireless charging reads the AC list. When nothing
        // is plugged in, neither branch runs and listSize keeps its previous value.
        boolean isUsbPlugged = pl == BatteryManager.BATTERY_PLUGGED_USB;
        boolean isAcPlugged = pl == BatteryManager.BATTERY_PLUGGED_AC || pl == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        if (isUsbPlugged) {

            if (getListWithDataTimer(isUsbPlugged, isAcPlugged) != null) {

                listSize = getListWithDataTimer(isUsbPlugged, isAcPlugged).size();
            } else {

                listSize = 0;
            }

        } else if (isAcPlugged) {

            if (getListWithDataTimer(isUsbPlugged, isAcPlugged) != null) {

                listSize = getListWithDataTimer(isUsbPlugged, isAcPlugged).size();
            } else {

                listSize = 0;
            }
        }
        return listSize;
    }

    /**
     * Multiplies the remaining percentage by the measured milliseconds per percent. At 80 percent
     * with an average of 60000, (100 - 80) * 60000 = 1200000 ms, shown as "20 MIN".
     */
    public String getTimeToFullCharge(boolean isUsb, boolean isAc) {

        float currentTimeMillis = (100 - getBatteryLevel()) * getAverageOfMeasurements(getListWithDataTimer(isUsb, isAc));

        return millisecondsToMinutes((int) currentTimeMillis);
    }

    @Override
    public void hideBatteryBox() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (layoutBatteryInfoBox != null) {


                    layoutBatteryInfoBox.setVisibility(View.GONE);

                }
            }
        });


        // Stopping the timer halts refreshes while the panel is hidden. showBatteryBox does not
        // restart it; batteryScreenManager does.
        if (Tools.timerUpdateSetText != null) {

            Tools.timerUpdateSetText.cancel();
        }
    }

    @Override
    public boolean isCharging() {

        return Tools.isCharging(this);
    }

    @Override
    public void loadInterstitial() {

    }

    @Override
    public void loadInterstitialWithAction(final OpenGLWallpaper wallpaper, final boolean interstitialShowedFlag) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The overlay is removed 1 s later. Meanwhile a black full-screen layer covers it
                // while the interstitial is requested.
                clearView();

                RelativeLayout layoutLight = new RelativeLayout(AndroidLauncher.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutLight.setLayoutParams(params);
                layoutLight.setBackgroundColor(Color.BLACK);
                windowManagerLayout.addView(layoutLight, windowManagerParams);

                adsManager.showInterstitial(AndroidLauncher.this, new ActionAdListener() {

                    @Override
                    public void startAction() {

                        // The activity finishes only when the ad listener's startAction fires.
                        AndroidLauncher.this.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* check if received result code
            is equal our requested code for draw permission  */
            if (requestCode == REQUEST_CODE_OVERLAY) {
               /* if so check once again if we have permission */
                if (Settings.canDrawOverlays(this)) {

                    // the view is only built once the permission is granted
                    if (windowManagerLayout == null) {

                        launchZipperView();
                    } else {

                        // Permission was granted again after the overlay had already been built,
                        // so the existing layout is re-added instead of creating a second
                        // wallpaper view.
                        windowManager.addView(windowManagerLayout, windowManagerParams);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        adsManager = new AdsManager(this);

        // On API 26 and later the keyguard is dismissed through KeyguardManager. Older versions
        // use FLAG_DISMISS_KEYGUARD instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);

        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // lock screen orientation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // set translucent bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Matches the overlay window type used for the WindowManager layout on the same API
            // levels.
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        // Permission checking is the last step, so the window flags above are already in place
        // before the overlay may be built.
        checkDrawOverlayPermission();
    }

    @Override
    protected void onDestroy() {

        // Clears a static flag in Assets so a later launch is not treated as already running.
        Assets.screenLockWasLaunched = false;

        // removeView detaches the overlay after a 300 ms delay and finishes only if the overlay is
        // still attached, so it does nothing once the overlay has already been removed.
        removeView();

        adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Ads are paused and resumed only for preview launches.
        if (isPreview) {
            adsManager.onPause(this);
        }

        hideStickezz();

        // Stops background refreshes so setTextOnBatteryScreen does not keep running while the
        // activity is paused.
        if (Tools.timerUpdateSetText != null) {

            Tools.timerUpdateSetText.cancel();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (isPreview) {
            adsManager.onResume(this);
        }
    }

    @Override
    public void pinReset() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Adding a view that already has a parent throws IllegalStateException, so the
                // flag prevents a second addView before a dialog button removes it.
                if (dialogIsShowing == false) {

                    windowManagerLayout.addView(dialog, relativeParams);

                    dialogIsShowing = true;
                }
            }
        });
    }

    /**
     * Builds a limit of length nines and draws below it, then left-pads with zeros. For length 4
     * the limit is 9999, nextInt returns 0 to 9998, and 42 becomes "0042". A length of 0 gives an
     * empty limit and 10 or more exceeds int range; both make parseInt throw
     * NumberFormatException.
     */
    public String randomPinGenerator(int length) {

        String maxPin = "";

        for (int i = 1; i <= length; i++) {

            maxPin += "9";
        }

        int randomNum = new SecureRandom().nextInt(Integer.parseInt(maxPin));

        return String.format("%0" + length + "d", randomNum);
    }

    @Override
    public void removeView() {

        // The Handler is created inside runOnUiThread so it binds to the main looper even when
        // this is called from another thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (windowManager != null && windowManagerLayout != null) {

                            if (windowManagerLayout.getParent() != null) {

                                // removeViewImmediate detaches synchronously, and the activity
                                // then finishes. If the overlay was already gone, the activity is
                                // not finished here.
                                windowManager.removeViewImmediate(windowManagerLayout);
                                finish();
                            }
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * Builds a fresh OkHttp and Retrofit client on every call and sends the message
     * asynchronously. Success and failure are only logged and are not reported back to the caller.
     */
    public void sendMail(String from, String to, String subject, String content) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        httpClient.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);

        final String credentials;
        String username;
        String password;
        try {

            username = new String(Base64.decode("Y29zbWlj", Base64.DEFAULT), "UTF-8");
            password = new String(Base64.decode("ZnVjvPmpGIHaUyPkmyU8YNNEEn==", Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {

            // If UTF-8 decoding fails, both parts become null and the concatenation below yields
            // the literal string "null:null".
            username = null;
            password = null;

            e.printStackTrace();
        }
        credentials = username + ":" + password;

        // The interceptor copies each outgoing request and adds a Basic Authorization header built
        // from the credentials string, keeping the original method and body.
        httpClient.addInterceptor(new Interceptor() {

            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

                Request original = chain.request();

                String basic = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Authorization", basic);
                requestBuilder.header("Postman-Token", "f0fcb204-41be-440f-5c8e-efe9af97ab8e");
                requestBuilder.method(original.method(), original.body());
                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        });

        httpClient.addInterceptor(new HttpLoggingInterceptor());
        OkHttpClient client = httpClient.build();

        // The base URL is read from preferences under mail_api_url, with a built-in default when
        // it is absent. Retrofit requires this value to end with a slash.
        Retrofit.Builder builder = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(Preferences.getString(this, "mail_api_url", "https://api.mailer.example/")).client(client);

        Retrofit retrofit = builder.build();
        MailService mailService = retrofit.create(MailService.class);

        JSONObject jsonObjectAttachment = new JSONObject();

        // The sender map stays empty when from is null, as in the dialog's send button. The same
        // object is then used for both the inline and files fields.
        if (from != null) {

            try {

                jsonObjectAttachment.put(from, from);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        Map<Object, Object> m = new HashMap<>();
        m.put("to", to);
        m.put("subject", subject);
        m.put("message", content);
        m.put("html", true);
        m.put("inline", jsonObjectAttachment);
        m.put("files", jsonObjectAttachment);

        // The map becomes the JSON request body, with html set to true so content is treated as
        // HTML.
        JSONObject json = new JSONObject(m);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        Call<ResponseBody> mailCall = mailService.sendMail(body);

        // enqueue runs the call on OkHttp's dispatcher threads. Retrofit delivers the callbacks on
        // the main thread on Android, and here they only log.
        mailCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.d(TAG, "onFailure", t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.d(TAG, "onResponse");
            }
        });
    }

    public void setTextOnBatteryScreen() {

        // Reads the sticky battery intent on the timer thread. Wireless charging is grouped with
        // AC, as in getSizeOfListDataTimer.
        Intent intent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        final boolean isUsbPlugged = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        final boolean isAcPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                int currentBatLevel = (int) getBatteryLevel();

                // Branch priority: a full battery wins, then the measured estimate when exactly
                // three samples exist and their average is under the charger's limit, then the
                // fixed USB or AC rate. When unplugged, no branch runs and the time text keeps its
                // previous value.
                if (currentBatLevel == 100) {

                    textTimeToFullCharge.setText("FULL BATTERY" + "\n\n");
                } else if (getSizeOfListDataTimer(intent) == 3 && isTimeChargingLessThanStatic(isUsbPlugged, isAcPlugged)) {

                    textTimeToFullCharge.setText("FULL CHARGE LEFT" + "\n\n"
                            + getTimeToFullCharge(isUsbPlugged, isAcPlugged));
                } else if (isUsbPlugged) {

                    // Fixed USB rate of 2 minutes per percent. At 40 percent, 60 * 2 = 120, which
                    // is over 60, so it shows "2 H 0 MIN". Exactly 60 stays "60 MIN" because the
                    // test is strictly greater.
                    int fastWayMinutesPerPercent = 2;
                    int timeForFastCharge = (100 - currentBatLevel) * fastWayMinutesPerPercent;
                    String timeLeftFast = "";

                    if (timeForFastCharge > 60) {

                        int minutes = timeForFastCharge % 60;
                        int hours = timeForFastCharge / 60;
                        timeLeftFast = String.format("%d H %d MIN", hours, minutes);
                    } else {

                        timeLeftFast = String.format("%d MIN", timeForFastCharge);
                    }

                    textTimeToFullCharge.setText("FULL CHARGE LEFT" + "\n\n"
                            + timeLeftFast);
                } else if (isAcPlugged) {

                    // Fixed AC or wireless rate of 1 minute per percent. At 55 percent, 45 * 1 =
                    // 45, shown as "45 MIN".
                    int slowWayMinutesPerPercent = 1;
                    int timeForSlowCharge = (100 - currentBatLevel) * slowWayMinutesPerPercent;
                    String timeLeftSlow = "";

                    if (timeForSlowCharge > 60) {

                        int minutes = timeForSlowCharge % 60;
                        int hours = timeForSlowCharge / 60;
                        timeLeftSlow = String.format("%d H %d MIN", hours, minutes);
                    } else {

                        timeLeftSlow = String.format("%d MIN", timeForSlowCharge);
                    }

                    textTimeToFullCharge.setText("FULL CHARGE LEFT" + "\n\n"
                            + timeLeftSlow);
                }

                // The percentage is updated on every run, whichever branch ran above, including
                // when nothing is plugged in.
                textBatteryChargePercent.setText(currentBatLevel + " %");
            }
        });
    }

    @Override
    public void showBatteryBox() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Null until launchZipperView has inflated the panel, so a call made before that
                // has no effect.
                if (layoutBatteryInfoBox != null) {

                    layoutBatteryInfoBox.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // ============================================================================
    // banner / splash
    // ============================================================================

    @Override
    public void showStickezz() {

    }

    /**
     * onPause calls this, but the body is empty, so the call has no effect here.
     */
    @Override
    public void hideStickezz() {

    }
}
