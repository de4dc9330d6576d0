/*
 * Subclass that supplies SettingsActivity's start-up wiring in a fixed order: init_ assigns prefs
 * before super.onCreate, then the preference XML is loaded, then onPreferencesLoaded_ looks up
 * five preferences by their string-resource keys. Each change listener casts the new value to
 * String and forwards it to the matching handler on SettingsActivity. initPrefs comes last, when
 * the fields and listeners are already in place.
 */
package com.alteno.scooterdash;

import android.os.Bundle;
import android.preference.Preference;

/**
 * Creates prefs, loads R.xml.preferences, binds the preferences by key, hands each change to its
 * handler (the new value is then stored) and runs initPrefs.
 */
public final class SettingsActivity_ extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so prefs is already set while the parent's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The preference manager exists only once super.onCreate has run.
        addPreferencesFromResource(R.xml.preferences);
        // Must follow addPreferencesFromResource: findPreference returns null for keys not yet
        // loaded, and setting a listener on null would throw.
        onPreferencesLoaded_();
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
    }

    /**
     * findPreference on this preference screen is a deprecated API, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void onPreferencesLoaded_() {
        weatherScreen = findPreference(getString(R.string.pref_weather_key));
        dashBg = findPreference(getString(R.string.pref_dash_color_key));
        lcdBg = findPreference(getString(R.string.pref_lcd_color_key));
        panelBg = findPreference(getString(R.string.pref_panel_color_key));
        unit = findPreference(getString(R.string.pref_unit_key));
        // Every listener returns true, which lets the preference store the new value after the
        // handler has run. A non-String value would throw ClassCastException at the cast.
        panelBg.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsActivity_.this.panelChanged(((String) newValue));
                return true;
            }

        }
        );
        dashBg.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsActivity_.this.dashChanged(((String) newValue));
                return true;
            }

        }
        );
        lcdBg.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsActivity_.this.lcdChanged(((String) newValue));
                return true;
            }

        }
        );
        unit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsActivity_.this.unitChanged(((String) newValue));
                return true;
            }

        }
        );
        // The logo URL preference is not kept in a field, so it is looked up inline just to attach
        // its listener.
        findPreference(getString(R.string.pref_logo_remote_url)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsActivity_.this.logoChanged(((String) newValue));
                return true;
            }

        }
        );
        // Called only after every field above is bound and every listener is attached.
        initPrefs();
    }

}
