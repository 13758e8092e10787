/*
 * A plain MenuInflater subclass that adds nothing beyond its context-taking constructor.
 */
package k;

import android.content.Context;
import android.view.MenuInflater;

/**
 * Menu inflater for an action mode's context.
 */
public class i_2 extends MenuInflater {

    public i_2(Context context) {
        super(context);
    }
}
