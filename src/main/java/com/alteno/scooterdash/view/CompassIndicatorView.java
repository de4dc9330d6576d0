package com.alteno.scooterdash.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.AttributeSet;

import com.alteno.scooterdash.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Shows the heading of each GPS fix as a compass point on the indicator's label.
 */
@EViewGroup(R.layout.view_indicator)
public class CompassIndicatorView extends IndicatorView implements LocationListener {

    private static final String[] POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public CompassIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each point covers 45 degrees centred on it, so 350 and 10 both show N.
        setText(POINTS[Math.round(location.getBearing() / 45f) % POINTS.length]);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}
}
