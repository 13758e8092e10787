/*
 * Handler whose behaviour depends on the kind a fixed at construction, with b holding that kind's
 * target. Kind 0 delivers dialog button clicks and dismissals. Kind 1 defers to the base Handler.
 * Kind 2 moves a loading screen on to the main screen. Any other kind updates the main screen's
 * Wi-Fi status, warns on low battery and starts a connection to a device's Wi-Fi network. Messages
 * run on the looper passed in, or on the calling thread's looper for the other constructors.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.meldatec.itangying.App;
import com.meldatec.itangying.DeviceWifiInfo;
import com.meldatec.itangying.LoadingActivity;
import com.meldatec.itangying.MainActivity;
import com.meldatec.itangying.R;

import app.devicesetup.ProcessNetworkCallback;
import app.devicesetup.WifiSuggestionReceiver;

import io.flutter.plugin.platform.l_2;
import io.flutter.view.m_2;

import wificonnect.ConnectorNetworkCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class d_2 extends Handler {

    /**
     * Kind: 0 dialog messages, 1 base behaviour only, 2 loading screen, any other value the main
     * screen.
     */
    public final int a;
    /**
     * Target per kind: a WeakReference to the dialog for 0, the App for 1, a LoadingActivity for
     * 2, a MainActivity otherwise; a mismatched target fails its cast when the message is handled.
     */
    public Object b;

    public d_2(Activity activity, Looper looper, int kind) {
        super(looper);
        this.a = kind;
        this.b = activity;
    }

    /**
     * Leaves b unset, so b must be given a WeakReference before any message -1, -2 or -3 arrives,
     * since get() is called on it.
     */
    public d_2() {
        super();
        this.a = 0;
    }

    public d_2(App app) {
        super();
        this.a = 1;
        this.b = app;
    }
    @Override
    public final void handleMessage(Message message) {
        switch (this.a) {
            case 0: {
                switch (message.what) {
                    case -3:
                    case -2:
                    // -1, -2 and -3 are the DialogInterface button ids (positive, negative,
                    // neutral); obj is that button's listener, and it receives the dialog and the
                    // id, or null if the dialog was collected.
                    case -1:
                        ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.b).get(), message.what);
                        return;
                    case 1:
                        ((DialogInterface) message.obj).dismiss();
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                // Base Handler handling, which does nothing with the message.
                super.handleMessage(message);
                return;
            }
            case 2: {
                final int what = message.what;
                final LoadingActivity loadingActivity = (LoadingActivity) this.b;
                // Both pending kinds are cancelled first, so a queued duplicate cannot start
                // MainActivity a second time.
                if (what == 0) {
                    loadingActivity.handler.removeMessages(1);
                    loadingActivity.handler.removeMessages(0);
                    // Navigates only when agreed is true and paused is false; otherwise this
                    // message is dropped and 0 must be posted again for the screen to move on.
                    if (loadingActivity.agreed && !loadingActivity.paused) {
                        final Intent intent = new Intent(loadingActivity, MainActivity.class);
                        loadingActivity.startActivity(intent);
                        // finish() is called only while the activity reference is still held.
                        if (loadingActivity.activityRef.get() != null) {
                            loadingActivity.finish();
                        }
                    }
                    return;
                }
                if (what != 1) {
                    return;
                }
                loadingActivity.handler.removeMessages(0);
                loadingActivity.handler.removeMessages(1);
                // Turns Wi-Fi on, then posts 0 with zero delay, so navigation runs on a later turn
                // of the looper after this message returns.
                loadingActivity.wifiManager.setWifiEnabled(true);
                loadingActivity.handler.sendEmptyMessageDelayed(0, 0L);
                return;
            }
            default: {
                // What 0, 2, 3 and 4 return inside the switch; 1 and any other value fall through,
                // and of those only 5 continues.
                super.handleMessage(message);
                switch (message.what) {
                    case 0: {
                        final String ssid = (String) message.obj;
                        MainActivity mainActivity = (MainActivity) this.b;
                        // obj is the SSID text to show; state 5 is set before onConnected runs.
                        mainActivity.wifiStatusText.setText(ssid);
                        mainActivity.setState(5);
                        mainActivity.onConnected();
                        return;
                    }
                    case 2: {
                        // parseInt throws NumberFormatException for a non-numeric payload, and
                        // nothing here catches it. The warning fires at 10 and below: 10 warns, 11
                        // does not.
                        final int level = Integer.parseInt((String) message.obj);
                        MainActivity mainActivity = (MainActivity) this.b;
                        // low battery warning
                        if (level <= 10) {
                            final String tip = mainActivity.getResources().getString(R.string.str_lowpower_tip);
                            if (tip != null) {
                                Toast.makeText(mainActivity, tip, Toast.LENGTH_LONG).show();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    case 3: {
                        MainActivity mainActivity = (MainActivity) this.b;
                        // Shows the current SSID and the weilj background, then drops to state 1
                        // from states 3, 4 or 5: state 5 becomes 1, while state 2 stays 2.
                        mainActivity.wifiStatusText.setText(mainActivity.networkReference.getCurrentSsid());
                        mainActivity.wifiStatusIcon.setBackgroundResource(R.drawable.weilj);
                        final int state = mainActivity.state;
                        if (state == 5 || state == 4 || state == 3) {
                            mainActivity.setState(1);
                            return;
                        }
                        return;
                    }
                    case 4: {
                        // Parses obj without using the result; a non-numeric string throws here as
                        // in case 2.
                        Integer.parseInt((String) message.obj);
                        return;
                    }
                    default:
                }
                if (message.what != 5) {
                    return;
                }
                // obj is the device's DeviceWifiInfo; state 3 is set before any connection attempt
                // starts.
                final DeviceWifiInfo deviceWifiInfo = (DeviceWifiInfo) message.obj;
                MainActivity mainActivity = (MainActivity) this.b;
                mainActivity.setState(3);
                // From API level Q the connection goes through a network suggestion plus a network
                // request; lower levels take the WifiConfiguration path in the else branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    WifiManager wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // collect the current suggestions whose BSSID differs from the device SSID,
                        // those without a BSSID included
                        ArrayList list = new ArrayList();
                        // getNetworkSuggestions needs API level R, hence the inner check.
                        for (WifiNetworkSuggestion wsn : wifiManager.getNetworkSuggestions()) {
                            if (!deviceWifiInfo.ssid.equals(wsn.getBssid())) {
                                list.add(wsn);
                            }
                        }
                        l_2.p(wifiManager, list);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkRequest networkRequest = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ArrayList suggestions = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // The suggestion names the device SSID and adds mac only when it is
                            // non-null; it is passed to l_2.A as a one-item list.
                            WifiNetworkSuggestion.Builder builder = l_2.e();
                            l_2.t(builder, deviceWifiInfo.ssid);
                            if (deviceWifiInfo.mac != null) {
                                l_2.s(builder, deviceWifiInfo.mac);
                            }
                            ArrayList list = new ArrayList();
                            list.add(builder.build());
                            suggestions = list;
                        }
                        if (suggestions != null) {
                            WifiManager wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            l_2.A(wifiManager, suggestions);
                            final IntentFilter intentFilter = new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
                            final WifiSuggestionReceiver wifiSuggestionReceiver = new WifiSuggestionReceiver();
                            // Registered on the application context for the post-connection
                            // broadcast, so the receiver is tied to the application rather than
                            // this activity.
                            mainActivity.getApplicationContext().registerReceiver(wifiSuggestionReceiver, intentFilter);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // The specifier matches the SSID and, when known, mac; the request
                            // asks for a Wi-Fi transport that is not restricted and is trusted.
                            WifiNetworkSpecifier.Builder specifierBuilder = l_2.c();
                            l_2.r(specifierBuilder, deviceWifiInfo.ssid);
                            if (deviceWifiInfo.mac != null) {
                                l_2.q(specifierBuilder, deviceWifiInfo.mac);
                            }
                            WifiNetworkSpecifier wifiNetworkSpecifier = specifierBuilder.build();
                            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
                            m_2.i(requestBuilder, wifiNetworkSpecifier);
                            networkRequest = requestBuilder.build();
                        }
                        final ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        // ProcessNetworkCallback receives the ConnectivityManager that made the
                        // request.
                        connectivityManager.requestNetwork(networkRequest, new ProcessNetworkCallback(connectivityManager));
                    }
                } else {
                    // a0_2 built with 14 supplies the WifiManager f, the ConnectivityManager d and
                    // the suggestion list e used below.
                    final a0_2 wifiConnector = new a0_2(mainActivity, 14);
                    final String macText = String.valueOf(deviceWifiInfo.mac);
                    final String deviceSsid = deviceWifiInfo.ssid;
                    WifiManager wifiManager = wifiConnector.f;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        WifiNetworkSuggestion suggestion = l_2.f(l_2.e().setSsid(deviceSsid)).build();
                        ArrayList savedSuggestions = wifiConnector.e;
                        if (savedSuggestions == null) {
                            wifiConnector.e = new ArrayList();
                        } else {
                            savedSuggestions.clear();
                        }
                        wifiConnector.e.add(suggestion);
                        l_2.A(wifiManager, wifiConnector.e);
                        final IntentFilter intentFilter = new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
                        mainActivity.registerReceiver(new q_2(1, wifiConnector), intentFilter);
                        final WifiNetworkSpecifier.Builder specifierBuilder = l_2.c();
                        l_2.r(specifierBuilder, deviceSsid);
                        l_2.q(specifierBuilder, MacAddress.fromString(macText));
                        final WifiNetworkSpecifier specifier = specifierBuilder.build();
                        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
                        m_2.i(requestBuilder, specifier);
                        final NetworkRequest request = requestBuilder.build();
                        ConnectivityManager connectivityManager = wifiConnector.d;
                        if (connectivityManager != null) {
                            connectivityManager.requestNetwork(request, new ConnectorNetworkCallback(wifiConnector));
                        }
                    } else {
                        int networkId = 0;
                        // u looks up a saved configuration for the SSID; if one exists, its id is
                        // enabled with all other networks disabled.
                        final WifiConfiguration savedConfig = wifiConnector.u(deviceSsid);
                        final boolean enabled;
                        if (savedConfig != null) {
                            networkId = savedConfig.networkId;
                            enabled = wifiManager.enableNetwork(networkId, true);
                        } else {
                            WifiConfiguration configuration = new WifiConfiguration();
                            configuration.allowedAuthAlgorithms.clear();
                            configuration.allowedGroupCiphers.clear();
                            configuration.allowedKeyManagement.clear();
                            configuration.allowedPairwiseCiphers.clear();
                            configuration.allowedProtocols.clear();
                            // WifiConfiguration expects a text SSID inside double quotes, so Dev
                            // is stored as "Dev" with the quotes kept.
                            configuration.SSID = "\"" + deviceSsid + "\"";
                            // A second lookup removes any configuration already saved for the SSID
                            // and saves before the new one is added.
                            WifiConfiguration existing = wifiConnector.u(deviceSsid);
                            if (existing != null) {
                                wifiManager.removeNetwork(existing.networkId);
                                wifiManager.saveConfiguration();
                            }
                            // open network without key management
                            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            // addNetwork returns -1 on failure; the returned id is enabled right
                            // away with others disabled.
                            networkId = wifiManager.addNetwork(configuration);
                            enabled = wifiManager.enableNetwork(networkId, true);
                        }
                        // When enabling fails, the same id is removed and then disabled, undoing
                        // the add or the saved entry.
                        if (!enabled) {
                            wifiManager.removeNetwork(networkId);
                            wifiManager.disableNetwork(networkId);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                l_2.p(wifiManager, wifiConnector.e);
                            }
                        }
                    }
                }
            }
        }
    }
}
