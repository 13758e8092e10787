/*
 * Holds an alert dialog's button, its click message and a handler. The constructor creates the
 * handler as a d_2 and gives it only a WeakReference to the dialog, so the handler alone does not
 * keep the dialog alive.
 */
package androidx.appcompat.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * Controller of an alert dialog: b is the dialog, f its button, g the click message sent when f is
 * tapped, and w the handler that delivers button clicks and dismissal (a d_2 of type 0, holding
 * the dialog weakly).
 */
public final class f_2 {

    public final DialogInterface b;
    public Button f;
    public Message g;
    public final Handler w;

    public f_2(DialogInterface dialog) {
        this.b = dialog;
        d_2 handler = new d_2();
        handler.b = new WeakReference(dialog);
        this.w = handler;
    }
}
