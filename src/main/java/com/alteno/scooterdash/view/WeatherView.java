/*
 * Shows temperature and wind speed from weather responses, in metric or imperial units.
 * OnWeatherListenerInit sets the unit system and shows N/A. A successful response stores the
 * Celsius temperature and the wind speed and writes them, and a failure returns the display to
 * N/A. refreshUnits rewrites the stored values in a new unit system without waiting for a new
 * response.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alteno.scooterdash.Constants;
import com.alteno.scooterdash.R;
import com.alteno.scooterdash.WeatherResponseListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_weather)
public class WeatherView extends AbsoluteInstrumentView implements WeatherResponseListener {

    private static final String TAG = WeatherView.class.getCanonicalName();

    @ViewById protected LCDTextView windValue;
    @ViewById protected PanelTextView windUnit;
    @ViewById protected LCDTextView tempValue;
    @ViewById protected PanelTextView tempUnit;

    boolean imperial = false;

    NumberFormat temperatureFormat = new DecimalFormat("0");
    NumberFormat windFormat = new DecimalFormat("0");

    /**
     * The last values from a successful response, in Celsius and meters per second. They stay 0
     * until a response arrives, so calling refreshUnits before that writes 0 values.
     */
    double currentTemp;
    double currentWind;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static double celsiusInFahrenheit(double celsius) {
        // For example, 20 °C gives 9*20/5+32 = 68 °F.
        return 9 * celsius / 5 + 32;
    }

    /**
     * Shows the temperature value & unit
     * @param celsiusValue in degrees Celsius
     */
    private void writeTemperatureValue(double celsiusValue) {
        double temp = imperial ? celsiusInFahrenheit(celsiusValue) : celsiusValue;
        // The plus sign is chosen from the Celsius value, not from the shown value: in imperial,
        // 20 °C shows +68, while -5 °C shows 23 with no sign.
        tempValue.setText((celsiusValue > 0 ? "+" : "")+ temperatureFormat.format(temp));
        tempUnit.setText(imperial ? R.string.unit_temperature_imperial : R.string.unit_temperature_metric);
    }

    private void noDataAvailable() {
        tempValue.setText("N/A");
        tempUnit.setText("");
        windValue.setText("N/A");
        windUnit.setText("");
    }

    /**
     * Shows the wind value & unit
     * @param value in meters/second
     */
    private void writeWindValue(double value) {
        windValue.setText(windFormat.format(value * (imperial ? Constants.MPH_MULTIPLIER : 1f)));
        windUnit.setText(imperial ? R.string.unit_wind_imperial : R.string.unit_wind_metric);
        windUnit.setVisibility(VISIBLE);
    }

    /**
     * After a failure, this replaces N/A with the last stored values.
     */
    public void refreshUnits(boolean _imperial) {
        this.imperial = _imperial;
        writeWindValue(currentWind);
        writeTemperatureValue(currentTemp);
    }

    /**
     * Implement WeatherResponseListener
     */
    @Override
    public void OnWeatherListenerInit(boolean _imperial) {
        imperial = _imperial;
        noDataAvailable();
    }

    @Override
    public void OnWeatherResponseSuccess(WeatherResponse weather) {
        currentTemp = weather.main.temp;
        currentWind = weather.wind.speed;
        writeTemperatureValue(currentTemp);
        writeWindValue(currentWind);
    }

    @Override
    public void OnWeatherResponseFailure() {
        noDataAvailable();
    }
}
