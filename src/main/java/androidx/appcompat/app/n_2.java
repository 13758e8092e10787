/*
 * Serves two roles: it is a decoded method call that handlers read through d and e, and it is a
 * k.a_2 callback. Every callback method returns false or does nothing, and the constructor keeps
 * only the method and its arguments.
 */
package androidx.appcompat.app;

import android.view.MenuItem;

/**
 * A method call: d is the method name and e its arguments. As an action-mode callback (d0_2) it
 * handles no items and changes no menu, and has nothing to release when the mode ends.
 */
public final class n_2 implements k.a_2 {

    public final String d;
    public final Object e;

    /** kind (16 from the codec) and flag select this role; nothing reads them afterwards. */
    public n_2(String method, Object arguments, int kind, boolean flag) {
        this.d = method;
        this.e = arguments;
    }

    @Override
    public final boolean e(k.b_2 mode, MenuItem item) {
        return false;
    }

    @Override
    public final boolean g(k.b_2 mode, l.l_2 menu) {
        return false;
    }

    @Override
    public final void j(k.b_2 mode) {
    }
}
