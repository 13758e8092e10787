/*
 * Static helper that forwards an insets request to the given view.
 */
package f0;

import android.view.View;

/**
 * View helpers.
 */
public final class r_2 {

    /** Asks for a new dispatch of window insets to the view. */
    public static void c(View view) {
        // Available from API 20.
        view.requestApplyInsets();
    }
}
