/*
 * TextView subclass whose constructor switches the typeface to the LCD font loaded from app
 * assets.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alteno.scooterdash.Constants;

/**
 * A reading in the LCD font.
 */
public class LCDTextView extends TextView {

    public LCDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing font asset makes this throw while the view is being inflated.
        setTypeface(Typeface.createFromAsset(context.getAssets(), Constants.LCD_FONT));
    }
}
