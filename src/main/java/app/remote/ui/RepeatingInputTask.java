package app.remote.ui;

import com.telvadex.remote.RemoteActivity;

/**
 * Kind 0 repeats the held command; any other kind keeps moving the cursor
 * while the pointer is dragged away from its start.
 */
public final class RepeatingInputTask implements Runnable {
    public final int kind;
    public final RemoteActivity activity;

    public RepeatingInputTask(final RemoteActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (activity.pendingCommand.isEmpty()) {
                    return;
                }
                // Repeat only while a held key is pending, or while repeat and hold are active outside
                // mouse mode; otherwise the chain stops.
                if (!(activity.commandPending || activity.repeatActive && !activity.mouseMode && activity.holdActive)) {
                    return;
                }
                activity.dispatchCommand(activity.pendingCommand, null, 0.0f, 0.0f, activity.commandSeq);
                // Reposts itself every 155 ms, so only the checks above end the repeat.
                activity.mainHandler.postDelayed(this, 155L);
                break;
            default:
                if (activity.repeatActive && activity.mouseMode && activity.dragging && !(activity.longPressFired)) {
                    final float distance = (float) Math.hypot(activity.accumX, activity.accumY);
                    // Under 24 dp of drag, disarms the repeat and stops without moving the cursor.
                    if (distance < activity.dp(24f)) {
                        // hasn't moved past threshold yet
                        activity.cursorRepeatArmed = false;
                        return;
                    }
                    // Step size is distance / 6 dp, clamped to 3..12: 24 dp gives 4, 48 dp gives
                    // 8, 72 dp or more gives 12.
                    final float speed = Math.max(3f, Math.min(12f, distance / activity.dp(6f)));
                    // Moves along the unit vector of the accumulated offset, scaled by speed.
                    activity.dispatchCommand("CURSOR_MOVE", null, (activity.accumX / distance) * speed, (activity.accumY / distance) * speed, -1);
                    activity.mainHandler.postDelayed(this, 64L);
                } else {
                    activity.cursorRepeatArmed = false;
                }
                break;
        }
    }
}
