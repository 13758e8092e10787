/*
 * Converts dp to pixels and reads the screen width, both from the context's current display
 * metrics.
 */
package com.meldatec.itangying.utils;

import android.content.Context;

/**
 * Sizes from the context's display metrics.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.625 is 26.25,
        // which gives 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The width in pixels of the display in its current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
