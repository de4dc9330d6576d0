/*
 * Registers itself with a private notifier when constructed. On the first onFinishInflate it
 * inflates the speed layout into itself and notifies, and onViewChanged then assigns the speed and
 * trip value and unit fields from this view's own children.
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
 * Inflates R.layout.view_speed into this view once, when the view itself is inflated, then binds
 * its child views.
 */
public final class SpeedView_ extends SpeedView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpeedView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // Swapping the notifier in, registering and swapping the previous one back scopes the
        // registration to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the inflate-and-bind step happen once even if onFinishInflate repeats.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_speed, this);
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
        // The four fields are set here only, after inflation; before onFinishInflate they are not
        // yet bound.
        speedValue = hasViews.internalFindViewById(R.id.speedValue);
        speedUnit = hasViews.internalFindViewById(R.id.speedUnit);
        tripValue = hasViews.internalFindViewById(R.id.tripValue);
        tripUnit = hasViews.internalFindViewById(R.id.tripUnit);
    }

}
