/*
 * Tracks only whether the overflow menu is showing; l sets the flag once, and nothing here clears
 * it.
 */
package androidx.appcompat.widget;

/**
 * Presenter of an action menu.
 */
public final class m_2 {

    private boolean overflowShown;

    /** Shows the overflow menu; returns false when it was already showing. */
    public final boolean l() {
        if (this.overflowShown) {
            return false;
        }
        this.overflowShown = true;
        return true;
    }
}
