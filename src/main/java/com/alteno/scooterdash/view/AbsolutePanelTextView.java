package com.alteno.scooterdash.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.alteno.scooterdash.Constants;

/**
 * A panel label in the panel font, placed in design coordinates.
 */
public class AbsolutePanelTextView extends AbsoluteTextView {

    public AbsolutePanelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), Constants.PANEL_FONT));
    }
}
