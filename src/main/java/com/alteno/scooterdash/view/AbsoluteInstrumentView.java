/*
 * Places a RelativeLayout at a fixed position and size taken from XML attributes. The constructor
 * reads x, y, width and height, scales them into pixels and stores them. onMeasure then forces
 * that size, and onLayout moves the view to that position whatever bounds the parent offered. The
 * parent must use FrameLayout.LayoutParams, because onMeasure casts to them.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alteno.scooterdash.R;
import com.alteno.scooterdash.util.DimensionCalculator;

/**
 * An instrument with a dead location & size
 */
public class AbsoluteInstrumentView extends RelativeLayout {

    /**
     * Scaled pixel position and size. They are set only by the attribute constructor, so they stay
     * 0 when the one-argument constructor is used.
     */
    protected int x;
    protected int y;
    protected int h;
    protected int w;

    public AbsoluteInstrumentView(Context context) {
        super(context);
    }

    public AbsoluteInstrumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // x, y, width and height are read in design units, and any that are missing default to 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AbsoluteInstrumentView, 0, 0);
        int inputX = a.getInt(R.styleable.AbsoluteInstrumentView_x, 0);
        int inputY = a.getInt(R.styleable.AbsoluteInstrumentView_y, 0);
        int inputW = a.getInt(R.styleable.AbsoluteInstrumentView_width, 0);
        int inputH = a.getInt(R.styleable.AbsoluteInstrumentView_height, 0);
        a.recycle();

        // Horizontal values (x, width) use m.x and vertical values (y, height) use m.y, each
        // rounded to the nearest pixel; an input of 100 with a multiplier of 1.5 becomes 150.
        final DimensionCalculator.Multipliers m = DimensionCalculator.getMultipliers(context, isInEditMode());
        x = Math.round(m.x * inputX);
        y = Math.round(m.y * inputY);
        h = Math.round(m.y * inputH);
        w = Math.round(m.x * inputW);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            layout(x, y, x + w, y + h);
        }
        super.onLayout(changed, x, y, x + w, y + h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        params.height = h;
        params.width = w;
        setLayoutParams(params);
        setMeasuredDimension(w, h);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
