/*
 * Routes a click to one of three targets, chosen by the type code fixed at construction. Type 0 is
 * an alert dialog controller: its button sends its message and then asks for dismissal. Type 1 is
 * an action mode, which is finished. Any other type is a toolbar, whose expanded action view is
 * collapsed.
 */
package androidx.appcompat.app;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.m2_2;

public final class a_2 implements View.OnClickListener {

    /**
     * Type code: 0 for the dialog controller, 1 for the action mode, any other value for the
     * toolbar; d must hold the matching type or the cast fails.
     */
    public final int c;
    public final Object d;

    public a_2(int type, Object target) {
        this.c = type;
        this.d = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.c) {
            case 0: {
                f_2 alertDialogController = (f_2) this.d;
                // A view other than f skips the click message but still reaches the dismiss
                // request below.
                Button button = alertDialogController.f;
                // a tap on the button sends a copy of its click message, if it has one
                if (v == button && alertDialogController.g != null) {
                    // Message.obtain sends a copy, so the stored g stays unsent and can be copied
                    // again on the next tap.
                    Message.obtain(alertDialogController.g).sendToTarget();
                }
                // message 1 dismisses the dialog
                alertDialogController.w.obtainMessage(1, alertDialogController.b).sendToTarget();
                break;
            }
            case 1: {
                final k.b_2 actionMode = (k.b_2) this.d;
                actionMode.b();
                break;
            }
            default: {
                Toolbar toolbar = (Toolbar) this.d;
                m2_2 presenter = toolbar.L;
                l.n_2 expandedItem = null;
                // Nothing happens when the toolbar has no presenter or the presenter has no
                // expanded item.
                if (presenter != null) {
                    expandedItem = presenter.d;
                }
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    break;
                }
            }
        }
    }
}
