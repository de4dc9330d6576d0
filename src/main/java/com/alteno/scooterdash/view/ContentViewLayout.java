/*
 * Sizes a FrameLayout from the full physical screen size, with the height capped at
 * Constants.RATIO of the width. The constructor works out the screen's pixel size once, in one of
 * three ways depending on platform level and home key. onMeasure then forces that size through the
 * FrameLayout.LayoutParams that the parent must provide.
 */
package com.alteno.scooterdash.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alteno.scooterdash.Constants;

public class ContentViewLayout extends FrameLayout {

    int h;
    int w;

    @SuppressWarnings("deprecation")
    public ContentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // In the layout editor the key check is not made, and the home key counts as absent.
        final boolean hasHomeButton = isInEditMode() ? false : KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        long realH, realW;
        // From API 17, getRealSize gives the whole display including the system bars, so the other
        // two branches serve only older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            display.getRealSize(realSize);
            realW = realSize.x;
            realH = realSize.y;
        } else if (hasHomeButton) { // Phone with home button, it's the displayed height
            realH = dm.heightPixels;
            realW = dm.widthPixels;
        } else { // No home button: add the navigation bar height
            final Resources resources = context.getResources();
            int navigationBarHeight = 0;
            // getIdentifier returns 0 when the system has no such dimension, which leaves the bar
            // height at 0.
            int navigationHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationHeightId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(navigationHeightId);
            }
            realH = dm.heightPixels + navigationBarHeight;
            realW = dm.widthPixels;
        }
        // Limit the height to a 16:9 ratio of the width
        realH = Math.min(realH, Math.round(realW * Constants.RATIO));

        float scale_x = realW / Constants.REL_WIDTH;
        float scale_y = realH / Constants.REL_HEIGHT;

        h = Math.round(Constants.REL_HEIGHT * scale_y);
        w = Math.round(Constants.REL_WIDTH * scale_x);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        params.width = w;
        params.height = h;
        setLayoutParams(params);
        setMeasuredDimension(w, h);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
