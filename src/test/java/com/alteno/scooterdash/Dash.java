/*
 * Static helpers shared by the Robolectric tests. start grants every listed permission and
 * launches the activity named by the package's launch intent. startFrom builds and sets up that
 * activity, then drains the main looper. gps, click and text feed inputs and read labels, with
 * idle or waitFor draining the looper so callbacks posted to it run before assertions. lastStart,
 * written on each start, is the clock settle waits on, so settle assumes a start earlier in the
 * same test.
 */
package com.alteno.scooterdash;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and drives it as a rider would.
 */
final class Dash {

    /**
     * start grants all of these at once; startAsGranted keeps whatever grants are already in
     * place.
     */
    static final String[] ALL_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Wall-clock time of the latest startAsGranted call, read by settle.
     */
    private static long lastStart;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants every permission, then starts the launcher activity that the manifest names.
     */
    static ActivityController<? extends Activity> start() {
        shadowOf(app()).grantPermissions(ALL_PERMISSIONS);
        return startAsGranted();
    }

    static ActivityController<? extends Activity> startAsGranted() {
        lastStart = System.currentTimeMillis();
        return startFrom(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /**
     * Starts the activity that the intent names, as Android would.
     */
    static ActivityController<? extends Activity> startFrom(Intent intent) {
        try {
            // The launch intent carries only a component name, so the class is loaded by that
            // name. A class that is not an Activity makes asSubclass throw ClassCastException.
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, post-create, resume and visible. The
            // idle that follows runs whatever those steps posted to the main looper.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    static DashboardActivity launch() {
        return (DashboardActivity) start().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: web answers and timer ticks come from other
     * threads.
     */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s of wall time, and the final assertTrue then fails the test if the
        // condition still does not hold.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // The short sleep gives background threads time to post their results before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Lets the wind view's start-up spin end: its timer ticks on until the looper has run them
     * all, and would otherwise tick into the next test.
     */
    static void settle() {
        // Waits until 3 s have passed since the last start. For example, a test that ends 1 s
        // after starting waits about 2 s more.
        waitFor(() -> System.currentTimeMillis() > lastStart + 3000);
    }

    static Location fix(String provider, double lat, double lon, float speed, float bearing) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void gps(double lat, double lon, float speed, float bearing) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to listeners registered for the GPS provider; the idle then runs
        // anything those listeners posted.
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lon, speed, bearing));
        idle();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no such view exists.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
