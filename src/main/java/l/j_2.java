package l;

import android.view.MenuItem;

/**
 * Callback of a menu builder (l.l_2).
 */
public interface j_2 {

    /** An item was selected; returns true when handled. */
    boolean a(l_2 menu, MenuItem item);

    /** The menu's mode or contents changed. */
    void e(l_2 menu);
}
