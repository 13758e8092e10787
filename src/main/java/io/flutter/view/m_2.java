/*
 * Sets a network specifier on a NetworkRequest builder and returns that same builder, so calls can
 * be chained.
 */
package io.flutter.view;

import android.net.NetworkRequest;
import android.net.NetworkSpecifier;

/**
 * One-call wrapper of NetworkRequest.Builder.setNetworkSpecifier.
 */
public final class m_2 {

    public static NetworkRequest.Builder i(NetworkRequest.Builder builder, NetworkSpecifier specifier) {
        return builder.setNetworkSpecifier(specifier);
    }
}
