/*
 * Saves a user-entered alias for one device in the activity's preferences, keyed by "alias:" plus
 * the device's display name, then redraws the header and device list.
 */
package app.remote.ui;

import com.telvadex.remote.RemoteActivity;

public final class AliasInputCallback implements ActionCallback {
    public final RemoteActivity activity;
    public final ServerAddress device;

    public AliasInputCallback(RemoteActivity activity, ServerAddress device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onAction(String alias) {
        // Empty input writes nothing and skips both refreshes, so a stored alias cannot be cleared
        // through this path.
        if (!alias.isEmpty()) {
            // Aliases are capped at 45 characters
            activity.prefs.edit().putString("alias:" + device.displayName(), alias.substring(0, Math.min(45, alias.length()))).apply();
            activity.refreshHeader();
            activity.refreshDeviceList();
        }
    }
}
