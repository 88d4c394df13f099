/*
 * Touch handling in two modes. Kind 0 turns touchpad gestures into commands: a still tap sends OK
 * or CURSOR_TAP, a press held 650 ms or more sends the long form, mouse-mode drags send throttled
 * CURSOR_MOVE deltas, and a D-pad-mode swipe sends one direction and starts key repeat. Gesture
 * state lives in activity fields and is reset on each touch-down, and timers run on mainHandler.
 * Any other kind animates button press feedback.
 */
package app.remote.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telvadex.remote.RemoteActivity;

/**
 * kind 0 drives the touchpad surface; any other kind gives press feedback on a button.
 */
public final class RemoteTouchListener implements View.OnTouchListener {
    public final int kind;
    public final RemoteActivity activity;

    public RemoteTouchListener(RemoteActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        switch (kind) {
        case 0:
            RemoteActivity remote = activity;
            int action = e.getActionMasked();
            Handler handler = remote.mainHandler;
            RemoteActionRunnable timer = remote.longPressTask;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    remote.cancelPending();
                    remote.flashLed();
                    // touchStart stays at the touch-down point for the whole gesture; dragStart is
                    // the base for incremental moves and advances after each sent delta.
                    remote.touchStartX = remote.dragStartX = e.getX();
                    remote.touchStartY = remote.dragStartY = e.getY();
                    remote.dragging = false;
                    remote.longPressFired = false;
                    remote.repeatActive = true;
                    remote.holdActive = false;
                    // Arms the long-press task for 650 ms; a drag past touch slop removes it, and
                    // release uses the same 650 ms to choose a long tap.
                    handler.postDelayed(timer, 650);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once longPressFired is set, movement is ignored for the rest of the gesture.
                    if (remote.longPressFired) break;
                    double dist = Math.hypot(e.getX() - remote.touchStartX, e.getY() - remote.touchStartY);
                    // Past the system touch slop the gesture counts as a drag until the next
                    // touch-down, since only ACTION_DOWN clears dragging.
                    if (dist > ViewConfiguration.get(remote).getScaledTouchSlop()) {
                        remote.dragging = true;
                        handler.removeCallbacks(timer);
                    }
                    float sx = e.getX() - remote.dragStartX;
                    float sy = e.getY() - remote.dragStartY;
                    if (remote.mouseMode) {
                        if (remote.dragging) {
                            float ax = e.getX() - remote.touchStartX;
                            float ay = e.getY() - remote.touchStartY;
                            // Stores the total offset from the touch-down point, not the per-event
                            // delta.
                            remote.accumX = ax;
                            remote.accumY = ay;
                            RepeatingInputTask holdTimer = remote.holdTask;
                            // Far enough from the start point: keep moving the cursor while the finger rests
                            if (Math.hypot(ax, ay) >= remote.dp(24)) {
                                // cursorRepeatArmed lets holdTask be posted once per crossing of
                                // the 24 dp ring; moving back inside removes it and allows a new
                                // crossing to arm it again.
                                if (!remote.cursorRepeatArmed) {
                                    remote.cursorRepeatArmed = true;
                                    handler.postDelayed(holdTimer, 180);
                                }
                            } else {
                                handler.removeCallbacks(holdTimer);
                                remote.cursorRepeatArmed = false;
                            }
                        }
                        // Throttle cursor updates to one every 32 ms
                        if (remote.dragging && SystemClock.uptimeMillis() - remote.lastCommandTime >= 32) {
                            // Sends the movement since the last sent delta, scaled by 1.45, so a
                            // 20 px move sends 29. dragStart then advances, and movement skipped
                            // by the 32 ms throttle adds up into the next delta.
                            remote.dispatchCommand("CURSOR_MOVE", null, sx * 1.45f, sy * 1.45f, -1);
                            remote.dragStartX = e.getX();
                            remote.dragStartY = e.getY();
                            remote.lastCommandTime = SystemClock.uptimeMillis();
                        }
                    } else if (!remote.holdActive) {
                        float threshold = remote.dp(24);
                        float asx = Math.abs(e.getX() - remote.touchStartX);
                        float asy = Math.abs(e.getY() - remote.touchStartY);
                        // Swipe in D-pad mode: send the dominant direction once and start key repeat
                        if (Math.max(asx, asy) >= threshold) {
                            float dx = e.getX() - remote.touchStartX;
                            float dy = e.getY() - remote.touchStartY;
                            remote.holdActive = true;
                            String cmd;
                            // A tie goes horizontal: dx 30 and dy -30 sends RIGHT.
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                cmd = dx > 0 ? "RIGHT" : "LEFT";
                            } else {
                                cmd = dy > 0 ? "DOWN" : "UP";
                            }
                            remote.resetCommandQueue();
                            // pendingCommand is the command repeatTask keeps resending, set after
                            // the queue is reset.
                            remote.pendingCommand = cmd;
                            remote.commandPending = false;
                            remote.sendCommand(cmd);
                            // The first repeat comes 340 ms after this initial send.
                            handler.postDelayed(remote.repeatTask, 340);
                            remote.dragStartX = e.getX();
                            remote.dragStartY = e.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    remote.cancelPending();
                    float total = (float) Math.hypot(e.getX() - remote.touchStartX, e.getY() - remote.touchStartY);
                    // Only a still press counts as a tap: no drag, no fired long press, and a
                    // final distance within slop.
                    if (!remote.dragging && !remote.longPressFired && total <= ViewConfiguration.get(remote).getScaledTouchSlop()) {
                        // A down at 1000 ms and an up at 1700 ms gives 700, which sends OK_LONG in
                        // D-pad mode or CURSOR_LONG in mouse mode.
                        long duration = e.getEventTime() - e.getDownTime();
                        String tapCmd;
                        if (duration >= 650) {
                            tapCmd = remote.mouseMode ? "CURSOR_LONG" : "OK_LONG";
                        } else {
                            tapCmd = remote.mouseMode ? "CURSOR_TAP" : "OK";
                        }
                        remote.sendCommand(tapCmd);
                    }
                    // Gives a haptic tick on every release, whether or not a tap command was sent.
                    remote.mousePanel.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    break;
                // A second finger or a cancelled gesture is treated as a drag, so the later
                // release sends no tap.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_CANCEL:
                    remote.cancelPending();
                    remote.dragging = true;
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        default:
            boolean round = "round".equals(v.getTag());
            int r = round ? 48 : 20;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activity.flashLed();
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80).start();
                    v.setBackground(activity.rippleBackground(true, r));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the view returns to the raised 1.055 focus look if it is selected
                    // or focused, as FocusAnimationListener does, and to normal otherwise.
                    boolean raised = v.isSelected() || v.hasFocus();
                    v.animate().scaleX(raised ? 1.055f : 1.0f).scaleY(raised ? 1.055f : 1.0f).setDuration(145).start();
                    v.setBackground(activity.rippleBackground(raised, r));
                    break;
                default:
                    break;
            }
            // Returns false to leave the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    }
}
