/*
 * Holds a menu builder's default show-as-action value, its callback and a dispatch-stopped flag
 * that w() sets and v() clears.
 */
package l;

import android.content.Context;

/**
 * A menu builder. l is the default show-as-action for its items (1 shows them if there is room)
 * and e the callback items and changes are reported to. Between w() and v() item changes are
 * held back instead of dispatched.
 */
public class l_2 {

    public int l;
    public j_2 e;
    private boolean dispatchStopped;

    /**
     * The context is not kept, and nothing is initialised here.
     */
    public l_2(Context context) {
    }

    /** Stops dispatching item changes until v() is called. */
    public final void w() {
        this.dispatchStopped = true;
    }

    /** Starts dispatching item changes again. */
    public final void v() {
        this.dispatchStopped = false;
    }
}
