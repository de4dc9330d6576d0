/*
 * Holds shared fixed values and lookup tables. These cover the screen size the layout is drawn
 * for, unit conversion factors and labels, the default logo size, font asset paths and weather
 * service endpoints. Three maps turn a colour name read from preferences into the Integer ids that
 * DashboardActivity.changeUIColors passes to setBackgroundResource.
 */
package com.alteno.scooterdash;

import java.util.HashMap;
import java.util.Map;

public final class Constants {

    public static final float REL_WIDTH = 1920F;
    public static final float REL_HEIGHT = 1080F;
    /**
     * 1080 / 1920 = 0.5625, the height of the 1920x1080 reference screen per unit of width.
     */
    public static final float RATIO = REL_HEIGHT / REL_WIDTH;
    public static final float MILES_MULTIPLIER = 1609.344F;
    /**
     * Multiplying metres per second by 3.6 gives km/h, e.g. 10 m/s gives 36 km/h.
     */
    public static final float KMH_MULTIPLIER = 3.6F;
    public static final float MPH_MULTIPLIER = 2.23694F;

    public static final String SPEED_METRIC = "km/h";
    public static final String SPEED_IMPERIAL = "mph";

    public static final float LOGO_WIDTH = 272f;
    public static final float LOGO_HEIGHT = 128f;
    /**
     * 272 / 128 = 2.125, the default logo's width per unit of height.
     */
    public static final float LOGO_RATIO = LOGO_WIDTH / LOGO_HEIGHT;

    public static final String LCD_FONT = "fonts/digital7monoitalic.ttf";
    public static final String PANEL_FONT = "fonts/futura.ttf";

    public static final String OPEN_WEATHER_MAP_URL = "http://api.openweathermap.org";
    public static final String OPEN_WEATHER_MAP_PATH_WEATHER = "/data/2.5/weather";
    public static final String OPEN_WEATHER_MAP_KEY = "YOUR_OPEN_WEATHER_MAP_API_KEY";

    /**
     * Keys must match the stored panel background preference values, since changeUIColors looks
     * them up directly.
     */
    public static Map<String, Integer> PANEL_BG = new HashMap<>();
    static {
        PANEL_BG.put("white", R.drawable.panel_white);
        PANEL_BG.put("black", R.drawable.panel_black);
    }

    public static Map<String, Integer> DASH_BG = new HashMap<>();
    static {
        DASH_BG.put("grey", R.drawable.bg_gradient_grey);
        DASH_BG.put("red", R.drawable.bg_gradient_red);
        DASH_BG.put("black", R.drawable.bg_gradient_black);
        DASH_BG.put("white", R.drawable.bg_gradient_white);
        DASH_BG.put("pink", R.drawable.bg_gradient_pink);
        DASH_BG.put("orange", R.drawable.bg_gradient_orange);
        DASH_BG.put("champagne", R.drawable.bg_gradient_champagne);
        DASH_BG.put("california", R.drawable.bg_gradient_california);
    }

    /**
     * Each array is ordered speed, weather, wind: changeUIColors applies index 0 to speedView, 1
     * to weatherView and 2 to windDirectionView.
     */
    public static Map<String, Integer[]> LCD_BG = new HashMap<>();
    static {
        LCD_BG.put("green", new Integer[] {R.drawable.lcd_speed, R.drawable.lcd_weather, R.drawable.lcd_bg_wind});
        LCD_BG.put("grey", new Integer[] {R.drawable.lcd_speed_grey, R.drawable.lcd_weather_grey, R.drawable.lcd_bg_wind_grey});
        LCD_BG.put("blue", new Integer[] {R.drawable.lcd_speed_blue, R.drawable.lcd_weather_blue, R.drawable.lcd_bg_wind_blue});
    }

}
