/*
 * Holds a weather reply mapped by Gson from JSON, whose field names must match wind, main, name
 * and sys, and can turn it back into JSON. getInfo returns "name, country" only when both are
 * present, and null otherwise.
 */
package com.alteno.scooterdash.view;

import com.google.gson.Gson;

public class WeatherResponse {

    Wind wind;
    Temperature main;
    String name;
    Sys sys;

    public class Wind {
        float speed;
        float deg;
    }

    public class Temperature {
        float temp;
        float humidity;
    }

    public class Sys {
        String country;
        long sunrise;
        long sunset;
    }

    public static WeatherResponse fromJson(String json) {
        return json == null ? null : new Gson().fromJson(json, WeatherResponse.class);
    }

    public String getInfo() {
        return (name != null && sys != null && sys.country != null ?
                name+", "+sys.country :
                null);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Both wind and main must be non-null here, or a NullPointerException is thrown.
        StringBuilder sb = new StringBuilder("Weather: ");
        sb.append("(Wind ").append(wind.speed).append("m/s ").append(wind.deg).append("deg), ");
        sb.append("(Temp ").append(main.temp).append("°C ").append(main.humidity).append("% hum)");
        return sb.toString();
    }
}
