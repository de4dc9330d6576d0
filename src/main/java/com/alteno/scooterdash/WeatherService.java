/*
 * Retrofit interface for the current-weather endpoint. It queries by latitude and longitude in
 * metric units and delivers the parsed result asynchronously to the callback.
 */
package com.alteno.scooterdash;

import com.alteno.scooterdash.view.WeatherResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WeatherService {
    @GET("/data/2.5/weather?units=metric&APPID=YOUR_OPENWEATHERMAP_APP_ID")
    void getForecast(@Query("lat") double latitude,
                     @Query("lon") double longitude,
                     Callback<WeatherResponse> callback);
}
