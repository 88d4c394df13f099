/*
 * When the view gains focus, records this listener's command as the activity's last command and
 * redraws the dial pad. On any focus change it scales the view to 1.17 or back to 1.0 over 140 ms.
 */
package app.remote.ui;

import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class FocusSelectListener implements View.OnFocusChangeListener {
    public final RemoteActivity activity;
    public final String command;

    public FocusSelectListener(RemoteActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        RemoteActivity remote = activity;
        if (focused) {
            remote.lastCommand = command;
            remote.dialPad.invalidate();
        }
        view.animate().scaleX(focused ? 1.17f : 1.0f).scaleY(focused ? 1.17f : 1.0f).setDuration(140).start();
    }
}
