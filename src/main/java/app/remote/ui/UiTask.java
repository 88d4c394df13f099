/*
 * Small UI jobs selected by kind: 0 shows the soft keyboard for an EditText, 1 shows a pairing
 * failure in the PIN dialog and refocuses the PIN field, and any other value sends a string
 * through a DebouncedSearchWatcher's activity as TEXT_INPUT.
 */
package app.remote.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telvadex.remote.RemoteActivity;

public final class UiTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public UiTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            ((InputMethodManager) ((RemoteActivity) first).getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput((EditText) second, InputMethodManager.SHOW_IMPLICIT);
            return;
        case 1:
            RemoteActivity remote = (RemoteActivity) first;
            // A failure that arrives after the activity is finishing or destroyed is dropped, so
            // no views are touched.
            if (remote.isFinishing() || remote.isDestroyed()) {
                return;
            }
            // The message comes from the exception, such as the server error that PairTask wraps
            // in an IOException.
            remote.pinMessage.setText("No se pudo vincular: " + ((Exception) second).getMessage());
            remote.pinInput.requestFocus();
            return;
        default:
            DebouncedSearchWatcher watcher = (DebouncedSearchWatcher) first;
            // Sends the string given at construction, not the current contents of any field.
            watcher.activity.dispatchCommand("TEXT_INPUT", (String) second, 0.0f, 0.0f, -1);
        }
    }
}
