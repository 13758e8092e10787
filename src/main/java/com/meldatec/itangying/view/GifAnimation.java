/*
 * Plays an AnimationDrawable set as the image drawable while the view is visible, and stops it
 * when hidden.
 */
package com.meldatec.itangying.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

public class GifAnimation extends android.widget.ImageView{
	AnimationDrawable animationDrawable;
	public GifAnimation(Context context) {
		this(context, null);
	}
	public GifAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the drawable set from the XML attributes, which must be an AnimationDrawable or
		// absent; the one-argument constructor passes no attributes, so the field stays null and
		// nothing animates.
		animationDrawable = (AnimationDrawable) getDrawable();
	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// visibility belongs to changedView, which may be this view or one of its ancestors.
		if(visibility==View.VISIBLE){
			if(animationDrawable!=null){
				animationDrawable.start();
			}
		}else{
			if(animationDrawable!=null){
				animationDrawable.stop();
			}
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Starts the animation on every focus change, whether focus is gained or lost.
		if(animationDrawable!=null){
			animationDrawable.start();
		}
	}
}
