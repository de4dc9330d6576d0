/*
 * Registers this view with its own notifier during construction. The first onFinishInflate
 * inflates the indicator layout into this view and notifies, and onViewChanged then assigns the
 * four child fields. internalFindViewById, used for those lookups, searches this view's own
 * children.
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
 * Inflates R.layout.view_indicator into this view once, when the view itself is inflated, then binds
 * its child views.
 */
public final class IndicatorView_ extends IndicatorView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IndicatorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // The notifier that was current before is put back straight after registering, so only
        // this instance's notifier holds the registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the layout twice if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_indicator, this);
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
        // Runs only after the layout is inflated, so the child fields are unset until then.
        indicatorLightLayer = hasViews.internalFindViewById(R.id.indicatorLightLayer);
        indicatorLabel = hasViews.internalFindViewById(R.id.indicatorLabel);
        indicatorIcon = hasViews.internalFindViewById(R.id.indicatorIcon);
        badge = hasViews.internalFindViewById(R.id.badge);
    }

}
