/*
 * Runs the full-screen scooter dashboard: a speed readout, weather and wind panels, a compass, and
 * badges for SMS, incoming calls and low battery. Setup runs in two @AfterViews methods. They
 * request missing permissions, hook up weather listeners, size the logo, apply colours from
 * preferences and fetch a first location for weather. onResume registers GPS updates for the
 * speed, wind and compass views and a broadcast receiver for phone events, and onPause removes
 * both, so these registrations only live while the activity is in the foreground. A single Handler
 * runnable hides the bottom controls and system bars, and each new delay replaces the pending one.
 * Preference changes are pushed back in through onSharedPreferenceChanged to recolour, redraw
 * units or reload the logo.
 */
package com.alteno.scooterdash;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alteno.scooterdash.util.DimensionCalculator;
import com.alteno.scooterdash.view.AbsolutePanelTextView;
import com.alteno.scooterdash.view.CompassIndicatorView;
import com.alteno.scooterdash.view.ContentViewLayout;
import com.alteno.scooterdash.view.IndicatorView;
import com.alteno.scooterdash.view.PermissionDialogFragment;
import com.alteno.scooterdash.view.SpeedView;
import com.alteno.scooterdash.view.WeatherView;
import com.alteno.scooterdash.view.WindDirectionView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.activity_dashboard)
public class DashboardActivity extends WeatherActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @ViewById
    ContentViewLayout contentView;
    /**
     * The four panel labels, all recoloured together by changeUIColors.
     */
    @ViewsById({R.id.windPanelLabel, R.id.tempPanelLabel, R.id.headingPanelLabel, R.id.speedPanelLabel})
    List<AbsolutePanelTextView> panelViews;
    @ViewById
    SpeedView speedView;
    @ViewById
    CompassIndicatorView compassIndicator;
    @ViewById
    IndicatorView batteryIndicator, ringIndicator, smsIndicator;

    @ViewById
    WeatherView weatherView;

    @ViewById
    WindDirectionView windDirectionView;
    @ViewById
    View controlsView;
    @ViewById
    ImageView logo;
    @ViewById
    FrameLayout dashBg;

    /**
     * Number of milliseconds to wait after user interaction before
     * hiding the system UI and the controls.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 2500;

    /**
     * Short delay in milliseconds for hiding the system UI almost immediately.
     */
    private static final int AUTO_HIDE_NOW = 100;

    private static final String TAG = DashboardActivity.class.getCanonicalName();

    /**
     * Measured lazily in showControls; zero means not read yet, so a zero height is read again on
     * the next call.
     */
    int mControlsHeight;
    int mShortAnimTime;
    /**
     * delayedHide cancels this runnable before posting it again, so only the most recent delay
     * takes effect.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            showControls(false);
        }
    };

    /**
     * Stays null until init assigns it; onResume and onPause skip GPS registration while it is
     * null.
     */
    List<LocationListener> gpsListeners;

    @SystemService
    LocationManager locationManager;
    /**
     * Null means no receiver is registered; onPause resets it so the next onResume can register a
     * fresh one.
     */
    PhoneEventReceiver phoneEventReceiver;

    /**
     * The filter built in initPhoneStateIndicators allows only battery, SMS and phone-state
     * actions, so the default branch handles phone-state changes and counts only the ringing
     * state.
     */
    public class PhoneEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_BATTERY_LOW:
                    batteryIndicator.setBadge("LO");
                    batteryIndicator.turnOn(true);
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    batteryIndicator.reset();
                    break;
                case "android.provider.Telephony.SMS_RECEIVED":
                    smsIndicator.addEvent();
                    break;
                default:
                    Bundle extras = intent.getExtras();
                    String state = extras.getString(TelephonyManager.EXTRA_STATE);
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                        ringIndicator.addEvent();
                    }
                    break;
            }
        }
    }

    /**
     * Preference flag set the first time the rationale dialog is chosen; once it is true,
     * permissionsOK goes straight to the system permission request.
     */
    private static final String HAVE_RATIONALIZED_ALREADY = "com.alteno.scooterdash.RATIONALIZED";

    private static final String PERMISSION_DIALOG_TAG = "permissionDialog";
    public static final int REQUEST_MULTIPLE_PERMISSIONS = 101;

    /**
     * Returns the listed permissions that are not granted, in list order. The array is empty when
     * every one is granted; e.g. with only RECEIVE_SMS and READ_PHONE_STATE denied it holds those
     * two.
     */
    public String[] getMissingPermissions() {
        String[] requiredPerms = {
           android.Manifest.permission.ACCESS_COARSE_LOCATION,
           android.Manifest.permission.ACCESS_FINE_LOCATION,
           android.Manifest.permission.INTERNET,
           android.Manifest.permission.ACCESS_NETWORK_STATE,
           android.Manifest.permission.RECEIVE_SMS,
           android.Manifest.permission.WAKE_LOCK,
           android.Manifest.permission.READ_PHONE_STATE,
           android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> missingPermissions = new ArrayList<>();
        for (String requiredPermission : requiredPerms) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, requiredPermission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(requiredPermission);
            }
        }
        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }

    /**
     * Writes the flag before returning true, so this can return true at most once while the flag
     * stays set, and only if some missing permission wants a rationale.
     */
    private boolean shouldShowRationale(String[] missingPermissions) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sp.getBoolean(HAVE_RATIONALIZED_ALREADY, false)) {
            for (String missingPermission : missingPermissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, missingPermission)) {
                    sp.edit().putBoolean(HAVE_RATIONALIZED_ALREADY, true).apply();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when nothing is missing. Otherwise it shows the rationale dialog or starts
     * the system request, both of which finish asynchronously, and returns false. The tag lookup
     * stops a second dialog from stacking on one already shown.
     */
    private boolean permissionsOK() {
        boolean allGood = false;
        String[] missingPermissions = getMissingPermissions();
        if (missingPermissions.length == 0) {
            allGood = true;
        } else if (shouldShowRationale(missingPermissions)) {
            Fragment prev = getFragmentManager().findFragmentByTag(PERMISSION_DIALOG_TAG);
            if (prev == null) {
                PermissionDialogFragment dialog = new PermissionDialogFragment();
                dialog.show(getFragmentManager(), PERMISSION_DIALOG_TAG);
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    missingPermissions,
                    REQUEST_MULTIPLE_PERMISSIONS);
        }
        return allGood;
    }

    /**
     * 0 means normal brightness and 1 means dimmed; toggleDim flips it and clickContent reads it.
     */
    int dimLevel;

    @AfterViews
    protected void init() {
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }

        // Whenever the system bars become visible, schedule hiding them again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A clear FULLSCREEN flag means the bars came back, e.g. after a swipe, so they
                // are hidden again after 2500 ms.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
            }
        });

        // The result is ignored; init continues while any permission request is still pending.
        permissionsOK();

        registerWeatherListeners(weatherView, windDirectionView);

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        drawLogoFromFile();

        speedView.init(prefs.units().get(), true);
        compassIndicator.init(null);
        windDirectionView.startSpinning();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smsIndicator.init(getResources().getDrawable(R.drawable.ic_sms, getTheme()));
            ringIndicator.init(getResources().getDrawable(R.drawable.ic_phone, getTheme()));
            batteryIndicator.init(getResources().getDrawable(R.drawable.ic_battery, getTheme()));
        } else {
            smsIndicator.init(getResources().getDrawable(R.drawable.ic_sms));
            ringIndicator.init(getResources().getDrawable(R.drawable.ic_phone));
            batteryIndicator.init(getResources().getDrawable(R.drawable.ic_battery));
        }
        // Fixed order and fixed size. These three views are the ones registered for GPS updates in
        // onResume and removed in onPause.
        gpsListeners = Arrays.asList(speedView, windDirectionView, compassIndicator);

        changeUIColors();
    }

    private void showControls(boolean show) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // If the ViewPropertyAnimator API is available
            // (Honeycomb MR2 and later), use it to animate the
            // in-layout UI controls at the bottom of the
            // screen.
            if (mControlsHeight == 0) {
                // Read on the first call rather than in init, since a view reports height 0 until
                // it has been laid out.
                mControlsHeight = controlsView.getHeight();
            }
            if (mShortAnimTime == 0) {
                mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            }
            // Translating by the view's own height slides the controls fully below the screen
            // edge; 0 brings them back.
            controlsView.animate()
                    .translationY(show ? 0 : mControlsHeight)
                    .setDuration(mShortAnimTime);
        } else {
            // If the ViewPropertyAnimator APIs aren't
            // available, simply show or hide the in-layout UI
            // controls.
            controlsView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Showing schedules the next auto-hide; hiding sets the system UI flags directly.
        if (show) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
        } else {
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                // Tablets get LOW_PROFILE, which only dims the bars, instead of FULLSCREEN, so
                // their status bar stays visible.
                if (isTablet(this)) {
                    flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                } else {
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * While dimmed, a tap restores brightness and does not show the controls.
     */
    @Click(R.id.contentView)
    void clickContent() {
        if (dimLevel > 0) {
            toggleDim();
        } else {
            showControls(true);
        }
    }

    @Click(R.id.settingsBtn)
    void onSettingsClick() {
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
        Intent intent = new Intent(this, SettingsActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.dimBtn)
    void dimScreen() {
        toggleDim();
    }

    /**
     * KEEP_SCREEN_ON is added on every toggle and not cleared here. Brightness 0 gives the darkest
     * setting, and BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
     */
    void toggleDim() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(layout);
        if (dimLevel > 0) {
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            dimLevel = 0;
        } else {
            layout.screenBrightness = 0;
            dimLevel = 1;
        }
        getWindow().setAttributes(layout);
    }

    @Click(R.id.smsIndicator)
    void resetSms() {
        smsIndicator.reset();
    }

    @Click(R.id.ringIndicator)
    void resetRings() {
        ringIndicator.reset();
    }

    /**
     * Uses the 100 ms delay so the bars go away almost at once after the tap.
     */
    @Click(R.id.resetBtn)
    void onResetClick() {
        // Delayed removal of status and navigation bar
        delayedHide(AUTO_HIDE_NOW);
        if (speedView != null) {
            speedView.reset();
        }
    }

    @Click(R.id.exitBtn)
    void onExitClick() {
        finish();
    }

    /**
     * Also called from onResume. It prefers the network provider and falls back to the best
     * enabled coarse, low-power provider, which may be null. A last fix is used only when it is
     * newer than 3,600,000 ms. Updates then need both the minimum time and 10000 metres of
     * movement.
     */
    @AfterViews
    void getInitialWeather() {
        if (!isOnline()) {
            Toast.makeText(this, R.string.toast_network_not_available, Toast.LENGTH_LONG).show();
        } else {
            String provider = LocationManager.NETWORK_PROVIDER;
            if (!locationManager.isProviderEnabled(provider)) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                provider = locationManager.getBestProvider(criteria, true);
            }
            if (provider != null) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                    if (lastKnownLocation != null) {
                        // Mas o menos una hora
                        if (lastKnownLocation.getTime() > System.currentTimeMillis() - 60 * 60 * 1000) {
                            onLocationChanged(lastKnownLocation);
                        }
                    }
                    locationManager.requestLocationUpdates(provider, MIN_FETCH_WEATHER_FREQUENCY, 10000, this);
                }
            } else {
                Log.e(TAG, "No location providers available, whatsoever.");
            }
        }
    }

    /**
     * Removing first keeps one pending hide at most, so repeated taps keep pushing the hide back.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * A network that is still connecting counts as online; no active network counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * True only for a LARGE screen layout at default, high, TV or xhigh density. An xlarge layout
     * or a large one at 480 dpi gives false. The context must be an Activity because of the cast.
     */
    private static boolean isTablet(Context activityContext) {
        boolean tablet = (activityContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (tablet) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity)activityContext;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zero minimum time and distance deliver every GPS fix to each of the three listeners.
     */
    private void initLocationListeners() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gpsListeners != null) {
                for (LocationListener listener : gpsListeners) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
                }
            }
        }
    }

    /**
     * Each action is added only if its permission is granted; battery actions also depend on
     * READ_PHONE_STATE. With no actions the receiver stays null and nothing is registered.
     */
    private void initPhoneStateIndicators() {
        if (phoneEventReceiver == null) {
            IntentFilter phoneEventFilter = new IntentFilter();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                phoneEventFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                phoneEventFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                phoneEventFilter.addAction(Intent.ACTION_BATTERY_LOW);
                phoneEventFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            }
            if (phoneEventFilter.countActions() > 0) {
                phoneEventReceiver = new PhoneEventReceiver();
                registerReceiver(phoneEventReceiver, phoneEventFilter);
            }
        }
    }

    /**
     * GPS listeners and the receiver are added here and removed in onPause. The weather fetch and
     * the 100 ms hide then follow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initLocationListeners();
        initPhoneStateIndicators();
        // Every downloaded logo overwrites the same file, so only the first one changes the file
        // preference: a later one shows when the dashboard comes back.
        drawLogoFromFile();
        if (weatherView != null && ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            getInitialWeather();
        }
        delayedHide(AUTO_HIDE_NOW);
    }

    /**
     * IllegalArgumentException is caught when the receiver is not registered. The field is cleared
     * either way, so onResume registers again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gpsListeners != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (LocationListener listener : gpsListeners) {
                locationManager.removeUpdates(listener);
            }
        }
        if (phoneEventReceiver != null) {
            try {
                unregisterReceiver(phoneEventReceiver);
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "Phone event receiver was not registered.", iae);
            }
            phoneEventReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init registers the listener once, so it is removed once, when the dashboard is gone.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only the exact value "mph" switches the weather view to imperial; any other unit string is
     * treated as metric.
     */
    @UiThread
    private void redrawAllUnits() {
        final String speedUnits = prefs.units().get();
        speedView.init(speedUnits, false);
        weatherView.refreshUnits(speedUnits.equals(Constants.SPEED_IMPERIAL));
    }


    /**
     * Text colour is always half_grey whatever the panel background. The background names must
     * exist as keys in the Constants maps, since they are looked up without a fallback.
     */
    @UiThread
    private void changeUIColors() {
        final String panelBgName = prefs.panelBg().get();
        final String dashBgName = prefs.dashboardBg().get();
        Integer[] lcdBgs = Constants.LCD_BG.get(prefs.lcdBg().get());
        for (AbsolutePanelTextView textView : panelViews) {
            textView.setTextColor(getResources().getColor(R.color.half_grey));
        }
        dashBg.setBackgroundResource(Constants.DASH_BG.get(dashBgName));
        contentView.setBackgroundResource(Constants.PANEL_BG.get(panelBgName));
        speedView.setBackgroundResource(lcdBgs[0]);
        weatherView.setBackgroundResource(lcdBgs[1]);
        windDirectionView.setBackgroundResource(lcdBgs[2]);
    }

    /**
     * Colours are reapplied for any changed key; units and logo are redrawn only for their own
     * keys.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        changeUIColors();
        if (key.equals(getString(R.string.pref_unit_key))) {
            redrawAllUnits();
        }
        if (key.equals(getString(R.string.pref_logo_local_file))) {
            drawLogoFromFile();
        }
    }

    /**
     * An empty file name uses the bundled 272x128 logo; otherwise the stored width and height are
     * used. Each size is scaled by the screen multipliers, e.g. x and y of 0.5 turn 272x128 into
     * 136x64.
     */
    @UiThread
    private void drawLogoFromFile() {
        final String localLogoFileName = prefs.localLogoFile().get();
        int logoWidth, logoHeight;
        if (TextUtils.isEmpty(localLogoFileName)) {
            logo.setImageResource(R.drawable.logo_scooter);
            logoWidth = Math.round(Constants.LOGO_WIDTH);
            logoHeight = Math.round(Constants.LOGO_HEIGHT);
        } else {
            Drawable drawable = Drawable.createFromPath(localLogoFileName);
            logoWidth = prefs.logoWidth().get();
            logoHeight = prefs.logoHeight().get();
            logo.setImageDrawable(drawable);
        }
        DimensionCalculator.Multipliers multipliers = DimensionCalculator.getMultipliers(this, false);
        logo.getLayoutParams().height = Math.round(logoHeight * multipliers.y);
        logo.getLayoutParams().width = Math.round(logoWidth * multipliers.x);
        logo.requestLayout();
    }
}
