/*
 * Sets the activity's selectorDialog to null when the selector closes, so the activity keeps no
 * reference to a closed dialog.
 */
package app.remote.ui;

import android.content.DialogInterface;

import com.telvadex.remote.RemoteActivity;

public final class PopupDismissListener implements DialogInterface.OnDismissListener {
    public final RemoteActivity activity;

    public PopupDismissListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.selectorDialog = null;
    }
}
