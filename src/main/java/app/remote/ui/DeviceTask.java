/*
 * Handles device discovery and connection bookkeeping for RemoteActivity, with the step chosen by
 * kind. Kind 0 fetches /info with short timeouts, stores the resulting address in the shared
 * devices map under a lock, and posts kind 1 to the UI thread, or kind 2 on failure. Kind 1
 * reconciles the probe result with the current selection. Kinds 2 to 4 forward to markDeviceState.
 * The default kind commits a freshly paired device and closes the PIN dialog.
 */
package app.remote.ui;

import com.telvadex.remote.RemoteActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * kind 0 probes a device's /info in the background, 1 applies a probe result on the UI thread,
 * 2-4 update the connection state, other kinds finish a successful pairing.
 */
public final class DeviceTask implements Runnable {
    public final int kind;
    public final RemoteActivity activity;
    public final ServerAddress device;

    public DeviceTask(RemoteActivity activity, ServerAddress device, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            RemoteActivity remote = activity;
            JSONObject info;
            try {
                // Plain HTTP to host:port; the 1100 ms connect and 1600 ms read timeouts limit how
                // long one probe can take.
                URL url = new URL("http://" + device.host + ":" + device.port + "/info");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(1100);
                connection.setReadTimeout(1600);
                try {
                    info = RemoteActivity.readJson(connection.getInputStream());
                } finally {
                    // Runs in finally so the connection is released even when reading or parsing
                    // the reply throws.
                    connection.disconnect();
                }
                // Falls back to the probed address's display name when id is missing, and to its
                // own name when the reply has no name.
                ServerAddress discovered = new ServerAddress(info.optString("id", device.displayName()), device.host, device.port, info.optString("name", device.name));
                // devices is also written by PairTask, so every put holds its monitor; an existing
                // entry with the same display name is replaced.
                synchronized (remote.devices) {
                    remote.devices.put(discovered.displayName(), discovered);
                }
                remote.runOnUiThread(new DeviceTask(remote, discovered, 1));
            } catch (Exception ignored) {
                // Any failure, such as a timeout, a refused connection or unparsable JSON, reports
                // the device offline through kind 2.
                remote.runOnUiThread(new DeviceTask(remote, device, 2));
            }
            return;
        }
        case 1: {
            RemoteActivity remote = activity;
            // Results that arrive after the activity is finishing or destroyed are dropped, so no
            // UI is touched on a closing screen.
            if (!remote.isFinishing() && !remote.isDestroyed()) {
                // When the probed device is the current selection, its fresher address replaces
                // the stored one and the connection is marked live.
                if (remote.selectedDevice != null && remote.selectedDevice.displayName().equals(device.displayName())) {
                    remote.selectedDevice = device;
                    remote.connected = true;
                    remote.saveLastDevice(device);
                    remote.refreshHeader();
                }
                // With nothing selected, the device whose display name was saved as last_selected
                // is picked automatically.
                if (remote.selectedDevice == null && device.displayName().equals(remote.prefs.getString("last_selected", ""))) {
                    remote.selectDevice(device);
                }
                if (remote.selectedDevice == null) {
                    remote.statusText.setText("Dispositivos encontrados: " + remote.devices.size() + " · Elegí tu TV");
                }
                remote.refreshDeviceList();
            }
            return;
        }
        case 2:
            activity.markDeviceState(device, false);
            return;
        case 3:
            activity.markDeviceState(device, true);
            return;
        case 4:
            activity.markDeviceState(device, false);
            return;
        // PairTask posts kind 5 to reach this branch. It makes the paired device the selection,
        // marks it connected, remembers it, clears the PIN field and dismisses the PIN dialog if
        // one is showing.
        default: {
            RemoteActivity remote = activity;
            if (!remote.isFinishing() && !remote.isDestroyed()) {
                ServerAddress fixed = device;
                remote.selectedDevice = fixed;
                remote.connected = true;
                remote.saveLastDevice(fixed);
                remote.pinInput.setText("");
                remote.refreshHeader();
                if (remote.pinDialog != null) {
                    remote.pinDialog.dismiss();
                }
                remote.toast("¡Vinculación correcta! Control listo.");
            }
        }
        }
    }
}
