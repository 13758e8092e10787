/*
 * Broadcast receiver that checks whether the broadcast is the post-connection notice for a Wi-Fi
 * network suggestion. That branch is empty, so every broadcast is ignored.
 */
package app.devicesetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.Objects;

public final class WifiSuggestionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Objects.equals also accepts a null action without throwing.
        if (Objects.equals(intent.getAction(), WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)) {
        }
    }
}
