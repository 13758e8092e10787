/*
 * A FrameLayout carrying one public presenter field that starts null; it adds no layout behavior.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A toolbar. L is the presenter of its expanded action view, or null.
 */
public class Toolbar extends FrameLayout {

    public m2_2 L;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
