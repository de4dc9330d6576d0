package com.alteno.scooterdash.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.alteno.scooterdash.Constants;

/**
 * Scale from the 1920x1080 design to this screen, measured as ContentViewLayout measures the
 * panel: the real screen width, and the real height capped at 16:9 of that width.
 */
public final class DimensionCalculator {

    public static class Multipliers {
        public float x;
        public float y;
    }

    /**
     * The layout editor has a display of its own, so edit mode is measured the same way.
     */
    public static Multipliers getMultipliers(Context context, boolean inEditMode) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        long realH = Math.min(realSize.y, Math.round(realSize.x * Constants.RATIO));

        Multipliers multipliers = new Multipliers();
        multipliers.x = realSize.x / Constants.REL_WIDTH;
        multipliers.y = realH / Constants.REL_HEIGHT;
        return multipliers;
    }
}
