package f0;

import android.net.wifi.WifiNetworkSuggestion;

/**
 * One-call wrapper of a WifiNetworkSuggestion getter (API 30 and above).
 */
public final class v0_2 {

    /** Returns the suggestion's SSID without quotes. */
    public static String n(WifiNetworkSuggestion suggestion) {
        return suggestion.getSsid();
    }
}
