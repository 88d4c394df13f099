/*
 * Submits the PIN when the keyboard's Done action fires. The listener returns true only for Done,
 * so the system still handles every other editor action.
 */
package app.remote.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.telvadex.remote.RemoteActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final RemoteActivity activity;

    public EditorActionListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = actionId == EditorInfo.IME_ACTION_DONE;
        if (consumed) {
            activity.submitPin();
        }
        return consumed;
    }
}
