/*
 * Sets the brightness of one activity's window by writing screenBrightness into that window's
 * layout attributes.
 */
package com.meldatec.itangying.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness for one window only; the system setting is left alone.
 */
public final class BrightnessUtil {
    private BrightnessUtil() {
    }

    /**
     * brightness runs from 0 (darkest) to 255 (full); values outside are clamped. It lasts while
     * that activity's window is shown.
     */
    public static void SetSystemLight(int brightness, Activity activity) {
        int value = Math.max(0, Math.min(255, brightness));
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0–255 onto the 0–1 range the attribute takes: 128 gives about 0.502. Because of the
        // clamp, this method never hands the window back to the system brightness.
        lp.screenBrightness = value / 255f;
        window.setAttributes(lp);
    }
}
