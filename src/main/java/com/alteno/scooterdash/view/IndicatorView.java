/*
 * Shows one dashboard indicator: a colored light layer, an optional icon, a label and a numeric
 * badge, all inside a fixed-position AbsoluteInstrumentView. AndroidAnnotations supplies the
 * layout and the @ViewById fields after construction, so the constructor only reads the light
 * color, and init must run once those views exist. turnOn brightens or dims the light through its
 * alpha. addEvent counts one more event on the badge and lights up; reset clears both.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteno.scooterdash.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_indicator)
public class IndicatorView extends AbsoluteInstrumentView {

    private static final String TAG = "IndicatorView";

    @ViewById FrameLayout indicatorLightLayer;
    @ViewById PanelTextView indicatorLabel;
    @ViewById ImageView indicatorIcon;
    @ViewById TextView badge;

    private static final float ALPHA_ON = 1f;
    private static final float ALPHA_OFF = .25f;

    protected boolean on;
    private int lightColor;
    private int badgeCounter;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IndicatorView, 0, 0);

        try {
            // Black is used when the light color is absent.
            lightColor = a.getColor(R.styleable.IndicatorView_lightColor, context.getResources().getColor(R.color.black));
        } finally {
            a.recycle();
        }
    }

    public void init(Drawable icon) {
        if (icon != null) {
            indicatorIcon.setImageDrawable(icon);
            indicatorIcon.setVisibility(VISIBLE);
        }
        ((GradientDrawable) indicatorLightLayer.getBackground().mutate()).setColor(lightColor);
        turnOn(false);
    }

    /**
     * @param value if true it will light up
     */
    @UiThread
    public void turnOn(boolean value) {
        // Before the views are injected this does nothing, and the on flag keeps its old value.
        if (indicatorLightLayer != null) {
            indicatorLightLayer.setAlpha(value ? ALPHA_ON : ALPHA_OFF);
            on = value;
            invalidate();
        }
    }

    public void setText(int stringRes) {
        setText(getResources().getString(stringRes));
    }

    public void setText(String text) {
        if (indicatorLabel == null) {
            Log.w(TAG, "Can not show text on indicator (not there yet): "+text);
        } else {
            indicatorLabel.setVisibility(VISIBLE);
            indicatorLabel.setText(text);
        }
    }

    public void setBadge(int value) {
        badgeCounter = value;
        // A count of 0 or below passes null, which hides the badge; a count of 3 shows "3".
        setBadge(value > 0 ? String.valueOf(value) : null);
    }

    public void setBadge(String text) {
        badge.setText(text);
        badge.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void addEvent() {
        setBadge(++badgeCounter);
        turnOn(true);
    }

    public void reset() {
        badgeCounter = 0;
        setBadge(badgeCounter);
        turnOn(false);
    }
}
