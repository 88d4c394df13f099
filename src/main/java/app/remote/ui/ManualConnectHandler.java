/*
 * Callback for text dialogs. Kind 0 sends the input as a SEARCH command. Any other kind checks the
 * input as an IPv4 address with an optional port and, if it is valid, probes that address on the
 * worker pool through DeviceTask kind 0.
 */
package app.remote.ui;

import com.telvadex.remote.RemoteActivity;

public final class ManualConnectHandler implements ActionCallback {
    public final int kind;
    public final RemoteActivity activity;

    public ManualConnectHandler(RemoteActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAction(String input) {
        switch (kind) {
        case 0:
            activity.dispatchCommand("SEARCH", input, 0.0f, 0.0f, -1);
            return;
        default:
            RemoteActivity remote = activity;
            // Accepts "a.b.c.d" or "a.b.c.d:port"
            String[] parts = input.split(":");
            try {
                String host = parts[0];
                int port = parts.length > 1 ? Integer.parseInt(parts[1]) : 49771;
                // The pattern needs four dotted groups of one to three digits; the loop below then
                // rejects any group above 255, such as 192.168.1.300.
                if (parts.length > 2 || !host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || port < 1 || port > 65535) {
                    // Every rejection, including NumberFormatException from parseInt, ends in the
                    // toast below.
                    throw new Exception();
                }
                for (String number : host.split("\\.")) {
                    if (Integer.parseInt(number) > 255) {
                        throw new Exception();
                    }
                }
                // The id starts empty; the /info probe replaces it with the server's id or with
                // this address's display name.
                ServerAddress manual = new ServerAddress("", host, port, "TelvaDex " + host);
                remote.workerPool.execute(new DeviceTask(remote, manual, 0));
            } catch (Exception e) {
                remote.toast("Introducí una IP local válida");
            }
        }
    }
}
