/*
 * Copies each animation frame's value into the LED view's glow and forces a redraw.
 */
package app.remote.ui;

import android.animation.ValueAnimator;

import com.telvadex.remote.RemoteActivity;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RemoteActivity activity;

    public AnimationUpdateListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        RemoteActivity remote = activity;
        // Frames that arrive while the LED view is null are skipped.
        if (remote.ledView != null) {
            // The cast expects a float animator; an int-valued animator would throw
            // ClassCastException.
            remote.ledView.glow = (Float) animator.getAnimatedValue();
            remote.ledView.invalidate();
        }
    }
}
