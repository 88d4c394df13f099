/*
 * Depending on the constructor, either reports a rejected command or pairs with a device. The
 * (activity, device, message) form marks the device reachable and toasts the message. The
 * (activity, pin, device) form posts the PIN and phone model to /pair, stores the returned token
 * and last_selected, registers the device, then posts DeviceTask kind 5, or UiTask kind 1 carrying
 * the error.
 */
package app.remote.ui;

import android.os.Build;

import com.telvadex.remote.RemoteActivity;

import java.io.IOException;

import org.json.JSONObject;

public final class PairTask implements Runnable {
    public final int kind;
    public final RemoteActivity activity;
    public final ServerAddress device;
    public final String pin;

    public PairTask(RemoteActivity activity, ServerAddress device, String pin) {
        kind = 0;
        this.activity = activity;
        this.device = device;
        this.pin = pin;
    }

    /**
     * Only argument order tells the two constructors apart: string before device selects kind 1.
     */
    public PairTask(RemoteActivity activity, String pin, ServerAddress device) {
        kind = 1;
        this.activity = activity;
        this.pin = pin;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            activity.markDeviceState(device, true);
            activity.toast(pin);
            return;
        default:
            try {
                JSONObject body = new JSONObject().put("pin", pin).put("name", Build.MODEL);
                // No token is sent, because pairing is the step that obtains one.
                JSONObject reply = RemoteActivity.postJson(device, "/pair", body, null);
                if (!reply.optBoolean("ok")) {
                    // A refusal becomes an IOException carrying the server's error, so the catch
                    // shows it in the PIN dialog.
                    throw new IOException(reply.optString("error", "PIN inválido"));
                }
                String serverId = reply.optString("id", device.displayName());
                // getString throws JSONException when token is missing, which also lands in the
                // catch even when ok was true.
                String token = reply.getString("token");
                ServerAddress paired = new ServerAddress(serverId, device.host, device.port, reply.optString("name", device.name));
                // The token is stored per device as "token:" plus the display name, and that
                // device becomes the remembered selection.
                activity.prefs.edit().putString("token:" + paired.displayName(), token).putString("last_selected", paired.displayName()).apply();
                synchronized (activity.devices) {
                    activity.devices.put(paired.displayName(), paired);
                }
                activity.runOnUiThread(new DeviceTask(activity, paired, 5));
            } catch (Exception e) {
                activity.runOnUiThread(new UiTask(activity, e, 1));
            }
        }
    }
}
