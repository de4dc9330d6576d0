/*
 * Base activity that supplies weather data to registered listeners. initWeather must run first: it
 * creates the listener list and the Retrofit client. Each location update either fetches fresh
 * weather or, if the cache is under 15 minutes old, replays the cached JSON to the listeners. A
 * successful fetch reaches every listener and is then cached in Prefs_ together with its
 * timestamp. A failure is logged and every listener is told.
 */
package com.alteno.scooterdash;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alteno.scooterdash.view.WeatherResponse;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity
public class WeatherActivity extends Activity implements LocationListener {

    @Pref
    protected Prefs_ prefs;

    /**
     * Measured in milliseconds and compared with the age of lastWeatherUpdate.
     */
    protected static final long MIN_FETCH_WEATHER_FREQUENCY = 900000; // 15 minutes

    private static final String TAG = WeatherActivity.class.getCanonicalName();
    List<WeatherResponseListener> weatherListeners;
    WeatherService weatherService;

    @AfterViews
    protected void initWeather() {
        weatherListeners = new ArrayList<WeatherResponseListener>();
        // The endpoint can be overridden with the weather.url system property. FULL logging
        // records whole requests and responses.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("weather.url", "https://api.openweathermap.org"))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        weatherService = restAdapter.create(WeatherService.class);
    }

    private void cacheWeather(WeatherResponse weather) {
        // The JSON and the timestamp are written in one apply, so the cache age always refers to
        // the stored JSON.
        prefs.edit().lastWeatherJson().put(weather.toJson()).lastWeatherUpdate()
                .put(System.currentTimeMillis()).apply();
    }

    private Callback<WeatherResponse> onWeatherResponse = new Callback<WeatherResponse>()  {
        @Override
        public void success(WeatherResponse weatherResponse, Response response) {
            // A null body is logged only. Listeners are not called and the cache keeps its old
            // value.
            if (weatherResponse == null) {
                Log.w(TAG, "Null weather response: " + response.toString());
                return;
            }
            for (WeatherResponseListener listener : weatherListeners) {
                listener.OnWeatherResponseSuccess( weatherResponse );
            }
            // Listeners are notified before the response is cached.
            cacheWeather(weatherResponse);
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, "Weather API error", error);
            for (WeatherResponseListener listener : weatherListeners) {
                listener.OnWeatherResponseFailure();
            }
        }
    };

    protected void registerWeatherListeners( WeatherResponseListener... listeners ) {
        // The unit is read once per call. Listeners learn it only at registration, so a later
        // change to the unit setting does not reach listeners already registered.
        final boolean useImperial = prefs.units().get().equals(Constants.SPEED_IMPERIAL);
        for( WeatherResponseListener listener : listeners ) {
            // A listener already in the list is skipped, so its init callback runs only once.
            if (!weatherListeners.contains(listener)) {
                weatherListeners.add(listener);
                listener.OnWeatherListenerInit(useImperial);
            }
        }
    }

    public void fetchWeather( Location location ) {
        // Before initWeather has run, the service is null and this call does nothing.
        if (weatherService != null) {
            weatherService.getForecast(location.getLatitude(), location.getLongitude(), onWeatherResponse);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // With the default timestamp of 0 the difference is huge, so a fetch happens. If the last
        // update was 10 minutes ago (600000 ms), the cached JSON is replayed instead.
        if( (System.currentTimeMillis() - prefs.lastWeatherUpdate().get()) > MIN_FETCH_WEATHER_FREQUENCY ) {
            fetchWeather(location);
        } else {
            String oldButUsable = prefs.lastWeatherJson().get();
            // If the cache is empty and still fresh, listeners get nothing until a later update.
            if( !TextUtils.isEmpty(oldButUsable)) {
                for (WeatherResponseListener listener : weatherListeners) {
                    // The cached JSON is parsed again for each listener, so each one receives its
                    // own WeatherResponse object.
                    listener.OnWeatherResponseSuccess(WeatherResponse.fromJson(oldButUsable));
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "Location provider enabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, "Location provider disabled: " + provider);
    }

}
