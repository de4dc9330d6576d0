/*
 * Shows the current speed and a trip distance taken from location updates, in metric or imperial
 * units. init picks the unit system from the given label and can clear the trip. Each
 * onLocationChanged converts the reported speed and, while moving, adds the distance from the
 * previous fix. The trip is kept in meters and converted only for display.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.AttributeSet;

import com.alteno.scooterdash.Constants;
import com.alteno.scooterdash.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_speed)
public class SpeedView extends AbsoluteInstrumentView implements LocationListener {


    @ViewById LCDTextView speedValue;
    @ViewById PanelTextView speedUnit;
    @ViewById LCDTextView tripValue;
    @ViewById PanelTextView tripUnit;

    Location lastLocation;
    final NumberFormat speedFormat = new DecimalFormat("0");
    /**
     * Four zero-padded integer digits and one decimal; 2500 m in metric is 2.5 km and shows as
     * "0002.5".
     */
    final NumberFormat tripFormat = new DecimalFormat("0000.0");

    boolean imperial = false;

    float distanceTraveled = 0f;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String measureSystem, boolean resetTrip) {
        // The speed unit label is the measure system string itself, and imperial applies only when
        // that string equals Constants.SPEED_IMPERIAL.
        imperial = measureSystem.equals(Constants.SPEED_IMPERIAL);
        if (resetTrip) {
            reset();
        }
        renderDistance();

        String tripUnitLabel = getResources().getString(imperial ? R.string.unit_dist_imperial : R.string.unit_dist_metric);
        tripUnit.setText(tripUnitLabel);
        speedUnit.setText(measureSystem);
    }

    public void reset() {
        distanceTraveled = 0f;
        renderDistance();
        setSpeedValue(0f);
    }

    /**
     * The speed is in mph or km/h, the unit shown.
     */
    private void setSpeedValue(float speed) {
        speedValue.setText(speedFormat.format(speed));
        requestLayout();
    }

    private void renderDistance() {
        setTripValue(distanceTraveled / (imperial ? Constants.MILES_MULTIPLIER : 1000f));
    }

    private void setTripValue(float distance) {
        tripValue.setText(tripFormat.format(distance));
    }

    @Override
    public void onLocationChanged(Location location) {
        float metersPerSecond = location.getSpeed();
        setSpeedValue(metersPerSecond * (imperial ? Constants.MPH_MULTIPLIER : Constants.KMH_MULTIPLIER));
        // Distance is added only when a previous fix exists and the reported speed is above 0.
        // lastLocation is still replaced every time, so movement between fixes while standing
        // still is never counted.
        if (lastLocation != null && metersPerSecond > 0) {
            distanceTraveled += location.distanceTo(lastLocation);
            renderDistance();
        }
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {
    }
}
