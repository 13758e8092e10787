/*
 * Holds either a Wi-Fi connector's system services or a method channel's messenger, name and
 * codec, depending on which constructor built it; the fields of the other kind stay null. For the
 * channel, F installs a message handler on the messenger under name. Each incoming ByteBuffer is
 * decoded into an n_2 call and passed, with a Result, to the registered MethodCallHandler.
 * Whatever the handler reports is encoded back through the same codec onto the reply. For the
 * connector, u searches the WifiManager's saved configurations.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.util.Log;

import channel.MethodCallHandler;

import codec.MethodCodec;

import messenger.DartMessenger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Two kinds, chosen by the last constructor argument.
 * Kind 14 is the Wi-Fi connector: d the ConnectivityManager, e the network suggestions added for
 * the device (left null until the caller first adds one) and f the WifiManager.
 * Kind 9 is a method channel: calls arriving on the messenger under the channel's name are
 * decoded with the codec and answered through it.
 */
public final class a0_2 {

    /**
     * The kind passed to either constructor; nothing in this class branches on it.
     */
    public final int c;
    public ConnectivityManager d;
    public ArrayList<WifiNetworkSuggestion> e;
    public WifiManager f;
    private DartMessenger messenger;
    private String name;
    private MethodCodec codec;

    /**
     * Builds the connector kind; messenger, name and codec stay null, so F must only be called on
     * instances made by the other constructor.
     */
    public a0_2(Activity activity, int kind) {
        this.c = kind;
        this.d = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WIFI_SERVICE is looked up on the application context rather than the activity, so the
        // manager is not tied to the activity's lifetime.
        this.f = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Builds the channel kind; d and f stay null, so u is only usable on connector instances.
     */
    public a0_2(DartMessenger messenger, String name, MethodCodec codec, int kind) {
        this.c = kind;
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * Returns the saved configuration whose SSID is the given name in double quotes, as
     * WifiConfiguration stores it, or null when there is none.
     */
    public final WifiConfiguration u(String ssid) {
        // getConfiguredNetworks can return null, hence the check below that answers null in that
        // case.
        List<WifiConfiguration> configurations = f.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }
        // Example: ssid MyNet becomes "\"MyNet\"", the quoted form held in configuration.SSID, so
        // a bare name would never match; the first match in the list wins.
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration configuration : configurations) {
            if (quoted.equals(configuration.SSID)) {
                return configuration;
            }
        }
        return null;
    }

    /**
     * Registers handler for this channel's calls; null unregisters. Each reply is the codec's
     * success or error envelope, or null (the empty reply) when the method is not implemented.
     * A handler that throws is answered with an "error" envelope carrying the stack trace.
     */
    public final void F(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            try {
                // A malformed message makes decodeMethodCall throw; a RuntimeException is caught
                // below and answered as an error, so the caller is never left without a reply.
                n_2 call = codec.decodeMethodCall(message);
                handler.onMethodCall(call, new MethodCallHandler.Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                // The error code is always the fixed string "error", and the message is the
                // exception's message, which may be null.
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), e));
            }
        });
    }
}
