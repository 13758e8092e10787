package k;

import android.view.MenuItem;

/**
 * Callback of an action mode (k.b_2).
 */
public interface a_2 {

    /** An item of the mode's menu was clicked; returns true when handled. */
    boolean e(b_2 mode, MenuItem item);

    /** The mode is being invalidated: update the menu; returns true when it changed. */
    boolean g(b_2 mode, l.l_2 menu);

    /** The mode has finished. */
    void j(b_2 mode);
}
