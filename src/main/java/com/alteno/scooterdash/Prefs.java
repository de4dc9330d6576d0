/*
 * Declares the app-wide settings kept in the default shared preferences, each with its default
 * value. Settings with keyRes use a string-resource key shared with the settings screen. The rest
 * are keyed by their method name and hold cached weather and logo data.
 */
package com.alteno.scooterdash;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface Prefs {

    @DefaultString(keyRes = R.string.pref_unit_key, value = "km/h")
    String units();

    @DefaultLong(0L)
    long lastWeatherUpdate();

    @DefaultString("")
    String lastWeatherJson();

    @DefaultString(keyRes = R.string.pref_dash_color_key, value = "red")
    String dashboardBg();

    @DefaultString(keyRes = R.string.pref_panel_color_key, value = "white")
    String panelBg();

    @DefaultString(keyRes = R.string.pref_lcd_color_key, value = "green")
    String lcdBg();

    @DefaultString(keyRes = R.string.pref_logo_local_file, value = "")
    String localLogoFile();

    /**
     * The logo width and height defaults apply until a downloaded logo stores its scaled size.
     */
    @DefaultInt(128)
    int logoHeight();

    @DefaultInt(272)
    int logoWidth();

}
