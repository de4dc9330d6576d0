/*
 * Feeds simulated GPS fixes through Dash and reads the speed, trip and heading labels. Fix speeds
 * are in m/s, so 10 m/s is expected as 36 km/h or 22 mph. Trip distance is checked with latitude
 * steps of about 1 km and 1.5 miles. The last test pauses and resumes the activity to show that
 * fixes arriving while paused are dropped.
 */
package com.alteno.scooterdash;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * Speed, trip, reset and heading from GPS fixes, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /** Degrees of latitude in about 1000 m, and in 2414 m (1.5 miles). */
    private static final double KM = 0.009;
    /**
     * 0.0217 degrees at about 111.2 km per degree is about 2.41 km, which is 1.4995 miles and
     * shows as 0001.5.
     */
    private static final double MILE_AND_A_HALF = 0.0217;

    private static String heading(DashboardActivity dash) {
        // Every indicator inflates the same layout, so the label is looked up inside the compass
        // indicator, not across the whole activity.
        return ((TextView) dash.compassIndicator.findViewById(R.id.indicatorLabel)).getText().toString();
    }

    @After
    public void settle() {
        Dash.settle();
    }

    @Test
    public void speedFromGpsFixInKmh() {
        DashboardActivity dash = Dash.launch();
        Dash.gps(52.0, 4.0, 10f, 0f);
        // 10 m/s times 3.6 gives 36 km/h.
        assertEquals("36", Dash.text(dash, R.id.speedValue));
        assertEquals("km/h", Dash.text(dash, R.id.speedUnit));
    }

    @Test
    public void speedAndTripInMilesWithMphPreference() {
        // The unit is written to the preference store before launch so that the dashboard starts
        // in mph.
        new Prefs_(Dash.app()).edit().units().put("mph").apply();
        DashboardActivity dash = Dash.launch();
        Dash.gps(52.0, 4.0, 10f, 0f);
        Dash.gps(52.0 + MILE_AND_A_HALF, 4.0, 10f, 0f);
        // 10 m/s is about 22.37 mph, shown as 22.
        assertEquals("22", Dash.text(dash, R.id.speedValue));
        assertEquals("mph", Dash.text(dash, R.id.speedUnit));
        assertEquals("0001.5", Dash.text(dash, R.id.tripValue));
        assertEquals("miles", Dash.text(dash, R.id.tripUnit));
    }

    @Test
    public void firstFixOnlySetsStartAndStoppedFixAddsNoDistance() {
        DashboardActivity dash = Dash.launch();
        Dash.gps(52.0, 4.0, 5f, 0f);
        assertEquals("0000.0", Dash.text(dash, R.id.tripValue));
        // Although this fix is about 1 km from the first one, its zero speed leaves the trip
        // unchanged.
        Dash.gps(52.0 + KM, 4.0, 0f, 0f);
        assertEquals("0000.0", Dash.text(dash, R.id.tripValue));
        // The next moving fix measures from the stopped one.
        Dash.gps(52.0 + 2 * KM, 4.0, 5f, 0f);
        // 0001.0 is the 1 km from the stopped fix, not the 2 km from the first one.
        assertEquals("0001.0", Dash.text(dash, R.id.tripValue));
    }

    @Test
    public void resetButtonSetsTripAndSpeedToZero() {
        DashboardActivity dash = Dash.launch();
        Dash.gps(52.0, 4.0, 5f, 0f);
        Dash.gps(52.0 + KM, 4.0, 5f, 0f);
        // Pressed after about 1 km of trip at 5 m/s.
        Dash.click(dash, R.id.resetBtn);
        assertEquals("0000.0", Dash.text(dash, R.id.tripValue));
        assertEquals("0", Dash.text(dash, R.id.speedValue));
    }

    @Test
    public void headingShowsCompassPointOfEachFix() {
        DashboardActivity dash = Dash.launch();
        // 90 / 45 = 2, index 2 is E.
        Dash.gps(52.0, 4.0, 5f, 90f);
        assertEquals("E", heading(dash));
        assertEquals(View.VISIBLE, dash.compassIndicator.findViewById(R.id.indicatorLabel).getVisibility());
        // 225 / 45 = 5, index 5 is SW.
        Dash.gps(52.0, 4.0, 5f, 225f);
        assertEquals("SW", heading(dash));
        // 350 / 45 = 7.78, which rounds to 8, and 8 mod 8 = 0 gives N.
        Dash.gps(52.0, 4.0, 5f, 350f);
        assertEquals("N", heading(dash));
    }

    @Test
    public void fixesStopReachingInstrumentsWhilePaused() {
        ActivityController<? extends Activity> controller = Dash.start();
        // While paused, the fix leaves the speed at 0; after resume the same fix shows 36.
        controller.pause();
        Dash.gps(52.0, 4.0, 10f, 90f);
        assertEquals("0", Dash.text(controller.get(), R.id.speedValue));
        controller.resume();
        Dash.gps(52.0, 4.0, 10f, 90f);
        assertEquals("36", Dash.text(controller.get(), R.id.speedValue));
    }
}
