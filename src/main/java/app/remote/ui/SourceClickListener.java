/*
 * Makes the clicked source tile the activity's one selected view and sends its command. The
 * previous selection is cleared unless it is this same tile. This tile is then marked selected,
 * gets a highlighted background with radius 15, scales to 1.08 and rises 7 dp over 160 ms.
 */
package app.remote.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.telvadex.remote.RemoteActivity;

public final class SourceClickListener implements View.OnClickListener {
    public final RemoteActivity activity;
    public final FrameLayout frame;
    public final String command;

    public SourceClickListener(RemoteActivity activity, FrameLayout frame, String command) {
        this.activity = activity;
        this.frame = frame;
        this.command = command;
    }

    @Override
    public final void onClick(View view) {
        RemoteActivity activity = this.activity;
        if (activity.selectedView != frame) {
            activity.clearSelectedView();
        }
        activity.selectedView = frame;
        frame.setSelected(true);
        frame.setBackground(activity.rippleBackground(true, 15));
        frame.animate().scaleX(1.08f).scaleY(1.08f).translationZ(activity.dp(7)).setDuration(160).start();
        activity.sendCommand(command);
    }
}
