/*
 * Robolectric tests of the settings screen, reached by clicking the dashboard's settings button
 * and starting the intent it sent. They pick list values the way the list dialog does, then check
 * titles and summaries, the stored preferences, and the dashboard's unit labels and backgrounds,
 * which change while both activities are alive. A final test ties each list's values to its
 * entries and to the background maps in Constants.
 */
package com.alteno.scooterdash;

import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the dashboard's settings button, and the dashboard following
 * its changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Takes the intent the click left on the dashboard's shadow and starts it, so the settings
     * screen is built as a normal launch would build it.
     */
    static SettingsActivity openSettings(DashboardActivity dash) {
        Dash.click(dash, R.id.settingsBtn);
        return (SettingsActivity) Dash.startFrom(shadowOf(dash).getNextStartedActivity()).get();
    }

    /**
     * Keys are string resources, so the id is resolved to its text before the lookup.
     */
    @SuppressWarnings("deprecation")
    static Preference preference(SettingsActivity settings, int key) {
        return settings.findPreference(settings.getString(key));
    }

    /**
     * Chooses a value as the list's dialog does: the change listener first, then the value.
     */
    static void choose(SettingsActivity settings, int key, String value) {
        // If the listener returns false the value is not stored, as with a rejected choice in the
        // dialog; idling afterwards lets the dashboard apply the change before any assertion.
        ListPreference list = (ListPreference) preference(settings, key);
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
        Dash.idle();
    }

    /**
     * Robolectric keeps the resource id each drawable was made from, so backgrounds are compared
     * as R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @After
    public void settle() {
        Dash.settle();
    }

    @Test
    public void opensWithChosenUnitAndColours() {
        SettingsActivity settings = openSettings(Dash.launch());
        assertEquals("Units: km/h", preference(settings, R.string.pref_unit_key).getTitle());
        assertEquals("White", preference(settings, R.string.pref_panel_color_key).getSummary());
        assertEquals("Red", preference(settings, R.string.pref_dash_color_key).getSummary());
        assertEquals("Green", preference(settings, R.string.pref_lcd_color_key).getSummary());
        assertEquals(settings.getString(R.string.pref_weather_title), preference(settings, R.string.pref_weather_key).getTitle());
    }

    @Test
    public void weatherLineShowsWhenAndWhereItWasCached() {
        DashboardActivity dash = Dash.launch();
        // The cached weather holds only a name and country and is stamped now; the time text in
        // the title varies, so only its start and the "(Testville, TV)" end are checked.
        dash.prefs.edit().lastWeatherJson().put("{\"name\":\"Testville\",\"sys\":{\"country\":\"TV\"}}")
                .lastWeatherUpdate().put(System.currentTimeMillis()).apply();
        String title = preference(openSettings(dash), R.string.pref_weather_key).getTitle().toString();
        assertTrue(title, title.startsWith("Weather updated ") && title.endsWith(" (Testville, TV)"));
    }

    @Test
    public void choicesAreStoredShownAndFollowedByTheDashboard() {
        DashboardActivity dash = Dash.launch();
        SettingsActivity settings = openSettings(dash);

        // One unit choice relabels every unit on the dashboard: mph gives miles for the trip, °F
        // for temperature and mph for wind.
        choose(settings, R.string.pref_unit_key, "mph");
        assertEquals("Units: mph", preference(settings, R.string.pref_unit_key).getTitle());
        assertEquals("mph", dash.prefs.units().get());
        assertEquals("mph", Dash.text(dash, R.id.speedUnit));
        assertEquals("miles", Dash.text(dash, R.id.tripUnit));
        assertEquals("°F", Dash.text(dash, R.id.tempUnit));
        assertEquals("mph", Dash.text(dash, R.id.windUnit));

        choose(settings, R.string.pref_unit_key, "km/h");
        assertEquals("Units: km/h", preference(settings, R.string.pref_unit_key).getTitle());
        assertEquals("km/h", Dash.text(dash, R.id.speedUnit));
        assertEquals("km", Dash.text(dash, R.id.tripUnit));
        assertEquals("°C", Dash.text(dash, R.id.tempUnit));

        // Each colour choice swaps the matching drawable; the LCD colour alone sets three views,
        // speed, weather and wind direction.
        choose(settings, R.string.pref_panel_color_key, "black");
        assertEquals("Black", preference(settings, R.string.pref_panel_color_key).getSummary());
        assertEquals(R.drawable.panel_black, background(dash.contentView));

        choose(settings, R.string.pref_dash_color_key, "california");
        assertEquals("California", preference(settings, R.string.pref_dash_color_key).getSummary());
        assertEquals(R.drawable.bg_gradient_california, background(dash.dashBg));

        choose(settings, R.string.pref_lcd_color_key, "blue");
        assertEquals("Blue", preference(settings, R.string.pref_lcd_color_key).getSummary());
        assertEquals("blue", dash.prefs.lcdBg().get());
        assertEquals(R.drawable.lcd_speed_blue, background(dash.speedView));
        assertEquals(R.drawable.lcd_weather_blue, background(dash.weatherView));
        assertEquals(R.drawable.lcd_bg_wind_blue, background(dash.windDirectionView));
    }

    @Test
    public void listValuesMatchTheirEntriesAndTheBackgroundMaps() {
        SettingsActivity settings = openSettings(Dash.launch());
        String[] dashValues = settings.getResources().getStringArray(R.array.pref_dash_color_values);
        String[] dashEntries = settings.getResources().getStringArray(R.array.pref_dash_color_entries);
        // Values and entries are paired by index, so choosing value i must show entry i as the
        // summary.
        for (int i = 0; i < dashValues.length; i++) {
            choose(settings, R.string.pref_dash_color_key, dashValues[i]);
            assertEquals(dashEntries[i], preference(settings, R.string.pref_dash_color_key).getSummary());
        }
        // Equal key sets mean every listed value has a background and every map key can be chosen
        // from its list.
        assertEquals(Constants.DASH_BG.keySet(), new HashSet<>(Arrays.asList(dashValues)));
        assertEquals(Constants.PANEL_BG.keySet(), new HashSet<>(Arrays.asList(
                settings.getResources().getStringArray(R.array.pref_panel_color_values))));
        assertEquals(Constants.LCD_BG.keySet(), new HashSet<>(Arrays.asList(
                settings.getResources().getStringArray(R.array.pref_lcd_color_values))));
    }
}
