/*
 * Background job that posts one command as JSON to a device's /command endpoint with a pairing
 * token and reports the outcome on the UI thread. A reply without a true ok flag posts a PairTask
 * that marks the device reachable and toasts the server's error. Success marks the device online
 * through DeviceTask kind 3, and any exception marks it offline through kind 4.
 */
package app.remote.ui;

import android.os.SystemClock;

import com.telvadex.remote.RemoteActivity;

import org.json.JSONObject;

public final class CommandTask implements Runnable {
    public final RemoteActivity activity;
    /**
     * A negative value skips the session check; otherwise the value must equal activity.commandSeq
     * when the task runs.
     */
    public final int sessionId;
    public final String cmd;
    /**
     * An uptimeMillis timestamp; a cursor move queued at 1000 and run at 1300 is 300 ms old and is
     * dropped.
     */
    public final long sentAt;
    public final String text;
    public final float dx;
    public final float dy;
    public final ServerAddress device;
    public final String token;

    public CommandTask(RemoteActivity activity, int sessionId, String cmd, long sentAt, String text, float dx, float dy, ServerAddress device, String token) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.cmd = cmd;
        this.sentAt = sentAt;
        this.text = text;
        this.dx = dx;
        this.dy = dy;
        this.device = device;
        this.token = token;
    }

    @Override
    public final void run() {
        try {
            // Drop commands from an older session and cursor moves older than 250 ms
            if (!activity.isFinishing() && !activity.isDestroyed() && (sessionId < 0 || sessionId == activity.commandSeq) && (!"CURSOR_MOVE".equals(cmd) || SystemClock.uptimeMillis() - sentAt <= 250)) {
                JSONObject payload = new JSONObject().put("cmd", cmd);
                if (text != null) {
                    payload.put("text", text);
                }
                if ("CURSOR_MOVE".equals(cmd)) {
                    // Only cursor moves carry dx and dy; other commands send just cmd and the
                    // optional text.
                    payload.put("dx", dx).put("dy", dy);
                }
                JSONObject reply = RemoteActivity.postJson(device, "/command", payload, token);
                // optBoolean yields false when ok is missing, so a reply without the flag counts
                // as a rejection.
                if (!reply.optBoolean("ok")) {
                    String error = reply.optString("error", "Comando rechazado");
                    activity.runOnUiThread(new PairTask(activity, device, error));
                } else {
                    activity.runOnUiThread(new DeviceTask(activity, device, 3));
                }
            }
        } catch (Exception ignored) {
            // Any failure, whether from the network or from JSON handling, marks the device
            // offline.
            activity.runOnUiThread(new DeviceTask(activity, device, 4));
        }
    }
}
