/*
 * Forwards a tapped list position and the dialog to the click listener h, then dismisses the
 * dialog unless the params flag i is set.
 */
package androidx.appcompat.app;

import android.view.View;
import android.widget.AdapterView;

public final class b_2 implements AdapterView.OnItemClickListener {

    public final c_2 d;
    public final f_2 c;

    public b_2(c_2 params, f_2 dialog) {
        this.d = params;
        this.c = dialog;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
        c_2 dialogParams = this.d;
        dialogParams.h.onClick(this.c.b, position);
        if (!dialogParams.i) {
            this.c.b.dismiss();
        }
    }
}
