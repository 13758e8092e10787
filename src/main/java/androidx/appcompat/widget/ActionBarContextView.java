/*
 * Lays out an action mode's bar as a LinearLayout. Title and subtitle are stored, then pushed by
 * initTitle into a vertical title layout that is made on first use; this happens whenever either
 * value changes. A custom view replaces that layout, and setting a title again later builds a new
 * one. Only the custom view and the title layout are added as children here; m, e and f are just
 * held.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar an action mode shows: m the close button, a title and subtitle, n a custom view, e the
 * menu view and f its presenter. t is whether the title may be hidden when space is short.
 */
public class ActionBarContextView extends LinearLayout {

    public View m;
    public View n;
    public View e;
    public m_2 f;
    public boolean t;
    private CharSequence title;
    private CharSequence subtitle;
    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView subtitleView;

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        initTitle();
    }

    public CharSequence getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        initTitle();
    }

    /** Replaces the custom view; while one is set the title is not shown. */
    public void setCustomView(View view) {
        // Only the previous custom view is removed; the title layout stays unless a non-null view
        // arrives.
        if (this.n != null) {
            removeView(this.n);
        }
        this.n = view;
        if (view != null) {
            if (this.titleLayout != null) {
                removeView(this.titleLayout);
                // Nulling the field makes the next setTitle or setSubtitle build fresh text views
                // instead of reusing these.
                this.titleLayout = null;
            }
            addView(view);
        }
        requestLayout();
    }

    public void setTitleOptional(boolean titleOptional) {
        // A layout pass is requested only on a real change; setting the same value twice requests
        // nothing.
        if (titleOptional != this.t) {
            requestLayout();
        }
        this.t = titleOptional;
    }

    /**
     * Shows the title and subtitle in a title layout, made (or put back after removeAllViews) as
     * needed; the subtitle is hidden while empty.
     */
    private void initTitle() {
        if (this.titleLayout == null) {
            this.titleLayout = new LinearLayout(getContext());
            this.titleLayout.setOrientation(LinearLayout.VERTICAL);
            this.titleView = new TextView(getContext());
            this.subtitleView = new TextView(getContext());
            this.titleLayout.addView(this.titleView);
            this.titleLayout.addView(this.subtitleView);
        }
        this.titleView.setText(this.title);
        this.subtitleView.setText(this.subtitle);
        // Example: a null or empty subtitle gives GONE, so the title alone takes the layout's
        // height.
        this.subtitleView.setVisibility(TextUtils.isEmpty(this.subtitle) ? View.GONE : View.VISIBLE);
        // getParent is null both right after creation and after the layout was detached, so this
        // one check re-adds it without ever adding it twice.
        if (this.titleLayout.getParent() == null) {
            addView(this.titleLayout);
        }
    }
}
