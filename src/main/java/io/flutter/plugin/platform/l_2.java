/*
 * Thin static wrappers over the Wi-Fi suggestion and specifier builders and over WifiManager's
 * suggestion calls. Each does one call and returns its result. A suggestion is built by chaining
 * the builder wrappers and then handed to the add or remove wrapper, whose WifiManager status code
 * the caller checks. Specifier builders follow the same chaining and end up in a network request.
 */
package io.flutter.plugin.platform;

import android.net.MacAddress;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;

import java.util.List;

/**
 * One-call wrappers of the Wi-Fi suggestion and specifier API (API 29 and above); callers check
 * the version first.
 */
public final class l_2 {

    /** A new, empty suggestion builder. */
    public static WifiNetworkSuggestion.Builder e() {
        return new WifiNetworkSuggestion.Builder();
    }

    public static WifiNetworkSuggestion.Builder t(WifiNetworkSuggestion.Builder builder, String ssid) {
        // Returns the same builder, so calls chain.
        return builder.setSsid(ssid);
    }

    public static WifiNetworkSuggestion.Builder s(WifiNetworkSuggestion.Builder builder, MacAddress bssid) {
        // With a BSSID set, only the access point with that hardware address matches.
        return builder.setBssid(bssid);
    }

    /**
     * Marks the suggestion as needing the app to interact with the network, so the system sends
     * the post-connection broadcast to the app once it joins.
     */
    public static WifiNetworkSuggestion.Builder f(WifiNetworkSuggestion.Builder builder) {
        return builder.setIsAppInteractionRequired(true);
    }

    /** Returns the WifiManager status code, STATUS_NETWORK_SUGGESTIONS_SUCCESS (0) on success. */
    public static int A(WifiManager wifiManager, List<WifiNetworkSuggestion> suggestions) {
        // Needs the CHANGE_WIFI_STATE permission.
        return wifiManager.addNetworkSuggestions(suggestions);
    }

    /** Returns the WifiManager status code, STATUS_NETWORK_SUGGESTIONS_SUCCESS (0) on success. */
    public static int p(WifiManager wifiManager, List<WifiNetworkSuggestion> suggestions) {
        // An empty list removes all suggestions this app has added.
        return wifiManager.removeNetworkSuggestions(suggestions);
    }

    /** A new, empty specifier builder. */
    public static WifiNetworkSpecifier.Builder c() {
        // A specifier built here goes into a NetworkRequest, where the system asks the user to
        // confirm the network.
        return new WifiNetworkSpecifier.Builder();
    }

    public static WifiNetworkSpecifier.Builder r(WifiNetworkSpecifier.Builder builder, String ssid) {
        return builder.setSsid(ssid);
    }

    public static WifiNetworkSpecifier.Builder q(WifiNetworkSpecifier.Builder builder, MacAddress bssid) {
        // Pins the request to one access point.
        return builder.setBssid(bssid);
    }
}
