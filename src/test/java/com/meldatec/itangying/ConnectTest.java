package com.meldatec.itangying;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.CHANGE_NETWORK_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.clj.fastble.BleManager;
import com.meldatec.itangying.mytcpsocket.Ear;
import com.meldatec.itangying.mytcpsocket.IOMsgListsener;
import com.meldatec.itangying.mytcpsocket.MyEarMsgClient;
import com.meldatec.itangying.mytcpsocket.MyEarVideoClient;
import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.tools.NetWorkReference;

import device.EarCameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The main screen's Wi-Fi status, connecting to the camera (btn_show_video), the camera's status
 * messages (MyEarMsgClient over UdpClient, against the camera stand-in on loopback) and leaving
 * with back. The UDP thread's callbacks reach the screens when waitFor idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * These are all the permissions the connect path checks; phoneReady grants them all, and the
     * tests deny single ones to reach each prompt.
     */
    private static final String[] PERMISSIONS = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
            ACCESS_NETWORK_STATE, CHANGE_NETWORK_STATE, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE,
            BLUETOOTH_CONNECT, BLUETOOTH_SCAN};

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The controllers of every started screen are kept so that tearDown can pause, stop and
     * destroy each one in lifecycle order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * One recorder is reused within a test, and tearDown removes it from the process-wide client.
     */
    private final Told told = new Told();
    private EarCameraStandIn device;

    @Before
    public void setUp() throws Exception {
        Configuration.SERVER_IP = "127.0.0.1";
        resetMessageClient();
        // NetWorkReference keeps the first screen that asks for it, even one of an earlier test.
        Field reference = NetWorkReference.class.getDeclaredField("reference");
        reference.setAccessible(true);
        reference.set(null, null);
        device = new EarCameraStandIn("TANGYIN_001", "1.2.5", 11);
        device.start();
    }

    @After
    public void tearDown() throws Exception {
        // The recorder is removed first so that no late callback lands in a finished test's
        // recorder.
        MyEarMsgClient.getInstance().removeIoMsgListsener(told);
        resetMessageClient();
        MyEarVideoClient.getInstance().disconnect();
        // Waits until the video task has ended, so the next test starts without one still running.
        waitFor(() -> !MyEarVideoClient.getInstance().getVideoTaskExist());
        if (NetWorkReference.getInstance() != null) {
            NetWorkReference.getInstance().onDestroy();
        }
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy follow the lifecycle order, so each screen releases what it
            // registered.
            screen.pause().stop().destroy();
        }
        device.stop();
    }

    @Test
    public void wifiStatusShowsTheNetworkAndOpensWifiSettings() {
        setWifi("HomeNet");
        MainActivity main = start(MainActivity.class);
        assertEquals("HomeNet", main.wifiStatusText.getText().toString());
        tap(main, R.id.ll_wifiStatus);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The phone joins a camera network: the status follows, and a tap no longer leaves.
        setWifi("earpick_001");
        // The connectivity broadcast makes the screen reread the Wi-Fi state, and idle delivers
        // it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("earpick_001", main.wifiStatusText.getText().toString());
        // On a camera network that is not yet connected, the icon is weilj, the same one shown
        // after a lost link.
        assertEquals(R.drawable.weilj, icon(main));
        tap(main, R.id.ll_wifiStatus);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void connectFindsTheCameraJoinsItsWifiAndOpensVideo() throws Exception {
        device.setSilent(true); // the phone is not on the camera's network yet
        setWifi("HomeNet");
        phoneReady();
        // The scanner reports one device whose name is the camera's SSID and whose MAC ends in 56.
        BluetoothDevice ble = ShadowBluetoothDevice.newInstance("00:11:22:33:44:56");
        shadowOf(ble).setName("TANGYIN_001");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(ble, null, -50, 0L));
        // an earlier suggestion without a BSSID
        wifi.addNetworkSuggestions(List.of(new WifiNetworkSuggestion.Builder().setSsid("HomeNet").build()));
        MainActivity main = start(MainActivity.class);

        tap(main, R.id.btn_show_video);
        // With every check passing, the tap starts the BLE scan at once, as the scanning tip
        // shows.
        assertEquals(app.getString(R.string.scanning_divece_tips), main.tipText.getText().toString());
        // Idling past the scan period ends the scan, so the found device gets handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleManager.SCAN_PERIOD + 100));

        // The camera's Wi-Fi is suggested and requested by its name; BSSID: its BLE MAC less one.
        WifiNetworkSpecifier camera = new WifiNetworkSpecifier.Builder().setSsid("TANGYIN_001")
                .setBssid(MacAddress.fromString("00:11:22:33:44:55")).build();
        WifiNetworkSuggestion suggestion = wifi.getNetworkSuggestions().get(0);
        assertEquals("TANGYIN_001", suggestion.getSsid());
        assertEquals(MacAddress.fromString("00:11:22:33:44:55"), suggestion.getBssid());
        // Network 7 appears with the camera's specifier, which matches the app's request; the idle
        // that follows delivers onAvailable, and the process must end up bound to this network.
        Network joined = ShadowNetwork.newInstance(7);
        shadowOf(cm).setNetworkCapabilities(joined, new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(camera).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(joined, cm.getBoundNetworkForProcess());

        device.setSilent(false); // joined: the camera answers
        Intent[] started = {null};
        // The array lets the lambda keep the intent it polled, since getNextStartedActivity takes
        // it off the queue; state 5 is where main arrives once the camera replies.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && main.state == 5);
        assertEquals(VideoActivity.class.getName(), started[0].getComponent().getClassName());
        // The video client's task starts on its own thread, so its start is polled as well.
        waitFor(() -> MyEarVideoClient.getInstance().getVideoTaskExist());
        assertEquals("TANGYIN_001", main.wifiStatusText.getText().toString());
        assertEquals(app.getString(R.string.device_connected_tips), main.tipText.getText().toString());
        // The start_up drawable on the connect button marks the connected screen.
        assertEquals(R.drawable.start_up, shadowOf(main.showVideoButton.getDrawable()).getCreatedFromResId());
        tap(main, R.id.ll_wifiStatus); // connected: no Wi-Fi settings
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void belowAndroid10ACameraWithoutMacGetsAnOpenNetwork() {
        MainActivity main = start(MainActivity.class);
        DeviceWifiInfo camera = new DeviceWifiInfo();
        camera.ssid = "TANGYIN_001";
        // SDK_INT is forced to 28 only around the message and restored to 35 in finally, so later
        // tests see the usual value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // Sends what=5 with a DeviceWifiInfo that holds only an SSID while the SDK reads as
            // 28.
            main.handler.obtainMessage(5, camera).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(3, main.state);
        // A WifiConfiguration stores its SSID in double quotes, hence the escaped quotes.
        assertEquals("\"TANGYIN_001\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void connectAsksForWhatIsMissing() {
        device.setSilent(true);
        MainActivity main = start(MainActivity.class);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Everything is granted except BLUETOOTH_CONNECT, so the first tap stops at the permission
        // prompt.
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app).denyPermissions(BLUETOOTH_CONNECT);
        tap(main, R.id.btn_show_video);
        assertEquals(app.getString(R.string.permissionRequest), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivityForResult()); // Bluetooth is off, not asked

        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT);
        tap(main, R.id.btn_show_video);
        // With the permission granted but Bluetooth still off, the next tap asks to turn Bluetooth
        // on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Each later check is reached only once the earlier ones pass: GPS off and then Wi-Fi off
        // each give their own dialog.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(main, R.id.btn_show_video);
        assertEquals(app.getString(R.string.gpsNotifyMsg), dialogMessage());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi.setWifiEnabled(false);
        tap(main, R.id.btn_show_video);
        assertEquals(app.getString(R.string.gpsWifiMsg), dialogMessage());

        // Everything on, but the scan finds no camera: back to idle.
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tap(main, R.id.btn_show_video);
        // The state is 2 while scanning, and after a scan period with nothing found it falls back
        // to 1 with the initial tip.
        assertEquals(2, main.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleManager.SCAN_PERIOD + 100));
        assertEquals(1, main.state);
        assertEquals(app.getString(R.string.app_init_tips), main.tipText.getText().toString());

        // Location refused twice: the third tap points to the app's settings.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        for (int i = 0; i < 2; i++) {
            tap(main, R.id.btn_show_video);
            // The positive button of each location dialog asks for the permission again.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        }
        tap(main, R.id.btn_show_video);
        assertEquals(app.getString(R.string.gpsLocationMsg), dialogMessage());

        // Granted in settings and later refused once more: asked again, not sent to settings.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        tap(main, R.id.btn_show_video);
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        tap(main, R.id.btn_show_video);
        assertEquals(app.getString(R.string.permissionRequest), dialogMessage());
    }

    @Test
    public void networkReferenceStopsObservingLocationOnDestroy() {
        MainActivity main = start(MainActivity.class);
        Uri gps = Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // MainActivity registers one observer on the allowed-location-providers setting, and
        // onDestroy must remove it.
        assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(gps).size());
        main.networkReference.onDestroy();
        assertTrue(shadowOf(main.getContentResolver()).getContentObservers(gps).isEmpty());
    }

    @Test
    public void deviceStatusReachesTheScreens() throws Exception {
        device.setSilent(true);
        setWifi("HomeNet");
        phoneReady();
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.btn_show_video);
        MyEarMsgClient.getInstance().addIoMsgListsener(told);
        SettingActivity setting = start(SettingActivity.class);
        // Before any reply the version reads as unknown.
        assertEquals(app.getString(R.string.unknown), setting.productVersionText.getText().toString());

        device.setSilent(false);
        waitFor(() -> told.events.contains("battery 11"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, main.state);
        // The settings screen shows the firmware version with a "v" prefix.
        assertEquals("v1.2.5", setting.productVersionText.getText().toString());
        assertNull(ShadowToast.getLatestToast()); // 11 % is no warning

        device.setBattery(10);
        waitFor(() -> told.events.contains("battery 10"));
        shadowOf(Looper.getMainLooper()).idle();
        // At 10 the low-power toast appears while 11 gave none, so 10 is the first level that
        // warns.
        assertEquals(app.getString(R.string.str_lowpower_tip), ShadowToast.getTextOfLatestToast());

        // Back on the main screen while connected it shows the connected icon; a lost link undoes it.
        screens.get(0).pause().resume();
        // After pause and resume, the main screen shows the ction icon while the link is up.
        assertEquals(R.drawable.ction, icon(main));
        device.setSilent(true);
        waitFor(() -> main.state == 1);
        assertEquals("HomeNet", main.wifiStatusText.getText().toString());
        assertEquals(R.drawable.weilj, icon(main));
    }

    @Test
    public void messageClientReadsRepliesAndTellsOnlyChanges() {
        MyEarMsgClient client = MyEarMsgClient.getInstance();
        client.addIoMsgListsener(told);
        // The payload starts at offset 8, and a length of 44 is accepted, so one status reply
        // yields these four events in this order.
        client.receivedata(reply(" TANGYIN_001 ", 80), 8, 44);
        assertEquals(List.of("connected", "info TANGYIN_001", "battery 80", "left 30"), told.events);
        assertEquals("1.2.5", Ear.getInstance().getFmVersion());
        // The spaces around the SSID are trimmed before it is stored and told.
        assertEquals("TANGYIN_001", client.getAccWifi());

        told.events.clear();
        client.receivedata(reply(" TANGYIN_001 ", 80), 8, 44); // nothing new
        // A length of 43, one short of the accepted 44, is ignored entirely, even with a new name
        // and a new battery level.
        client.receivedata(reply("TANGYIN_002", 5), 8, 43); // payload too short
        client.receivedata(reply(" TANGYIN_001 ", 79), 8, 44);
        // Only the battery differs from the first reply, so only the battery is told.
        assertEquals(List.of("battery 79"), told.events);
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        MainActivity main = start(MainActivity.class);
        // The first back only warns with a toast, and a second back within two seconds kills the
        // process.
        main.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The phone's Wi-Fi is connected to the network ssid. */
    private void setWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // Wi-Fi is reported as connected through ConnectivityManager as well as named through
        // WifiManager.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Permissions granted, GPS and Bluetooth on (Wi-Fi is on by default). */
    private void phoneReady() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private <T extends Activity> T start(Class<T> screen) {
        // setup runs create, start, resume and visible, so the screen is live when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int icon(MainActivity main) {
        // Compares the drawable resource the background was created from, not its pixels.
        return shadowOf(main.wifiStatusIcon.getBackground()).getCreatedFromResId();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the most recently shown AlertDialog, so each check must come right after the tap
        // that opens that dialog.
        return shadowOf(dialog).getMessage().toString();
    }

    /** Lets the UDP threads' callbacks reach the main thread until done holds (at most 10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 200 rounds of 50 ms make the 10 s limit, and the assertion fails the test instead of
            // letting it hang.
            assertTrue("waited 10 s", i < 200);
            Thread.sleep(50);
            // Idling after each sleep delivers whatever the UDP threads posted in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message client is one per process: stop it and forget what it knew. */
    private static void resetMessageClient() {
        MyEarMsgClient client = MyEarMsgClient.getInstance();
        // Disconnecting, setting the NONE state and refreshStatus leave the singleton as if it had
        // never connected, and Ear's cached values are cleared too.
        client.disconnect();
        client.setConnectState(MyEarMsgClient.CONNECTSTATE_NONE);
        client.refreshStatus();
        Ear.getInstance().clear();
    }

    /**
     * A status reply as UdpClient hands it on: its whole receive buffer, the payload from byte 8
     * with version 1.2.5 (last part first), the battery, the SSID and 30 minutes left.
     */
    private static byte[] reply(String ssid, int battery) {
        byte[] data = new byte[1024];
        // Version bytes 5, 2 and 1 at positions 8 to 10 read back as 1.2.5, last part first.
        data[8] = 5;
        data[9] = 2;
        data[10] = 1;
        // Within the payload, the battery sits at offset 4, the SSID from offset 8 and the minutes
        // left at offset 40.
        data[12] = (byte) battery;
        byte[] name = ssid.getBytes(StandardCharsets.US_ASCII);
        // A name of up to 32 bytes fits between byte 16 and byte 48 without overwriting the
        // minutes.
        System.arraycopy(name, 0, data, 16, name.length);
        data[48] = 30;
        return data;
    }

    /** Records what MyEarMsgClient tells its listeners. */
    static final class Told implements IOMsgListsener {
        /**
         * The list is copy-on-write because the UDP thread adds events while the test thread reads
         * them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onReceivedBatteryTimeLeft(int val) {
            // Each event is a word followed by its value, so the assertions compare plain strings.
            events.add("left " + val);
        }

        @Override
        public void onReceivedBatteryInfo(String val) {
            events.add("battery " + val);
        }

        @Override
        public void onReceivedDevicedInfo(String val) {
            events.add("info " + val);
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconected() {
            events.add("disconnected");
        }

        @Override
        public void onConnectFailed() {
            events.add("failed");
        }
    }
}
