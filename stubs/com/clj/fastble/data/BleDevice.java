// A small working replacement for the FastBle library's BleDevice, which is not served here; written
// from this app's callers (BleWifiScanCallback), not from the library.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a BLE scan, wrapping its BluetoothDevice.
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * The device's name, or null when it has none.
     */
    public String getName() {
        // A null device throws here; FastBle's getName and getMac return null.
        return device.getName();
    }

    /**
     * The device's Bluetooth address, "AA:BB:CC:DD:EE:FF".
     */
    public String getMac() {
        return device.getAddress();
    }
}
