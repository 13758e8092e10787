/*
 * Plain data holder with a single public field and no behavior.
 */
package androidx.appcompat.widget;

/**
 * Presenter of a toolbar's expanded action view: d is the item whose action view is expanded, or
 * null.
 */
public final class m2_2 {

    public l.n_2 d;
}
