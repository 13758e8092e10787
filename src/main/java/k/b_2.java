/*
 * Declares an abstract action mode whose title, subtitle and custom view are set either from text
 * or from a string resource. Its menu comes from d(), and i() asks the mode's callback to refresh
 * that menu. The only state held here is the public flag d, which sits beside the abstract
 * title-optional accessors j() and p().
 */
package k;

import android.view.MenuInflater;
import android.view.View;

/**
 * An action mode: a contextual bar with a title, subtitle, optional custom view and its own menu.
 */
public abstract class b_2 {

    /** Whether the title may be hidden when space is short (set by p). */
    public boolean d;

    /** Finishes the mode. */
    public abstract void b();

    /** The custom view, or null. */
    public abstract View c();

    /** The mode's menu. */
    public abstract l.l_2 d();

    /**
     * Returns the MenuInflater used to fill the mode's menu from a menu resource.
     */
    public abstract MenuInflater f();

    /** The subtitle. */
    public abstract CharSequence g();

    /** The title. */
    public abstract CharSequence h();

    /** Invalidates the mode so its callback updates the menu. */
    public abstract void i();

    /** Whether the title is optional. */
    public abstract boolean j();

    /** Sets the custom view. */
    public abstract void k(View view);

    /** Sets the subtitle from a string resource. */
    public abstract void l(int resId);

    /** Sets the subtitle. */
    public abstract void m(CharSequence subtitle);

    /** Sets the title from a string resource. */
    public abstract void n(int resId);

    /** Sets the title. */
    public abstract void o(CharSequence title);

    /** Sets whether the title is optional. */
    public abstract void p(boolean titleOptional);
}
