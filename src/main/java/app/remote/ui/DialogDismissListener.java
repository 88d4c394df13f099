/*
 * When the dialog closes, removes the Runnable held in slot 0 of a shared array from the
 * EditText's queue, so a delayed task cannot fire after dismissal.
 */
package app.remote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Runnable[] runnables;
    public final EditText editText;

    public DialogDismissListener(Runnable[] runnables, EditText editText) {
        this.runnables = runnables;
        this.editText = editText;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Runnable pending = runnables[0];
        // Slot 0 is null when nothing is scheduled, and then there is nothing to remove.
        if (pending != null) {
            editText.removeCallbacks(pending);
        }
    }
}
