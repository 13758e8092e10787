/*
 * Action mode run by the window decor delegate i, showing its title, subtitle, custom view and
 * menu on the delegate's context bar q. Selections in its own menu builder reach the callback g
 * through a(), and i() re-prepares the menu through g. b() ends the mode, and both b() and i() act
 * only while the delegate's current mode t is this instance. Once b() clears g, e() ignores later
 * menu changes.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class d0_2 extends k.b_2
        implements l.j_2 {

    /**
     * Weak so the mode alone does not keep the custom view alive; c() returns null when none was
     * set or it has been collected.
     */
    public WeakReference h;
    public final e0_2 i;
    public final Context e;
    public k.a_2 g;
    public final l.l_2 f;

    public d0_2(e0_2 windowDecorDelegate, Context context, n_2 callback) {
        this.i = windowDecorDelegate;
        this.e = context;
        this.g = callback;
        l.l_2 menuBuilder = new l.l_2(context);
        menuBuilder.l = 1;
        this.f = menuBuilder;
        // Registers this as the menu builder's callback, so item selections come back through a().
        menuBuilder.e = this;
    }

    @Override
    public final boolean a(l.l_2 menuBuilder, MenuItem menuItem) {
        k.a_2 callback = this.g;
        if (callback != null) {
            return callback.e(this, menuItem);
        }
        return false;
    }

    @Override
    public final void b() {
        e0_2 windowDecorDelegate = this.i;
        // After b() has run, t no longer points here, so a repeated call does nothing.
        if (windowDecorDelegate.t != this) {
            return;
        }
        // While A is set the callback is parked in the delegate's u and v; the transition-end
        // listener calls j later and clears them.
        if (windowDecorDelegate.A) {
            windowDecorDelegate.u = this;
            windowDecorDelegate.v = this.g;
        } else {
            this.g.j(this);
        }
        this.g = null;
        windowDecorDelegate.P(false);
        ActionBarContextView actionBarContextView = windowDecorDelegate.q;
        // The context bar's children and fields are cleared only when its m is null.
        if (actionBarContextView.m == null) {
            actionBarContextView.removeAllViews();
            actionBarContextView.n = null;
            actionBarContextView.e = null;
        }
        windowDecorDelegate.p.a.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // Restores hide-on-content-scroll from the delegate's F now that the mode is gone.
        windowDecorDelegate.n.setHideOnContentScrollEnabled(windowDecorDelegate.F);
        windowDecorDelegate.t = null;
    }

    @Override
    public final View c() {
        Reference reference = this.h;
        if (reference != null) {
            return (View) reference.get();
        }
        return null;
    }

    @Override
    public final l.l_2 d() {
        return this.f;
    }

    @Override
    public final void e(l.l_2 menuBuilder) {
        if (this.g == null) {
            return;
        }
        i();
        androidx.appcompat.widget.m_2 presenter = this.i.q.f;
        if (presenter != null) {
            presenter.l();
        }
    }

    @Override
    public final MenuInflater f() {
        return new k.i_2(this.e);
    }

    @Override
    public final CharSequence g() {
        return this.i.q.getSubtitle();
    }

    @Override
    public final CharSequence h() {
        return this.i.q.getTitle();
    }

    @Override
    public final void i() {
        e0_2 windowDecorDelegate = this.i;
        // Because b() resets t, this check also keeps the nulled g from being called after the
        // mode ends.
        if (windowDecorDelegate.t != this) {
            return;
        }
        l.l_2 menuBuilder = this.f;
        // w() and v() bracket the prepare call; the finally keeps them paired even if g throws.
        menuBuilder.w();
        try {
            this.g.g(this, menuBuilder);
        } finally {
            menuBuilder.v();
        }
    }

    @Override
    public final boolean j() {
        return this.i.q.t;
    }

    @Override
    public final void k(View view) {
        this.i.q.setCustomView(view);
        this.h = new WeakReference(view);
    }

    @Override
    public final void l(int resId) {
        // Resolves the resource through the delegate's context l, so l(id) and m(text) end in the
        // same setter.
        m(this.i.l.getResources().getString(resId));
    }

    @Override
    public final void m(CharSequence subtitle) {
        this.i.q.setSubtitle(subtitle);
    }

    @Override
    public final void n(int resId) {
        o(this.i.l.getResources().getString(resId));
    }

    @Override
    public final void o(CharSequence title) {
        this.i.q.setTitle(title);
    }

    @Override
    public final void p(boolean titleOptional) {
        // d is inherited from k.b_2 and mirrors the flag given to the context bar.
        this.d = titleOptional;
        this.i.q.setTitleOptional(titleOptional);
    }
}
