/*
 * Draws a ring of 24 arc segments on two concentric circles and lights the segments around the
 * wind bearing relative to the travel bearing. Weather responses supply wind speed and bearing,
 * and location updates supply the travel bearing. Each update calls calculateSegmentsAndShow,
 * which needs both the wind speed and the travel bearing before it picks segments for onDraw.
 * startSpinning spins one lit segment per circle for two turns; real data ends the spin early, and
 * if no data has arrived by the end, a four-segment waiting pattern and a toast are shown.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.alteno.scooterdash.R;
import com.alteno.scooterdash.WeatherResponseListener;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class WindDirectionView extends AbsoluteInstrumentView implements WeatherResponseListener, LocationListener {

    private static final String TAG = WindDirectionView.class.getCanonicalName();

    /**
     * NO_VALUE_YET (-1) marks "not received yet" for gpsBearing, windBearing and windSpeed.
     */
    private float gpsBearing = NO_VALUE_YET;
    private static final float NO_VALUE_YET = -1f;
    /**
     * Sentinels for lastMainSegment: NO_DATA_YET means no segments have been computed yet, and
     * NO_DATA_AVAIL means the waiting pattern is shown, so that pattern and its toast appear only
     * once in a row.
     */
    private static final int NO_DATA_AVAIL = -2;
    private static final int NO_DATA_YET = -1;
    private float windBearing = NO_VALUE_YET;
    private float windSpeed = NO_VALUE_YET;

    private int lastMainSegment = NO_DATA_YET;
    private Paint paint;
    private RectF smallerContainer;
    private RectF largerContainer;
    private static final int SEGMENT_AMOUNT = 24;
    private static final float SEGMENT_GAP = 1.5f;
    /**
     * START = -(90 + 7.5 - 0.75) = -96.75, where onDraw starts the arc of segment 0.
     */
    private static final float START = - (90f + ((180f / SEGMENT_AMOUNT) - (SEGMENT_GAP/2)));
    /**
     * Each segment covers 15 - 1.5 = 13.5 degrees and segments start 15 degrees apart, so segment
     * k is centered at -96.75 + 6.75 + 15k = -90 + 15k degrees: segment 0 sits at the top and the
     * index rises clockwise.
     */
    private static final float SEGMENT = (360f / SEGMENT_AMOUNT) - SEGMENT_GAP;
    private static final float STEP = SEGMENT + SEGMENT_GAP;

    private int[] enabledSmallerSegments;
    private int[] enabledLargeSegments;
    private Timer spinTimer;
    private TimerTask spinThatWheel;
    /**
     * The Handler is created on the constructing thread, so timer ticks are posted back to that
     * thread before they touch the segment arrays.
     */
    private final Handler handler = new Handler();


    public WindDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initializeSpinner();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setARGB(196, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20f);
    }

    private void initContainers(Canvas canvas) {
        smallerContainer = new RectF();
        largerContainer = new RectF();

        final float w = canvas.getWidth();
        float containerLarger = 0.95f;
        float containerSmaller = 0.90f;
        // The stroke is 4% of the width, and both boxes are squares sized from the width alone:
        // with w = 200 the stroke is 8, the larger box spans 10 to 190 and the smaller one 20 to
        // 180.
        paint.setStrokeWidth(0.04f * w);
        smallerContainer.set((1f - containerSmaller) * w, (1f - containerSmaller) * w, w * containerSmaller, w * containerSmaller);
        largerContainer.set((1f - containerLarger) * w, (1f - containerLarger) * w, w * containerLarger, w * containerLarger);
    }

    /**
     * This can run only once per view: the single TimerTask built in the constructor cannot be
     * scheduled again, so a second call makes Timer.schedule throw IllegalStateException. Ticks
     * start after 100 ms and repeat every 50 ms.
     */
    public void startSpinning() {
        spinTimer = new Timer();
        spinTimer.schedule(spinThatWheel, 100L, 50L);
    }

    private void initializeSpinner() {
        spinThatWheel = new TimerTask() {
            private int counter;

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted before real data cancelled the timer is dropped.
                        if (spinTimer == null) {
                            return;
                        }
                        // The small segment moves clockwise and the large one moves the opposite
                        // way, at 24 - mainSegment; for 0 that gives 24, which lands on segment 0.
                        final int mainSegment = counter % SEGMENT_AMOUNT;
                        enabledSmallerSegments = new int[] {mainSegment};
                        enabledLargeSegments = new int[] {SEGMENT_AMOUNT - mainSegment};
                        // counter reaches 48 on the 48th tick, giving d = 2, so that tick stops
                        // the spin about 2.45 s after start.
                        final int d = (++counter / SEGMENT_AMOUNT);
                        if (d >= 2) { // stop after two full turns
                            stopSpinning();
                        } else {
                            invalidate();
                            requestLayout();
                        }
                    }
                });
            }
        };
    }

    private void stopSpinning() {
        if (spinTimer != null) {
            spinTimer.cancel();
        }
        spinTimer = null;
        // With true, missing data switches to the waiting pattern; when data is present, the real
        // segments replace the spin.
        calculateSegmentsAndShow(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (enabledLargeSegments != null && enabledSmallerSegments != null) {
            if (smallerContainer == null || largerContainer == null) {
                initContainers(canvas);
            }
            for (int segment : enabledSmallerSegments) {
                canvas.drawArc(smallerContainer, START + (segment * STEP), SEGMENT, false, paint);
            }
            for (int segment : enabledLargeSegments) {
                canvas.drawArc(largerContainer, START + (segment * STEP), SEGMENT, false, paint);
            }
        }
        super.onDraw(canvas);
    }

    private void showDataNotAvailable() {
        if (lastMainSegment != NO_DATA_AVAIL) {
            // Segments 0, 6, 12 and 18 mark the top, right, bottom and left of the ring.
            enabledSmallerSegments = new int[] {0, 6, 12, 18};
            enabledLargeSegments = new int[] {};
            lastMainSegment = NO_DATA_AVAIL;
            Toast.makeText(getContext(), R.string.toast_waiting_for_data, Toast.LENGTH_SHORT).show();
            invalidate();
            requestLayout();
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // CALCULATIONS
    // ------------------------------------------------------------------------------------------------------------

    private float relativeWindBearing() {
        // Adds 360 when the difference is negative, so bearings from 0 up to 360 give a result in
        // that same range; wind 30 and travel 300 give 30 - 300 + 360 = 90.
        return windBearing - gpsBearing + (windBearing < gpsBearing ? 360f : 0f);
    }

    /**
     * Segment boundaries fall at 6.75 + 15k degrees of relative bearing. A bearing of 10 gives
     * floor((10 - 6.75) / 15) + 1 = 1, and 0 gives floor(-0.45) + 1 = 0. A bearing of 355 gives 23
     * + 1 = 24, which the modulo wraps to 0.
     */
    private int mainWindSegment() {
        // compensate for SEGMENT_GAP/2 from START,
        // so that a segment's range starts where its arc starts
        float compensatedStart = SEGMENT/2;

        // Now the main segment from 1, 2, 3 ... to n is easily found:
        return (int) Math.round(Math.floor((relativeWindBearing() - compensatedStart) / STEP) + 1) % SEGMENT_AMOUNT;
    }

    private void calculateSegmentsAndShow(boolean showIfNotAvailable) {

        if (windSpeed == NO_VALUE_YET || gpsBearing == NO_VALUE_YET) {
            if (showIfNotAvailable) {
                showDataNotAvailable();
            }
            return;
        }

        // Real data ends any running spin.
        if (spinTimer != null) {
            spinTimer.cancel();
            spinTimer = null;
        }

        int mainSegment = mainWindSegment();
        final int[] lastSmallerSegments = enabledSmallerSegments;

        // the stronger the wind, the more segments are lit
        if (windSpeed < 3f) {
            // Thresholds 3, 7 and 13 apply to the response's wind speed, lighting 1, 3, 5 or 7
            // small segments and 0, 1, 3 or 5 large ones. Neighbour indices are not wrapped into
            // 0..23; a value such as -1 or 24 still lands on segment 23 or 0, because drawArc
            // angles wrap around the circle.
            enabledSmallerSegments = new int[] {mainSegment};
            enabledLargeSegments = new int[] {};
        } else if (windSpeed < 7f) {
            enabledSmallerSegments = new int[] {mainSegment-1, mainSegment, mainSegment+1};
            enabledLargeSegments = new int[] {mainSegment};
        } else if (windSpeed < 13f) {
            enabledSmallerSegments = new int[] {mainSegment-2, mainSegment-1, mainSegment, mainSegment+1, mainSegment+2};
            enabledLargeSegments = new int[] {mainSegment-1, mainSegment, mainSegment+1};
        } else {
            enabledSmallerSegments = new int[] {mainSegment-3, mainSegment-2, mainSegment-1, mainSegment, mainSegment+1, mainSegment+2, mainSegment+3};
            enabledLargeSegments = new int[] {mainSegment-2, mainSegment-1, mainSegment, mainSegment+1, mainSegment+2};
        }

        // Redraws when the main segment changes, comes out of a sentinel state, or the wind speed
        // lights another number of segments.
        if (lastMainSegment ==NO_DATA_YET || lastMainSegment ==NO_DATA_AVAIL || lastMainSegment != mainSegment
                || !Arrays.equals(lastSmallerSegments, enabledSmallerSegments)) {
            invalidate();
            requestLayout();
        }
        lastMainSegment = mainSegment;
    }

    // ------------------------------------------------------------------------------------------------------------
    // WIND BEARING OBSERVER
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public void OnWeatherListenerInit(boolean imperial) {
    }

    @Override
    public void OnWeatherResponseSuccess(WeatherResponse weather) {
        windSpeed = weather.wind.speed;
        windBearing = weather.wind.deg;
        calculateSegmentsAndShow(false);
    }

    /**
     * A failed response keeps the last wind speed and bearing, so the ring keeps its current
     * segments.
     */
    @Override
    public void OnWeatherResponseFailure() {
    }

    // ------------------------------------------------------------------------------------------------------------
    // GPS BEARING OBSERVER
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(Location newLocation) {
        // The bearing is taken from the first fix and afterwards only at a speed of at least 0.2
        // m/s, so the last heading is kept while stopped.
        if (gpsBearing == NO_VALUE_YET || !(newLocation.getSpeed() < .2f)) {
            gpsBearing = newLocation.getBearing();
            calculateSegmentsAndShow(false);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {
        Log.d(TAG, "Enabled location provider: "+s);
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.d(TAG, "Disabled location provider: "+s);
    }
}
