/*
 * Keeps references to the views that make up a window's action bar, plus the state of its current
 * action mode and show/hide animation. Only P acts on these references: it swaps visibility
 * between the context view q and the toolbar view inside p, so both must be set before P is
 * called.
 */
package androidx.appcompat.app;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.appcompat.widget.s2_2;

/**
 * The window's action bar: o the container, n the overlay layout, p the toolbar wrapper, q the
 * context view an action mode (t) shows in place of the toolbar.
 */
public final class e0_2 {

    /** The context resources are read from. */
    public Context l;
    public ActionBarOverlayLayout n;
    public ActionBarContainer o;
    public s2_2 p;
    public ActionBarContextView q;
    /** The content view moved along with the container, or null. */
    public View r;
    /** The current action mode, or null. */
    public d0_2 t;
    /** A finished mode whose callback is told once the container has hidden (with v). */
    public k.b_2 u;
    public k.a_2 v;
    /** Whether the bar is hidden, so a finishing mode's callback waits in u and v. */
    public boolean A;
    /** The running show or hide animation of the container, or null. */
    public Animator D;
    /** Whether hide on content scroll is enabled for the overlay layout. */
    public boolean F;
    /** Whether r is moved along with the container when it shows or hides. */
    public boolean z;

    /**
     * Switches between the action mode (true: the context view shows and the toolbar hides) and
     * the toolbar (false).
     */
    public final void P(boolean toActionMode) {
        // GONE takes the context view out of layout entirely when leaving the action mode.
        this.q.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
        // The toolbar becomes INVISIBLE rather than GONE, so it keeps its space and the bar's
        // height does not change while the action mode shows.
        this.p.a.setVisibility(toActionMode ? View.INVISIBLE : View.VISIBLE);
    }
}
