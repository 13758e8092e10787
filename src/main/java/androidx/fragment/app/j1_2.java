/*
 * Holds one static helper that turns the 1-based state numbers into 0-based indexes by subtracting
 * one.
 */
package androidx.fragment.app;

/**
 * Maps MainActivity's states (1 idle to 5 connected) to their ordinals.
 */
public final class j1_2 {

    /** Returns state - 1, so 1 (idle) gives 0 and 5 (connected) gives 4. */
    public static int c(int state) {
        return state - 1;
    }
}
