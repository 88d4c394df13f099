/*
 * Raises a view while it is focused or selected by scaling it to 1.055 and lifting it 7 dp over
 * 175 ms, and swaps in the matching ripple background, so a selected view stays raised after
 * losing focus.
 */
package app.remote.ui;

import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class FocusAnimationListener implements View.OnFocusChangeListener {
    public final RemoteActivity activity;

    public FocusAnimationListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        boolean on = focused || view.isSelected();
        // Views tagged "round" get corner radius 48, and all others get 20.
        int r = "round".equals(view.getTag()) ? 48 : 20;
        view.animate().scaleX(on ? 1.055f : 1.0f).scaleY(on ? 1.055f : 1.0f).translationZ(on ? activity.dp(7) : 0).setDuration(175).start();
        view.setBackground(activity.rippleBackground(on, r));
    }
}
