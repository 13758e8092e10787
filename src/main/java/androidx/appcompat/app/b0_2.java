/*
 * Runs at the end of an action bar transition for the delegate m. Mode 0 finishes hiding the
 * context bar o and delivers any deferred action-mode callback. Any other mode only clears the
 * running transition D and relayouts o.
 */
package androidx.appcompat.app;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class b0_2 extends f3.a_2 {

    /**
     * 0 selects the hide path; any other value selects the plain reset.
     */
    public final int l;
    public final e0_2 m;

    public b0_2(e0_2 windowDecorDelegate, int mode) {
        super();
        this.l = mode;
        this.m = windowDecorDelegate;
    }

    @Override
    public final void a() {
        switch (this.l) {
            case 0: {
                e0_2 windowDecorDelegate = this.m;
                if (windowDecorDelegate.z) {
                    // Translations are reset only when z is set and r exists; o is hidden in
                    // either case.
                    View view = windowDecorDelegate.r;
                    if (view != null) {
                        view.setTranslationY(0.0f);
                        windowDecorDelegate.o.setTranslationY(0.0f);
                    }
                }
                windowDecorDelegate.o.setVisibility(View.GONE);
                windowDecorDelegate.o.setTransitioning(false);
                windowDecorDelegate.D = null;
                // The action mode's b() parks u and v here while the delegate flag A is set; j
                // runs once and both are then cleared, so a later end cannot deliver it twice.
                k.a_2 callback = windowDecorDelegate.v;
                if (callback != null) {
                    callback.j(windowDecorDelegate.u);
                    windowDecorDelegate.u = null;
                    windowDecorDelegate.v = null;
                }
                ActionBarOverlayLayout actionBarOverlayLayout = windowDecorDelegate.n;
                if (actionBarOverlayLayout != null) {
                    f0.r_2.c(actionBarOverlayLayout);
                }
                break;
            }
            default: {
                e0_2 windowDecorDelegate = this.m;
                windowDecorDelegate.D = null;
                windowDecorDelegate.o.requestLayout();
                break;
            }
        }
    }
}
