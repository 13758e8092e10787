/*
 * Plain holder of two alert-list settings with no behavior of its own; they start as null and
 * false.
 */
package androidx.appcompat.app;

import android.content.DialogInterface;

/**
 * Parameters of an alert dialog's item list: h is told which item was picked, and i keeps the
 * dialog open after a pick (as for multi-choice lists).
 */
public final class c_2 {

    public DialogInterface.OnClickListener h;
    public boolean i;
}
