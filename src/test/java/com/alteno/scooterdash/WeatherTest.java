/*
 * Robolectric tests of weather and wind from a launched dashboard. Before each test a local HTTP
 * server answers weather queries with the nearer of two places written to a temporary CSV, and the
 * weather.url system property points the app at it. Tests feed network or GPS fixes through the
 * shadow LocationManager, wait until the temperature text changes, and check units, time-based
 * caching and failure text. The wind dial is checked by decoding the arcs it draws into numbered
 * segments.
 */
package com.alteno.scooterdash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alteno.scooterdash.view.WeatherResponse;
import com.alteno.scooterdash.view.WindDirectionView;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import weatherstub.WeatherStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weather and wind from the app's start, against the weather stand-in with places made here.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private HttpServer stub;

    @Before
    public void startStub() throws Exception {
        // Columns are name, country, lat, lon, °C, humidity, wind m/s, wind degrees, sunrise and
        // sunset: Testville is 12 °C with 5 m/s from 90°, Frostby is -8 °C with 14 m/s from 180°,
        // and a fix near either gets that place.
        Path places = Files.createTempFile("places", ".csv");
        Files.write(places, Arrays.asList(
                "Testville,TV,10.0,20.0,12,50,5,90,1700000000,1700040000",
                "Frostby,FB,-40.0,-60.0,-8,70,14,180,1700000000,1700040000"));
        // Port 0 lets the server pick a free port, which is read back from its address to build
        // the URL.
        stub = WeatherStub.start(0, places);
        System.setProperty("weather.url", "http://localhost:" + stub.getAddress().getPort());
        // Enabling the network provider lets the app ask it for location updates.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stopStub() {
        // Settling first lets pending work finish while the server still answers; clearing the
        // property keeps the URL out of later tests.
        Dash.settle();
        stub.stop(0);
        System.clearProperty("weather.url");
    }

    private static LocationManager locationManager() {
        return (LocationManager) Dash.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The app asks for network locations at most every 15 minutes of the device clock and 10 km.
     */
    private static void networkFix(double lat, double lon) {
        // Advancing the looper 15 minutes first means the next fix is not held back by the minimum
        // update time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        shadowOf(locationManager()).simulateLocation(Dash.fix(LocationManager.NETWORK_PROVIDER, lat, lon, 0f, 0f));
        Dash.idle();
    }

    private static void weatherShows(DashboardActivity dash, String temp, String tempUnit, String wind, String windUnit) {
        // The fetch completes asynchronously, so the temperature text is polled until it matches,
        // and only then are the units and wind checked.
        Dash.waitFor(() -> temp.equals(Dash.text(dash, R.id.tempValue)));
        assertEquals(tempUnit, Dash.text(dash, R.id.tempUnit));
        assertEquals(wind, Dash.text(dash, R.id.windValue));
        assertEquals(windUnit, Dash.text(dash, R.id.windUnit));
    }

    @Test
    public void lastKnownNetworkLocationFetchesAndCachesWeather() {
        // A last known location near Testville is enough to fetch at launch, with no new fix.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                Dash.fix(LocationManager.NETWORK_PROVIDER, 10.1, 20.1, 0f, 0f));
        DashboardActivity dash = Dash.launch();
        weatherShows(dash, "+12", "°C", "5", "m/s");
        // The cache may be written after the text shows, so it is waited for before its place is
        // read back.
        Dash.waitFor(() -> !dash.prefs.lastWeatherJson().get().isEmpty());
        assertEquals("Testville, TV", WeatherResponse.fromJson(dash.prefs.lastWeatherJson().get()).getInfo());
    }

    @Test
    public void weatherInFahrenheitAndMphWithMphPreference() {
        // Stored before launch so the first fetch uses it: 12 °C × 9/5 + 32 = 53.6, shown "+54",
        // and 5 m/s is about 11.2 mph, shown "11".
        new Prefs_(Dash.app()).edit().units().put("mph").apply();
        DashboardActivity dash = Dash.launch();
        networkFix(10.1, 20.1);
        weatherShows(dash, "+54", "°F", "11", "mph");
    }

    @Test
    public void locationWithin15MinutesShowsCacheAndLaterOneFetchesAgain() {
        DashboardActivity dash = Dash.launch();
        networkFix(10.1, 20.1);
        weatherShows(dash, "+12", "°C", "5", "m/s");
        Dash.waitFor(() -> dash.prefs.lastWeatherUpdate().get() > 0);

        // A changed cache shows up on the next location, with no request to the service.
        String cached = dash.prefs.lastWeatherJson().get().replace("\"temp\":12.0", "\"temp\":3.0");
        dash.prefs.edit().lastWeatherJson().put(cached).apply();
        // The fix is near Frostby, yet the screen shows the edited 3 °C with Testville's 5 m/s, so
        // the cache was used.
        networkFix(-40.1, -60.1);
        weatherShows(dash, "+3", "°C", "5", "m/s");

        // Dating the last update 16 minutes back makes the cache stale, so the next fix fetches
        // Frostby's -8 °C and 14 m/s.
        dash.prefs.edit().lastWeatherUpdate().put(System.currentTimeMillis() - 16 * 60 * 1000).apply();
        networkFix(-40.2, -60.2);
        weatherShows(dash, "-8", "°C", "14", "m/s");
    }

    @Test
    public void refusedRequestShowsNotAvailable() {
        DashboardActivity dash = Dash.launch();
        networkFix(10.1, 20.1);
        weatherShows(dash, "+12", "°C", "5", "m/s");
        // With the server stopped and the update time set to 0, the next fix must make a request,
        // which is refused, so both values read "N/A" with blank units.
        stub.stop(0);
        dash.prefs.edit().lastWeatherUpdate().put(0L).apply();
        networkFix(-40.1, -60.1);
        weatherShows(dash, "N/A", "", "N/A", "");
    }

    @Test
    public void offlineToastsAndAsksForNoLocation() {
        ConnectivityManager cm = (ConnectivityManager) Dash.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app shows the toast and does not register itself for network
        // locations.
        shadowOf(cm).setActiveNetworkInfo(null);
        DashboardActivity dash = Dash.launch();
        assertTrue(ShadowToast.showedToast(dash.getString(R.string.toast_network_not_available)));
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(dash));
    }

    /**
     * The lit segments of the inner ring, then of the outer ring, as drawn; 0 is straight ahead.
     */
    private static String litSegments(WindDirectionView view) {
        // Drawing onto a bitmap canvas lets the shadow record every arc with its start angle and
        // oval.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<Integer> inner = new ArrayList<>();
        // An arc whose oval starts more than 7.5% of the width in from the left goes to the inner
        // list; every other arc goes to the outer list.
        List<Integer> outer = new ArrayList<>();
        for (int i = 0; i < drawn.getArcPaintHistoryCount(); i++) {
            ShadowCanvas.ArcPaintHistoryEvent arc = drawn.getDrawnArc(i);
            // Segments are 15° each, 24 in all; a start angle of -7.5 gives 89.25 / 15 = 5.95,
            // rounded to 6, and floorMod folds negatives into 0 to 23.
            int segment = Math.floorMod(Math.round((arc.startAngle + 96.75f) / 15f), 24);
            (arc.oval.left > view.getWidth() * 0.075f ? inner : outer).add(segment);
        }
        return inner + " " + outer;
    }

    /**
     * After its start-up spin, the wind view waits for data with four segments lit.
     */
    private static DashboardActivity launchAndWaitForSpinToEnd() {
        DashboardActivity dash = Dash.launch();
        // The spin is over once only the four inner segments 0, 6, 12 and 18 are lit and the outer
        // ring is dark.
        Dash.waitFor(() -> "[0, 6, 12, 18] []".equals(litSegments(dash.windDirectionView)));
        return dash;
    }

    @Test
    public void eachSpinTickRedrawsTheDial() {
        // The first start in a test run loads the app for longer than the spin lasts.
        Dash.launch();
        DashboardActivity dash = Dash.launch();
        ShadowView dial = shadowOf(dash.windDirectionView);
        // Clearing the flag first means only a redraw after this point counts; mid-spin exactly
        // one inner and one outer segment are lit.
        dial.clearWasInvalidated();
        Dash.waitFor(dial::wasInvalidated);
        assertTrue(litSegments(dash.windDirectionView).matches("\\[\\d+\\] \\[\\d+\\]"));
    }

    @Test
    public void windWaitsForDataThenLightsItsDirectionRelativeToHeading() {
        DashboardActivity dash = launchAndWaitForSpinToEnd();
        // This toast is shown while no weather has arrived.
        assertTrue(ShadowToast.showedToast(dash.getString(R.string.toast_waiting_for_data)));

        networkFix(10.1, 20.1);
        weatherShows(dash, "+12", "°C", "5", "m/s");
        // Testville's wind is from 90° and the heading given here is 0, so it lights around
        // segment 6 (90 / 15): three inner and one outer at 5 m/s.
        Dash.gps(10.1, 20.1, 5f, 0f);
        assertEquals("[5, 6, 7] [6]", litSegments(dash.windDirectionView));
    }

    @Test
    public void windSegmentWrapsPastNorthAndWidensWithStrength() {
        DashboardActivity dash = launchAndWaitForSpinToEnd();
        WindDirectionView wind = dash.windDirectionView;
        // Wind at 2 from 30° with a heading of 350° is 40° to the right, about 2.67 segments,
        // nearest 3; at this speed only one inner segment lights.
        wind.OnWeatherResponseSuccess(WeatherResponse.fromJson("{\"wind\":{\"speed\":2,\"deg\":30}}"));
        Dash.gps(52.0, 4.0, 5f, 350f);
        assertEquals("[3] []", litSegments(wind));

        ShadowView dial = shadowOf(wind);
        dial.clearWasInvalidated();
        // A new response alone redraws the view, and 5 m/s widens it to three inner and one outer
        // segment around segment 3.
        wind.OnWeatherResponseSuccess(WeatherResponse.fromJson("{\"wind\":{\"speed\":5,\"deg\":30}}"));
        assertTrue(dial.wasInvalidated());
        assertEquals("[2, 3, 4] [3]", litSegments(wind));

        // 350° against a heading of 10° is 340°, nearest segment 23, so the five inner and three
        // outer segments wrap past 0.
        wind.OnWeatherResponseSuccess(WeatherResponse.fromJson("{\"wind\":{\"speed\":10,\"deg\":350}}"));
        Dash.gps(52.0, 4.0, 5f, 10f);
        assertEquals("[21, 22, 23, 0, 1] [22, 23, 0]", litSegments(wind));

        // At 15 m/s seven inner and five outer segments light, centred on 0.
        wind.OnWeatherResponseSuccess(WeatherResponse.fromJson("{\"wind\":{\"speed\":15,\"deg\":0}}"));
        Dash.gps(52.0, 4.0, 5f, 0f);
        assertEquals("[21, 22, 23, 0, 1, 2, 3] [22, 23, 0, 1, 2]", litSegments(wind));
    }
}
