// A small working replacement for the FastBle library's BleScanCallback, which is not served here;
// written from this app's callers (BleWifiScanCallback), not from the library.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Receives the events of one BleManager.scan, all on the main thread.
 */
public abstract class BleScanCallback {

    /**
     * Called first, when the scan starts.
     */
    public abstract void onScanStarted(boolean success);

    /**
     * Called once for each device newly seen during the scan.
     */
    public abstract void onScanning(BleDevice bleDevice);

    /**
     * Called last, with every device seen, in the order they were first seen.
     */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
