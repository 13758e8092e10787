// A small working replacement for the FastBle library's BleManager, which is not served here;
// written from this app's callers (MainActivity.start), not from the library. It only scans: the app
// never connects to a BLE device through it.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide entry point for BLE scans through the default adapter's BluetoothLeScanner. One scan
 * runs at a time and ends by itself after SCAN_PERIOD; all callbacks come on the main thread.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /** How long one scan runs, in ms. */
    public static final long SCAN_PERIOD = 10000L;

    private static final BleManager INSTANCE = new BleManager();

    private BluetoothAdapter bluetoothAdapter;
    private boolean logEnabled;
    // Connection settings: kept as configured; this replacement makes no connections.
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime;
    private int operateTimeout;
    private Scan currentScan;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the device's default Bluetooth adapter for the scans that follow; may be called again.
     */
    public void init(Application app) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        reConnectCount = count;
        reConnectInterval = intervalMillis;
        return this;
    }

    public BleManager setConnectOverTime(long timeoutMillis) {
        connectOverTime = timeoutMillis;
        return this;
    }

    public BleManager setOperateTimeout(int timeoutMillis) {
        operateTimeout = timeoutMillis;
        return this;
    }

    /**
     * Starts a scan of SCAN_PERIOD ms, first ending one still running. The callback gets
     * onScanStarted, onScanning once per newly seen address, then onScanFinished with every device
     * seen. When the scan cannot start (no adapter, Bluetooth off, permission missing) it gets
     * onScanStarted(false) and at once onScanFinished with an empty list. Call on the main thread.
     */
    public void scan(BleScanCallback callback) {
        if (currentScan != null) {
            currentScan.finish();
        }
        BluetoothLeScanner scanner = bluetoothAdapter == null || !bluetoothAdapter.isEnabled()
                ? null : bluetoothAdapter.getBluetoothLeScanner();
        Scan scan = new Scan(callback, scanner);
        if (scanner != null) {
            try {
                // Results already known may arrive inside startScan; Scan holds them back until
                // onScanStarted has been called.
                scanner.startScan(null, new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
            } catch (RuntimeException e) {
                log("scan not started: " + e);
                scanner = null;
            }
        }
        if (scanner == null) {
            scan.finished = true;
            callback.onScanStarted(false);
            callback.onScanFinished(new ArrayList<>());
            return;
        }
        currentScan = scan;
        log("scan started");
        callback.onScanStarted(true);
        scan.reportSeen();
        scan.handler.postDelayed(scan, SCAN_PERIOD);
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    /**
     * One running scan: the system's ScanCallback, and the Runnable that ends it after the period.
     */
    private final class Scan extends ScanCallback implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final BleScanCallback callback;
        final BluetoothLeScanner scanner;
        /** Devices seen, by address, in the order first seen. */
        final Map<String, BleDevice> seen = new LinkedHashMap<>();
        boolean reporting;
        boolean finished;

        Scan(BleScanCallback callback, BluetoothLeScanner scanner) {
            this.callback = callback;
            this.scanner = scanner;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (finished || result == null || result.getDevice() == null) {
                return;
            }
            String mac = result.getDevice().getAddress();
            if (seen.containsKey(mac)) {
                return;
            }
            BleDevice device = new BleDevice(result.getDevice());
            seen.put(mac, device);
            log("found " + mac);
            if (reporting) {
                callback.onScanning(device);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed: " + errorCode);
            finish();
        }

        /** Reports the devices that came in before onScanStarted, then the rest as they come. */
        void reportSeen() {
            reporting = true;
            for (BleDevice device : new ArrayList<>(seen.values())) {
                callback.onScanning(device);
            }
        }

        /** The scan period is over. */
        @Override
        public void run() {
            finish();
        }

        void finish() {
            if (finished) {
                return;
            }
            finished = true;
            handler.removeCallbacks(this);
            if (currentScan == this) {
                currentScan = null;
            }
            try {
                scanner.stopScan(this);
            } catch (RuntimeException e) {
                // Bluetooth was turned off meanwhile; the system has already ended the scan.
                log("stopScan: " + e);
            }
            log("scan finished, " + seen.size() + " device(s)");
            callback.onScanFinished(new ArrayList<>(seen.values()));
        }
    }
}
