/*
 * Hold-to-repeat button. On touch down it highlights the command on the dial pad, shrinks the
 * view, sends the command once and schedules repeatTask after 340 ms. On release or cancel it
 * calls cancelPending and restores the scale, to 1.17 if the view is focused.
 */
package app.remote.ui;

import android.view.MotionEvent;
import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class TouchScaleListener implements View.OnTouchListener {
    public final RemoteActivity activity;
    public final String command;

    public TouchScaleListener(RemoteActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        RemoteActivity remote = activity;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            remote.flashLed();
            remote.lastCommand = command;
            remote.dialPad.invalidate();
            v.animate().scaleX(0.94f).scaleY(0.94f).setDuration(70).start();
            // Send once now and start repeating while held
            remote.cancelPending();
            remote.pendingCommand = command;
            // Unlike the swipe in RemoteTouchListener, this hold sets commandPending to true.
            remote.commandPending = true;
            remote.sendCommand(command);
            remote.mainHandler.postDelayed(remote.repeatTask, 340);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            remote.cancelPending();
            v.animate().scaleX(v.hasFocus() ? 1.17f : 1.0f).scaleY(v.hasFocus() ? 1.17f : 1.0f).setDuration(140).start();
        }
        // Consumes every event, so the view never gets a click; the command is sent from here
        // instead.
        return true;
    }
}
