/*
 * Confirm action for two text-entry dialogs, chosen by constructor. Kind 0 removes any queued
 * Runnable, sends the whole field text as TEXT_INPUT and closes the keyboard dialog. Kind 1 passes
 * the trimmed text to an ActionCallback and closes the dialog held in the array.
 */
package app.remote.ui;

import android.app.Dialog;
import android.widget.EditText;

import com.telvadex.remote.RemoteActivity;

public final class InputDialogTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final EditText editText;
    /**
     * Holds a Runnable[] or a Dialog[] to match kind. These one-element arrays act as holders
     * whose slot 0 can be filled after this task is built.
     */
    public final Object[] slots;

    public InputDialogTask(RemoteActivity activity, Runnable[] runnables, EditText editText) {
        kind = 0;
        this.owner = activity;
        this.slots = runnables;
        this.editText = editText;
    }

    public InputDialogTask(ActionCallback callback, EditText editText, Dialog[] dialogs) {
        kind = 1;
        this.owner = callback;
        this.editText = editText;
        this.slots = dialogs;
    }

    @Override
    public final void run() {
        EditText field = editText;
        switch (kind) {
        case 0:
            RemoteActivity activity = (RemoteActivity) owner;
            Runnable pending = ((Runnable[]) slots)[0];
            // Removes the queued Runnable first so it cannot run again after this direct send.
            if (pending != null) {
                field.removeCallbacks(pending);
            }
            activity.dispatchCommand("TEXT_INPUT", field.getText().toString(), 0, 0, -1);
            activity.keyboardDialog.dismiss();
            return;
        default:
            // Trimming means whitespace-only input reaches the callback as an empty string, which
            // AliasInputCallback ignores.
            String value = field.getText().toString().trim();
            ((ActionCallback) owner).onAction(value);
            ((Dialog[]) slots)[0].dismiss();
        }
    }
}
