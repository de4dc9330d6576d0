/*
 * Callbacks from WeatherActivity: one at registration with the unit choice, then one for each
 * response or failure.
 */
package com.alteno.scooterdash;

import com.alteno.scooterdash.view.WeatherResponse;

public interface WeatherResponseListener {

    public void OnWeatherListenerInit( boolean useImperial );

    public void OnWeatherResponseSuccess(WeatherResponse weatherResponse);

    public void OnWeatherResponseFailure();
}
