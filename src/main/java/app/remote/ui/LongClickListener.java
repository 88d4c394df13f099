/*
 * Long-press handler chosen by kind: 0 sends OK_LONG with long-press haptics, 1 flashes the LED
 * and sends CH_DOWN, and any other value flashes and sends CH_UP. Every branch returns true, which
 * consumes the press so no ordinary click follows it.
 */
package app.remote.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class LongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final RemoteActivity activity;

    public LongClickListener(RemoteActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
        case 0:
            activity.sendCommand("OK_LONG");
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        case 1:
            activity.flashLed();
            activity.sendCommand("CH_DOWN");
            return true;
        default:
            activity.flashLed();
            activity.sendCommand("CH_UP");
            return true;
        }
    }
}
