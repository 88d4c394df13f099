/*
 * Turns each resolved service that has a host into a ServerAddress built from its host address,
 * port and service name, and hands it to the activity's worker pool as a DeviceTask; failed
 * resolutions are dropped.
 */
package app.remote.ui;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.telvadex.remote.RemoteActivity;

/**
 * Hands each resolved service to the activity's executor.
 */
public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final ServiceDiscoveryListener owner;

    public ServiceResolveListener(final ServiceDiscoveryListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        // Without a host no address can be built, so such a result is skipped.
        if (serviceInfo.getHost() != null) {
            final RemoteActivity activity = owner.activity;
            final ServerAddress address = new ServerAddress(
                    "", serviceInfo.getHost().getHostAddress(), serviceInfo.getPort(), serviceInfo.getServiceName());
            // The device work runs on the worker pool, not on the resolve callback's thread.
            activity.workerPool.execute(new DeviceTask(activity, address, 0));
        }
    }
}
