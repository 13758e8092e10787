/*
 * Network callback that binds the whole process to a network once that network becomes available.
 * Sockets the app opens afterwards use that network. The lost, link and capability callbacks do
 * nothing, so the binding stays in place after the network is lost.
 */
package app.devicesetup;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class ProcessNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager connectivityManager;
    public ProcessNetworkCallback(ConnectivityManager cm) {
        super();
        connectivityManager = cm;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        connectivityManager.bindProcessToNetwork(network);
    }

    @Override
    public final void onLost(Network network) {
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
    }
}
