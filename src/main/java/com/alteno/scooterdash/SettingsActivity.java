/*
 * Shows the settings screen built from R.xml.preferences and keeps its labels in step with the
 * chosen values. After the preferences load, initPrefs puts the selected unit into a title and the
 * colour choices into summaries, and titles the weather entry with the time of the cached weather
 * response. Change handlers refresh those labels. A new logo URL starts a download: the image is
 * scaled to fit the logo box, saved as a PNG under external storage, and its path and size are
 * stored in Prefs_. An empty URL clears the stored logo path.
 */
package com.alteno.scooterdash;

import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alteno.scooterdash.view.WeatherResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.androidannotations.annotations.AfterPreferences;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.PreferenceByKey;
import org.androidannotations.annotations.PreferenceChange;
import org.androidannotations.annotations.PreferenceScreen;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
@PreferenceScreen(R.xml.preferences)
public class SettingsActivity extends PreferenceActivity {

    final private static String TAG = SettingsActivity.class.getCanonicalName();

    @PreferenceByKey(R.string.pref_weather_key)
    Preference weatherScreen;
    @PreferenceByKey(R.string.pref_dash_color_key)
    Preference dashBg;
    @PreferenceByKey(R.string.pref_lcd_color_key)
    Preference lcdBg;
    @PreferenceByKey(R.string.pref_panel_color_key)
    Preference panelBg;
    @PreferenceByKey(R.string.pref_unit_key)
    Preference unit;

    @Pref
    Prefs_ prefs;

    @AfterPreferences
    void initPrefs() {
        // These casts require the four keys to be ListPreference entries in the XML, or a
        // ClassCastException is thrown.
        ListPreference unitPref = (ListPreference) unit;
        ListPreference panelPref = (ListPreference) panelBg;
        ListPreference dashPref = (ListPreference) dashBg;
        ListPreference lcdPref = (ListPreference) lcdBg;

        // The unit is shown in the title rather than the summary, which unitChanged keeps
        // consistent.
        unit.setTitle( getString( R.string.pref_units_title, unitPref.getEntry() ) );
        panelPref.setSummary(panelPref.getEntry());
        dashPref.setSummary(dashPref.getEntry());
        lcdPref.setSummary(lcdPref.getEntry());

        // cacheWeather writes the JSON and the timestamp together, so a response that parses here
        // has a matching update time.
        WeatherResponse wr = WeatherResponse.fromJson(prefs.lastWeatherJson().get());
        long wrAt = prefs.lastWeatherUpdate().get();
        if( wr != null ) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
            Date date = new Date(wrAt);
            // The time comes first, then the short date.
            String dateStr = tf.format(date) + " " + df.format(date);
            // The optional info is wrapped in parentheses, or is an empty string when absent.
            String info = ( wr.getInfo() != null ? "(" + wr.getInfo() + ")" : "" );
            weatherScreen.setTitle( getString( R.string.weather_updated_title, dateStr, info) );
        }
    }

    /**
     * The listener fires before the new value is stored, so the entry is looked up from newColor
     * instead of reading the preference's current entry.
     */
    @PreferenceChange(R.string.pref_panel_color_key)
    void panelChanged(String newColor) {
        panelBg.setSummary(getEntryForValueByIndex(R.array.pref_panel_color_entries,
                R.array.pref_panel_color_values,  newColor));
    }

    @PreferenceChange(R.string.pref_dash_color_key)
    void dashChanged(String newColor) {
        dashBg.setSummary(getEntryForValueByIndex(R.array.pref_dash_color_entries,
                R.array.pref_dash_color_values, newColor));
    }

    @PreferenceChange(R.string.pref_lcd_color_key)
    void lcdChanged(String newColor) {
        lcdBg.setSummary(getEntryForValueByIndex(R.array.pref_lcd_color_entries,
                R.array.pref_lcd_color_values, newColor));
    }

    @PreferenceChange(R.string.pref_unit_key)
    void unitChanged(String newUnit) {
        // This assumes pref_unit_entries lists the metric label first and the imperial label
        // second. For example, "km/h" maps to index 0 unless it equals SPEED_IMPERIAL.
        final int index = newUnit.equals(Constants.SPEED_IMPERIAL) ? 1 : 0;
        String[] entries = getResources().getStringArray(R.array.pref_unit_entries);
        unit.setTitle( getString( R.string.pref_units_title, entries[index] ) );
    }

    @PreferenceChange(R.string.pref_logo_remote_url)
    void logoChanged(String url) {
        // Clearing the URL removes only the stored local file path. The logo file on disk is left
        // in place.
        if (TextUtils.isEmpty(url)) {
            prefs.edit().localLogoFile().remove().apply();
            return;
        }

        // The URL is trimmed before the download. The listener runs once the downloader reports a
        // bitmap or null.
        ImageDownloader mDownloader = new ImageDownloader(this, url.trim(), new ImageDownloader.ImageLoaderListener() {
            @Override
            public void onImageDownloaded(Bitmap bmp) {
                // A null bitmap leaves every stored logo setting unchanged.
                if (bmp == null) {
                    Toast.makeText(SettingsActivity.this, R.string.toast_logo_invalid_url, Toast.LENGTH_LONG).show();
                    return;
                }

                // Fits the image inside LOGO_WIDTH by LOGO_HEIGHT while keeping its aspect ratio.
                // For a 400x100 image, scale is 4. If 4 exceeds LOGO_RATIO, the width stays
                // LOGO_WIDTH and the height becomes round(LOGO_WIDTH / 4). Otherwise the height
                // stays LOGO_HEIGHT and the width becomes round(LOGO_HEIGHT * 4).
                int targetWidth = Math.round(Constants.LOGO_WIDTH), targetHeight = Math.round(Constants.LOGO_HEIGHT);
                float scale = 1f * bmp.getWidth() / bmp.getHeight();
                if (scale > Constants.LOGO_RATIO) {
                    targetHeight = Math.round(targetWidth / scale);
                } else {
                    targetWidth = Math.round(targetHeight * scale);
                }

                // Scaling is done without filtering.
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, false);

                // The path is fixed, so each successful download overwrites the same logo.png.
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Logos";
                File dir = new File(filePath);
                if (!dir.exists()) {
                    // The result of mkdirs is not checked. If it fails, opening the stream throws
                    // FileNotFoundException, which the IOException handler below catches.
                    dir.mkdirs();
                }
                File file = new File(dir, "logo.png");
                try {
                    FileOutputStream fOut = new FileOutputStream(file);

                    // PNG is lossless, and Android ignores the quality value for that format.
                    thumb.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                } catch(IOException e) {
                    Log.e(TAG, "Cannot write smaller logo file", e);
                    Toast.makeText(SettingsActivity.this, "ERROR: Can't save image locally. :( "
                            + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // Size and path are written in one apply, and only after the file was written, so
                // the stored path never refers to a file whose write failed here.
                prefs.edit().logoWidth().put(targetWidth).logoHeight().put(targetHeight)
                        .localLogoFile().put(file.getAbsolutePath()).apply();

            }
        });
        mDownloader.execute();
    }

    /**
     * Maps a stored value to its display label by its position in the values array. This requires
     * both arrays to be in the same order. If the value is not found, indexOf returns -1 and the
     * array access throws.
     */
    String getEntryForValueByIndex(int entryArray, int valueArray, String value) {
        String[] entries = getResources().getStringArray(entryArray),
                 values = getResources().getStringArray(valueArray);
        int index = Arrays.asList(values).indexOf(value);
        return entries[index];
    }

}
