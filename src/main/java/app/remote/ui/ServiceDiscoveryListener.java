/*
 * Listens for network service discovery: each found service whose type contains "_u8kremote" goes
 * to a new ServiceResolveListener, and a failed discovery start posts a status message telling the
 * user to connect by IP. The other callbacks do nothing.
 */
package app.remote.ui;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.telvadex.remote.RemoteActivity;

/**
 * Resolves the remote services found by network service discovery.
 */
public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    public final RemoteActivity activity;

    public ServiceDiscoveryListener(final RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        // A substring match, not equality; all other service types are ignored.
        if (!serviceInfo.getServiceType().contains("_u8kremote")) {
            return;
        }
        // Each found service gets its own resolve listener, which reaches the activity through
        // this object.
        activity.nsdManager.resolveService(serviceInfo, new ServiceResolveListener(this));
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // Discovery callbacks may arrive off the UI thread, so the status text is set through
        // runOnUiThread.
        activity.runOnUiThread(new DismissHintTask(this, 1));
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }
}
