/*
 * Click handler whose action depends on kind: 0 flashes the LED and opens the device selector, 1
 * sends OK, and any other value runs the target as a Runnable.
 */
package app.remote.ui;

import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0:
            RemoteActivity activity = (RemoteActivity) target;
            activity.flashLed();
            activity.showSelectorDialog();
            return;
        case 1:
            ((RemoteActivity) target).sendCommand("OK");
            return;
        // Here target must be a Runnable; any other object fails the cast with ClassCastException.
        default:
            ((Runnable) target).run();
        }
    }
}
