/*
 * Uses the same fixed-position scheme as AbsoluteInstrumentView, but for a TextView: it reads the
 * same AbsoluteInstrumentView attributes, scales them to pixels and applies them during layout and
 * measure. Unlike that class, onLayout keeps the size the parent gave and only moves the view to
 * x, y. A size is forced only when both the scaled width and height are above 0.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alteno.scooterdash.R;
import com.alteno.scooterdash.util.DimensionCalculator;

/**
 * An instrument with a dead location & size
 */
public abstract class AbsoluteTextView extends TextView {

    protected int x;
    protected int y;
    protected int h;
    protected int w;

    public AbsoluteTextView(Context context) {
        super(context);
    }

    public AbsoluteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AbsoluteInstrumentView, 0, 0);
        int inputX = a.getInt(R.styleable.AbsoluteInstrumentView_x, 0);
        int inputY = a.getInt(R.styleable.AbsoluteInstrumentView_y, 0);
        int inputW = a.getInt(R.styleable.AbsoluteInstrumentView_width, 0);
        int inputH = a.getInt(R.styleable.AbsoluteInstrumentView_height, 0);
        a.recycle();

        final DimensionCalculator.Multipliers m = DimensionCalculator.getMultipliers(context, isInEditMode());
        x = Math.round(m.x * inputX);
        y = Math.round(m.y * inputY);
        h = Math.round(m.y * inputH);
        w = Math.round(m.x * inputW);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Shifts the view to x, y and keeps the parent's width and height; bounds 0,0,120,40
            // with x=30 and y=10 become 30,10,150,50.
            layout(x, y, x + (right - left), y + (bottom - top));
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero or missing width or height, the FrameLayout.LayoutParams cast is skipped and
        // the TextView measures itself normally.
        if (h > 0 && w > 0) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

            params.height = h;
            params.width = w;
            setLayoutParams(params);
            setMeasuredDimension(w, h);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
