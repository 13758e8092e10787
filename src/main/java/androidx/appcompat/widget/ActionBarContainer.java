/*
 * A FrameLayout that can block focus for its children. setTransitioning(true) switches to
 * FOCUS_BLOCK_DESCENDANTS, and false restores FOCUS_AFTER_DESCENDANTS, under which children are
 * offered focus before the container itself.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container of the action bar. While it is transitioning (shown or hidden by an animation) its
 * children cannot take focus.
 */
public class ActionBarContainer extends FrameLayout {

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitioning(boolean transitioning) {
        setDescendantFocusability(transitioning ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
}
