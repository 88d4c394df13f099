package app.remote.ui;

import com.telvadex.remote.RemoteActivity;

/**
 * Moves the activity to the next page, never past the last one.
 */
public final class IndexAdvancer implements Runnable {
    public final RemoteActivity activity;
    public final int limit;

    public IndexAdvancer(final RemoteActivity activity, final int limit) {
        this.activity = activity;

        this.limit = limit;
    }

    @Override
    public void run() {
        // limit is a page count, so the last index is limit - 1; with limit 3, index 2 stays at 2.
        activity.pageIndex = Math.min(limit - 1, activity.pageIndex + 1);
        activity.refreshDeviceList();
    }
}
