/*
 * Adapter that turns an animation's end into one abstract callback. Other animator events are
 * ignored.
 */
package f3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation listener that runs a() when the animation ends.
 */
public abstract class a_2 extends AnimatorListenerAdapter {

    /** Runs once the animation has ended. */
    public abstract void a();

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also reached after a cancel, because Animator reports end following onAnimationCancel,
        // so a() runs in both cases.
        a();
    }
}
