/*
 * Click handler with three modes chosen by kind: 0 flashes the LED and runs the payload Runnable,
 * 1 records the payload command as the last one, redraws the dial pad, sends it and gives a key
 * haptic, and any other value closes the selector and selects the payload device.
 */
package app.remote.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final RemoteActivity activity;
    public final Object payload;

    public ButtonClickListener(RemoteActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0:
            activity.flashLed();
            ((Runnable) payload).run();
            return;
        case 1:
            String command = (String) payload;
            activity.lastCommand = command;
            activity.dialPad.invalidate();
            activity.sendCommand(command);
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            return;
        default:
            // Relies on selectorDialog still being set, because PopupDismissListener sets it to
            // null once the dialog is dismissed.
            activity.selectorDialog.dismiss();
            activity.selectDevice((ServerAddress) payload);
        }
    }
}
