/*
 * TextView subclass whose constructor switches the typeface to the panel font loaded from app
 * assets.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alteno.scooterdash.Constants;

/**
 * A label in the panel font.
 */
public class PanelTextView extends TextView {

    public PanelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing font asset makes this throw while the view is being inflated.
        setTypeface(Typeface.createFromAsset(context.getAssets(), Constants.PANEL_FONT));
    }
}
