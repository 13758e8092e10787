// A small working replacement for the FastBle library's BleManager, which is not served here;
// written from this app's callers (MainActivity.start), not from the library. It only scans: the app
// never connects to a BLE device through it.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide entry point for BLE scans through the default adapter's BluetoothLeScanner. A scan
 * ends by itself after SCAN_PERIOD; all callbacks come on the main thread.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /** How long one scan runs, in ms. */
    public static final long SCAN_PERIOD = 10000L;

    private static final BleManager INSTANCE = new BleManager();

    private BluetoothAdapter bluetoothAdapter;
    private boolean logEnabled;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The Application argument is ignored here, whereas FastBle keeps it as its context.
     */
    public void init(Application app) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /**
     * The connection settings take no effect: this replacement makes no connections.
     */
    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setConnectOverTime(long timeoutMillis) {
        return this;
    }

    public BleManager setOperateTimeout(int timeoutMillis) {
        return this;
    }

    /**
     * Scans for SCAN_PERIOD: onScanStarted, then onScanning once for each device newly seen, then
     * onScanFinished with every device seen, in the order first seen.
     */
    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        final Map<String, BleDevice> seen = new LinkedHashMap<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String mac = result.getDevice().getAddress();
                if (!seen.containsKey(mac)) {
                    BleDevice device = new BleDevice(result.getDevice());
                    seen.put(mac, device);
                    log("found " + mac);
                    callback.onScanning(device);
                }
            }
        };
        // onScanStarted always gets true and the adapter is never checked for being on. FastBle
        // instead reports false and skips the scan when Bluetooth is off.
        callback.onScanStarted(true);
        scanner.startScan(scanCallback);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(scanCallback);
                log("scan finished, " + seen.size() + " device(s)");
                callback.onScanFinished(new ArrayList<>(seen.values()));
            }
        }, SCAN_PERIOD);
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}
