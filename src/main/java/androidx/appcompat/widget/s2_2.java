/*
 * Plain holder of one view reference, whose visibility e0_2.P switches.
 */
package androidx.appcompat.widget;

import android.view.View;

/**
 * Wrapper of the action bar's toolbar: a is the toolbar view.
 */
public final class s2_2 {

    public View a;
}
