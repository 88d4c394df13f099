/*
 * Debounces edits to an EditText: each edit cancels the task still waiting from the previous edit
 * and posts a new one carrying the current text, so only the last edit in a quick burst is acted
 * on.
 */
package app.remote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.telvadex.remote.RemoteActivity;

/**
 * Handles the typed text only after it has stopped changing for 150 ms.
 */
public final class DebouncedSearchWatcher implements TextWatcher {
    public final RemoteActivity activity;
    /**
     * Slot 0 holds the last posted task, or null before the first edit; an array lets that
     * reference change while the field stays final.
     */
    public final Runnable[] pendingCallbacks;
    public final EditText editText;

    public DebouncedSearchWatcher(final RemoteActivity activity, final Runnable[] pendingCallbacks, final EditText editText) {
        this.activity = activity;
        this.pendingCallbacks = pendingCallbacks;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Cancel the previously scheduled run before scheduling a new one.
        if (pendingCallbacks[0] != null) {
            editText.removeCallbacks(pendingCallbacks[0]);
        }
        // The text is copied into a String now, so the delayed task sees this edit's text even if
        // the Editable changes meanwhile.
        final String term = editable.toString();
        // The assignment stores the new task in slot 0 as it is posted, so the next edit can
        // remove it.
        editText.postDelayed(pendingCallbacks[0] = new UiTask(this, term, 2), 150L);
    }
}
