/*
 * Start-up tests run with native graphics, so drawing produces real pixels. The first test
 * launches through Dash and checks that each instrument view is bound and shows its default
 * background, logo, metric units and zero readings. It then waits for layout and renders the whole
 * decor view into a PNG. The second test builds a ContentViewLayout while SDK_INT is forced to
 * JELLY_BEAN and compares its measured size with the live panel's. The @After hook drains the wind
 * dial's timer so it does not reach the next test.
 */
package com.alteno.scooterdash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alteno.scooterdash.view.ContentViewLayout;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher intent and saves what it shows, once its first frame is laid
 * out, to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardStartTest {

    @After
    public void settle() {
        Dash.settle();
    }

    @Test
    public void startsWithDefaultsFromLauncher() throws Exception {
        DashboardActivity dash = Dash.launch();

        for (View view : new View[] {dash.contentView, dash.speedView, dash.compassIndicator,
                dash.batteryIndicator, dash.ringIndicator, dash.smsIndicator, dash.weatherView,
                dash.windDirectionView, dash.controlsView, dash.logo, dash.dashBg}) {
            assertNotNull(view);
        }
        assertEquals(4, dash.panelViews.size());

        assertEquals(R.drawable.bg_gradient_red, shadowOf(dash.dashBg.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.panel_white, shadowOf(dash.contentView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.lcd_speed, shadowOf(dash.speedView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.lcd_weather, shadowOf(dash.weatherView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.lcd_bg_wind, shadowOf(dash.windDirectionView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.logo_scooter, shadowOf(dash.logo.getDrawable()).getCreatedFromResId());
        // 272 by 128 is the same box that LogoTest expects for the bundled logo and fits
        // downloaded pictures into.
        assertEquals(272, dash.logo.getWidth());
        assertEquals(128, dash.logo.getHeight());

        // Before any GPS fix the speed shows zero in km/h and the trip shows four integer digits
        // and one decimal in km.
        assertEquals("0", Dash.text(dash, R.id.speedValue));
        assertEquals("km/h", Dash.text(dash, R.id.speedUnit));
        assertEquals("0000.0", Dash.text(dash, R.id.tripValue));
        assertEquals("km", Dash.text(dash, R.id.tripUnit));

        // The instruments take their places in the frame after the wind dial's first spin tick
        // asks for a layout: the picture waits for that frame.
        View speedValue = dash.findViewById(R.id.speedValue);
        Dash.waitFor(() -> {
            // idleFor moves the paused looper clock on by 100 ms each round, so delayed timer
            // ticks fall due. waitFor repeats this until the speed value fits inside its LCD, or
            // until 10 s have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return speedValue.getRight() <= dash.speedView.getWidth();
        });
        View screen = dash.getWindow().getDecorView();
        // The decor view must span the full 1920 by 1080 design size before it is drawn, so a
        // wrong size fails here instead of producing a cropped picture.
        assertEquals(1920, screen.getWidth());
        assertEquals(1080, screen.getHeight());
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path needs a target directory under the working directory, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Below API 17 the panel is sized from the display metrics, as wide as from API 17 on.
     */
    @Test
    public void panelTakesTheScreenWidthBeforeApi17() {
        DashboardActivity dash = Dash.launch();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only around the constructor; the finally block restores it so later
        // code and tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        ContentViewLayout panel;
        try {
            panel = new ContentViewLayout(dash, null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Layout params are attached first because the assertions read the width and height the
        // panel writes into them during measure.
        panel.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        // A spec of 0 is UNSPECIFIED with size 0, so the panel's size cannot come from the
        // parent's constraints.
        panel.measure(0, 0);
        assertEquals(dash.contentView.getWidth(), panel.getLayoutParams().width);
        assertEquals(dash.contentView.getHeight(), panel.getLayoutParams().height);
    }
}
