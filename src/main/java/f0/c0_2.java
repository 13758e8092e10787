package f0;

import java.util.WeakHashMap;

/**
 * Per-view state kept without holding the views alive: each view's running property animation.
 */
public final class c0_2 {

    public static final WeakHashMap a = new WeakHashMap();
}
