/*
 * A FrameLayout that records, in a private field, whether the action bar should hide as the
 * content scrolls; setHideOnContentScrollEnabled is the only way to set it.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout holding the action bar over the content.
 */
public class ActionBarOverlayLayout extends FrameLayout {

    private boolean hideOnContentScroll;

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets whether the action bar hides as the content scrolls. */
    public void setHideOnContentScrollEnabled(boolean enabled) {
        this.hideOnContentScroll = enabled;
    }
}
