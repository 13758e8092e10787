/*
 * Subclass with the standard view constructors and no other behaviour. XML inflation goes through
 * the two-argument form.
 */
package com.meldatec.itangying.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own ImageView, so layouts can name com.meldatec.itangying.view.ImageView; it behaves
 * as android.widget.ImageView.
 */
public class ImageView extends android.widget.ImageView {
    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
