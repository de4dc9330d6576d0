/*
 * Gives typed access to the default SharedPreferences for each setting declared in Prefs, using
 * the same keys and defaults. Each read accessor returns a field bound to one key. edit() returns
 * PrefsEditor_, whose field setters chain and are persisted together by a single apply().
 * Resource-based keys are looked up through the stored Context on every call, so reads, edits and
 * the preference screen all agree on the key strings.
 */
package com.alteno.scooterdash;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_
    extends SharedPreferencesHelper
{

    /**
     * Kept only to turn string-resource ids into key names.
     */
    private Context context_;

    public Prefs_(Context context) {
        // This is the same store PreferenceManager-backed preference screens write to, so values
        // picked in SettingsActivity are what these accessors read.
        super(PreferenceManager.getDefaultSharedPreferences(context));
        context_ = context;
    }

    public PrefsEditor_ edit() {
        return new PrefsEditor_(getSharedPreferences(), context_);
    }

    public StringPrefField units() {
        // This default must match the one in Prefs. Callers compare the value with
        // Constants.SPEED_IMPERIAL, so anything else counts as metric.
        return stringField(context_.getString(R.string.pref_unit_key), "km/h");
    }

    public LongPrefField lastWeatherUpdate() {
        // This key is a literal string. Changing it would leave earlier stored timestamps unread
        // and fall back to 0.
        return longField("lastWeatherUpdate", 0L);
    }

    public StringPrefField lastWeatherJson() {
        return stringField("lastWeatherJson", "");
    }

    public StringPrefField dashboardBg() {
        return stringField(context_.getString(R.string.pref_dash_color_key), "red");
    }

    public StringPrefField panelBg() {
        return stringField(context_.getString(R.string.pref_panel_color_key), "white");
    }

    public StringPrefField lcdBg() {
        return stringField(context_.getString(R.string.pref_lcd_color_key), "green");
    }

    public StringPrefField localLogoFile() {
        return stringField(context_.getString(R.string.pref_logo_local_file), "");
    }

    /**
     * Reads as 128 by 272 until SettingsActivity stores the size of a scaled logo.
     */
    public IntPrefField logoHeight() {
        return intField("logoHeight", 128);
    }

    public IntPrefField logoWidth() {
        return intField("logoWidth", 272);
    }

    /**
     * Each field method returns a field typed on this editor, so put and remove calls chain, for
     * example logoWidth().put(w).logoHeight().put(h). Nothing is written until apply() is called.
     */
    public static final class PrefsEditor_
        extends EditorHelper<PrefsEditor_>
    {

        private Context context_;

        /**
         * Package-private, so callers obtain an editor through Prefs_.edit().
         */
        PrefsEditor_(SharedPreferences sharedPreferences, Context context) {
            super(sharedPreferences);
            context_ = context;
        }

        public StringPrefEditorField<PrefsEditor_> units() {
            return stringField(context_.getString(R.string.pref_unit_key));
        }

        public LongPrefEditorField<PrefsEditor_> lastWeatherUpdate() {
            return longField("lastWeatherUpdate");
        }

        public StringPrefEditorField<PrefsEditor_> lastWeatherJson() {
            return stringField("lastWeatherJson");
        }

        public StringPrefEditorField<PrefsEditor_> dashboardBg() {
            return stringField(context_.getString(R.string.pref_dash_color_key));
        }

        public StringPrefEditorField<PrefsEditor_> panelBg() {
            return stringField(context_.getString(R.string.pref_panel_color_key));
        }

        public StringPrefEditorField<PrefsEditor_> lcdBg() {
            return stringField(context_.getString(R.string.pref_lcd_color_key));
        }

        public StringPrefEditorField<PrefsEditor_> localLogoFile() {
            return stringField(context_.getString(R.string.pref_logo_local_file));
        }

        public IntPrefEditorField<PrefsEditor_> logoHeight() {
            return intField("logoHeight");
        }

        public IntPrefEditorField<PrefsEditor_> logoWidth() {
            return intField("logoWidth");
        }

    }

}
