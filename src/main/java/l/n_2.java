/*
 * Tracks whether an item's action view is expanded; collapsing clears the flag.
 */
package l;

/**
 * A menu item whose action view can be expanded in place of the item.
 */
public class n_2 {

    private boolean expanded;

    /** Collapses the item's expanded action view; returns false when it was not expanded. */
    public boolean collapseActionView() {
        // There is nothing to undo, so callers get false.
        if (!this.expanded) {
            return false;
        }
        this.expanded = false;
        return true;
    }
}
