package com.meldatec.itangying;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldatec.itangying.tools.Configuration;

import device.EarCameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command (see README): Robolectric hosts the app as Android would start it, App first,
 * then LoadingActivity, with the camera stand-in on loopback. It prints the screen that shows and
 * its texts, then taps the views named in -Dtaps (id names, or a text the view shows, comma
 * separated; "back" presses back) and prints each screen that follows. Surefire runs it only when
 * named with -Dtest=StartApp.
 * The phone is on its home Wi-Fi with Bluetooth, GPS and the permissions on, and the camera
 * advertises itself over BLE; the camera answers once the app has the phone join its network.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String CAMERA = "TANGYIN_001";
    /**
     * The top of the stack is the screen on show; settle() never pops the bottom one.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    private EarCameraStandIn device;

    @Test
    public void start() throws Exception {
        Configuration.SERVER_IP = "127.0.0.1";
        device = new EarCameraStandIn(CAMERA, "1.0.0", 75);
        // Silent until join() has put the phone on the camera's network, so the camera does not
        // answer too early.
        device.setSilent(true);
        device.start();
        phone();
        try {
            screens.push(Robolectric.buildActivity(LoadingActivity.class).setup().get());
            settle();
            print();
            // Without the property the list is empty, so only the first screen is printed.
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.isBlank()) continue;
                System.out.println("> tap " + tap);
                if (tap.equals("back")) {
                    screens.peek().onBackPressed();
                } else {
                    View root = shownRoot();
                    // An id name is tried first; getIdentifier gives 0 when no such id exists, and
                    // the trimmed tap is then matched as shown text instead.
                    int id = root.getResources().getIdentifier(tap.trim(), "id", root.getContext().getPackageName());
                    View view = id != 0 ? root.findViewById(id) : withText(root, tap.trim());
                    if (view == null) throw new IllegalArgumentException("no view " + tap + " on this screen");
                    view.performClick();
                }
                settle();
                print();
            }
        } finally {
            device.stop();
        }
    }

    /** Lets queued work and the device's answers run, then follows started and finished screens. */
    private void settle() throws Exception {
        // Twenty rounds of 100 ms real sleep and one virtual second each give socket threads time
        // to answer and delayed UI work time to fire: about 20 s of looper time in about 2 s of
        // wall time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            join();
            // Takes at most one started activity per round; another one is picked up in a later
            // round.
            Intent next = shadowOf(screens.peek()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(cls, next).setup().get());
            }
            // Drops every finishing screen from the top but keeps the last, so peek() always has a
            // screen.
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
            }
        }
    }

    /** The phone: home Wi-Fi, permissions granted, GPS and Bluetooth on, the camera advertising. */
    private static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // Reports the home network's SSID as the current Wi-Fi connection.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Granted up front so no permission prompt stops the run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice ble = ShadowBluetoothDevice.newInstance("00:11:22:33:44:56");
        shadowOf(ble).setName(CAMERA);
        // A single result with the camera's name at an RSSI of -50 is what a BLE scan by the app
        // finds.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(ble, null, -50, 0L));
    }

    /** Once the app asks for a network, the phone joins the camera's and the camera answers. */
    private void join() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Does nothing until the app has registered a network callback, and nothing while a
        // network is bound to the process.
        if (shadowOf(cm).getNetworkCallbacks().isEmpty() || cm.getBoundNetworkForProcess() != null) return;
        WifiNetworkSpecifier camera = new WifiNetworkSpecifier.Builder().setSsid(CAMERA)
                .setBssid(MacAddress.fromString("00:11:22:33:44:55")).build();
        // Reports a Wi-Fi network whose specifier names the camera; idling then lets the app's
        // callbacks react on the main looper.
        shadowOf(cm).setNetworkCapabilities(ShadowNetwork.newInstance(7), new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).setNetworkSpecifier(camera).build());
        shadowOf(Looper.getMainLooper()).idle();
        device.setSilent(false);
        System.out.println("> the phone joins " + CAMERA);
    }

    /** The clickable view that shows the text, or holds a view that does (a language row). */
    private static View withText(View view, String text) {
        // Hidden views, and everything under them, are never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                // When the text sits in a non-clickable child of a clickable group, the group is
                // returned so the click reaches its listener; otherwise the match itself is
                // returned, and the first match in child order wins.
                if (found != null) return found.isClickable() || !view.isClickable() ? found : view;
            }
        }
        return null;
    }

    private View shownRoot() {
        // A dialog still showing covers the activity, so taps and printing go to its window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screens.peek().getWindow().getDecorView();
    }

    private void print() {
        View root = shownRoot();
        System.out.println("== " + screens.peek().getClass().getSimpleName()
                + (root != screens.peek().getWindow().getDecorView() ? " (dialog)" : "")
                + (screens.peek().isFinishing() ? " (finishing)" : ""));
        printTexts(root);
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only ids whose top byte is 0x7f are looked up by entry name; any other id, or none,
            // prints as "-".
            String id = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println("  [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
