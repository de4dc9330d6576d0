/*
 * Registers itself with a private notifier when constructed. On the first onFinishInflate it
 * inflates the weather layout into itself and notifies, and onViewChanged then assigns the wind
 * and temperature value and unit fields from this view's own children.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alteno.scooterdash.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates R.layout.view_weather into this view once, when the view itself is inflated, then binds
 * its child views.
 */
public final class WeatherView_ extends WeatherView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WeatherView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // The notifier is made current only long enough to register this view, then the previous
        // one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag ensures the layout's children are added once even if onFinishInflate runs
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_weather, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation, so the wind and temperature fields are bound only from that point.
        windValue = hasViews.internalFindViewById(R.id.windValue);
        windUnit = hasViews.internalFindViewById(R.id.windUnit);
        tempValue = hasViews.internalFindViewById(R.id.tempValue);
        tempUnit = hasViews.internalFindViewById(R.id.tempUnit);
    }

}
