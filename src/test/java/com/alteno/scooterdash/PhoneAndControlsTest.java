/*
 * Robolectric tests that start the dashboard through the Dash helpers, drive it with system
 * broadcasts, view clicks and main-looper time, and then read what shows. They check indicator
 * badges and light layers, window brightness and flags, the next started activity, and the
 * permission request or rationale dialog. Broadcasts go through the application and the looper is
 * idled before each check, so receivers have run by then. Each test ends with Dash.settle() so
 * nothing pending carries into the next one.
 */
package com.alteno.scooterdash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alteno.scooterdash.view.IndicatorView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone and battery indicators, dimming, controls, exit and the permission request, from the
 * app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndControlsTest {

    /**
     * Action of an incoming SMS broadcast, written as its string value.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Sends through the application context, then idles so the dashboard's receiver has handled
     * the intent before the caller asserts on any view.
     */
    private static void broadcast(Intent intent) {
        Dash.app().sendBroadcast(intent);
        Dash.idle();
    }

    /**
     * A phone-state change carrying only the state extra; tests pass RINGING, OFFHOOK or IDLE.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    /** The badge, or "" while it is hidden. */
    private static String badge(IndicatorView indicator) {
        TextView badge = indicator.findViewById(R.id.badge);
        // A hidden badge reads as "", so a cleared count and an empty text compare the same.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static boolean lit(IndicatorView indicator) {
        // Lit means the light layer's alpha is exactly 1; any lower alpha, including one partway
        // through a fade, reads as unlit.
        return indicator.findViewById(R.id.indicatorLightLayer).getAlpha() == 1f;
    }

    @After
    public void settle() {
        Dash.settle();
    }

    @Test
    public void eachSmsCountsOnItsIndicatorUntilTapped() {
        // Two SMS broadcasts give a badge of "2"; one tap on the indicator clears both the count
        // and the light.
        DashboardActivity dash = Dash.launch();
        broadcast(new Intent(SMS_RECEIVED));
        broadcast(new Intent(SMS_RECEIVED));
        assertEquals("2", badge(dash.smsIndicator));
        assertTrue(lit(dash.smsIndicator));
        Dash.click(dash, R.id.smsIndicator);
        assertEquals("", badge(dash.smsIndicator));
        assertFalse(lit(dash.smsIndicator));
    }

    @Test
    public void onlyRingingCallsCountUntilTapped() {
        // Only the RINGING state adds to the count, so ringing, then off-hook, then idle leaves
        // the badge at "1".
        DashboardActivity dash = Dash.launch();
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals("1", badge(dash.ringIndicator));
        assertTrue(lit(dash.ringIndicator));
        Dash.click(dash, R.id.ringIndicator);
        assertEquals("", badge(dash.ringIndicator));
    }

    @Test
    public void batteryLowLightsUntilOkay() {
        DashboardActivity dash = Dash.launch();
        // Battery low shows the text "LO" instead of a count, and it is the battery-okay
        // broadcast, not a tap, that clears it.
        broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals("LO", badge(dash.batteryIndicator));
        assertTrue(lit(dash.batteryIndicator));
        broadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        assertEquals("", badge(dash.batteryIndicator));
        assertFalse(lit(dash.batteryIndicator));
    }

    @Test
    public void receiverTakesOnlyGrantedActionsAndOnlyWhileResumed() {
        // Granted before start so the activity sees READ_PHONE_STATE when it registers; with only
        // this permission the SMS broadcast is ignored while the ringing one counts.
        shadowOf(Dash.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<? extends Activity> controller = Dash.startAsGranted();
        DashboardActivity dash = (DashboardActivity) controller.get();
        broadcast(new Intent(SMS_RECEIVED));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals("", badge(dash.smsIndicator));
        assertEquals("1", badge(dash.ringIndicator));

        // Pausing drops the receiver field, so a further ringing broadcast leaves the count at
        // "1".
        controller.pause();
        assertNull(dash.phoneEventReceiver);
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals("1", badge(dash.ringIndicator));
    }

    @Test
    public void noPermittedActionRegistersNoReceiver() {
        // Only a location permission is granted, which covers neither phone action, so no receiver
        // is registered at all.
        shadowOf(Dash.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardActivity dash = (DashboardActivity) Dash.startAsGranted().get();
        assertNull(dash.phoneEventReceiver);
    }

    @Test
    public void dimButtonAndPanelTapToggleBrightness() {
        DashboardActivity dash = Dash.launch();
        // The first tap sets brightness to 0 and keeps the screen-on flag; the second tap returns
        // brightness to the system setting.
        Dash.click(dash, R.id.dimBtn);
        WindowManager.LayoutParams window = dash.getWindow().getAttributes();
        assertEquals(0f, window.screenBrightness, 0f);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Dash.click(dash, R.id.dimBtn);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, dash.getWindow().getAttributes().screenBrightness, 0f);

        // While dimmed, a tap on the panel also restores the system brightness.
        Dash.click(dash, R.id.dimBtn);
        Dash.click(dash, R.id.contentView);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, dash.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void panelTapShowsControlsThatHideAfterTwoAndAHalfSeconds() {
        DashboardActivity dash = Dash.launch();
        View controls = dash.controlsView;
        // After a second of idle time the controls sit shifted down by their own height, which is
        // the hidden position.
        shadowOf(dash.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0f);

        Dash.click(dash, R.id.contentView);
        // Two seconds after the panel tap they are fully shown; one more second passes the 2.5 s
        // timeout and they slide away again.
        shadowOf(dash.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0f, controls.getTranslationY(), 0f);
        shadowOf(dash.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Guards against a zero height, which would make the hidden check pass as 0 equals 0.
        assertTrue(controls.getHeight() > 0);
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0f);
        // Hiding the controls also puts the window back into fullscreen with the navigation bar
        // hidden.
        int flags = dash.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void exitButtonClosesAndSettingsButtonOpensSettings() {
        DashboardActivity dash = Dash.launch();
        Dash.click(dash, R.id.settingsBtn);
        // The settings button starts the generated SettingsActivity_ class; the exit button then
        // finishes the dashboard.
        assertEquals(SettingsActivity_.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        Dash.click(dash, R.id.exitBtn);
        assertTrue(dash.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedForAtStart() {
        // INTERNET and WAKE_LOCK are granted, so six of the eight permissions asked for when none
        // are granted stay missing, and they go out in one request in the order
        // getMissingPermissions gives.
        shadowOf(Dash.app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        DashboardActivity dash = (DashboardActivity) Dash.startAsGranted().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dash).getLastRequestedPermission();
        assertEquals(DashboardActivity.REQUEST_MULTIPLE_PERMISSIONS, request.requestCode);
        assertEquals(Arrays.asList(dash.getMissingPermissions()), Arrays.asList(request.requestedPermissions));
        assertEquals(6, request.requestedPermissions.length);
        // No rationale is needed here, so no dialog comes before the request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rationaleShowsOnceAndItsButtonAsksForMissingPermissions() {
        // A rationale for fine location shows the dialog instead of a request; its positive button
        // then asks for all eight missing permissions.
        shadowOf(Dash.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        DashboardActivity dash = (DashboardActivity) Dash.startAsGranted().get();
        assertNull(shadowOf(dash).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dash.idle();
        assertEquals(8, shadowOf(dash).getLastRequestedPermission().requestedPermissions.length);

        // A second start asks at once and adds no dialog fragment, as the rationale has already
        // been shown.
        DashboardActivity again = (DashboardActivity) Dash.startAsGranted().get();
        assertEquals(8, shadowOf(again).getLastRequestedPermission().requestedPermissions.length);
        assertNull(again.getFragmentManager().findFragmentByTag("permissionDialog"));
    }
}
