/*
 * Forwards every broadcast it receives to a WifiSuggestionReceiver created along with it, passing
 * the same context and intent unchanged. a and b are stored at construction, but onReceive reads
 * neither of them.
 */
package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.devicesetup.WifiSuggestionReceiver;

/**
 * The Wi-Fi connector's receiver for WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION.
 * Kind 1 (the only kind, from d_2) does what the main screen's WifiSuggestionReceiver does, so it
 * hands each broadcast to one; b is the connector whose suggestion was registered.
 */
public final class q_2 extends BroadcastReceiver {

    public final int a;
    public final a0_2 b;
    private final WifiSuggestionReceiver receiver = new WifiSuggestionReceiver();

    public q_2(int kind, a0_2 connector) {
        this.a = kind;
        this.b = connector;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        receiver.onReceive(context, intent);
    }
}
