/*
 * Adapts a connector's network request to shared process-binding logic by delegating onAvailable
 * to one ProcessNetworkCallback built at construction.
 */
package wificonnect;

import android.net.ConnectivityManager;
import android.net.Network;

import androidx.appcompat.app.a0_2;

import app.devicesetup.ProcessNetworkCallback;

/**
 * The Wi-Fi connector's callback for its specifier request. It is the main screen's
 * ProcessNetworkCallback built on the connector's ConnectivityManager (d): once the device network
 * is available, the process is bound to it.
 */
public final class ConnectorNetworkCallback extends ConnectivityManager.NetworkCallback {

    private final ProcessNetworkCallback callback;

    public ConnectorNetworkCallback(a0_2 connector) {
        super();
        // The delegate is built once per callback from the connector's field d.
        this.callback = new ProcessNetworkCallback(connector.d);
    }

    @Override
    public final void onAvailable(Network network) {
        // Only onAvailable is forwarded; the other NetworkCallback events keep the framework's
        // empty default bodies.
        callback.onAvailable(network);
    }
}
