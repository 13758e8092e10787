/*
 * Turns BLE scan results into Wi-Fi entries for a BleScanSession. Each scanned device whose name
 * contains "TANGYIN_" becomes a DeviceWifiInfo whose ssid is that name. On Android P and later its
 * mac is derived from the BLE address. Entries collect in the session's deviceList while the scan
 * runs. When the scan ends, the whole list goes to the session's scanInterface and the session's
 * scanning flag is reset.
 */
package app.devicesetup;

import android.net.MacAddress;
import android.os.Build;

import ble.BleScanSession;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.meldatec.itangying.BleScanInterface;
import com.meldatec.itangying.DeviceWifiInfo;

import java.util.ArrayList;
import java.util.List;

public final class BleWifiScanCallback extends BleScanCallback {
    public final BleScanSession owner;

    public BleWifiScanCallback(BleScanSession owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onScanStarted(boolean success) {
    }

    @Override
    public final void onScanning(BleDevice result) {
        final BleScanSession s = owner;
        // Unnamed devices and names without the marker are skipped. No duplicate check is made, so
        // every matching report adds another entry.
        if (result.getName() != null && result.getName().contains("TANGYIN_")) {
            DeviceWifiInfo info = new DeviceWifiInfo();
            info.ssid = result.getName();
            // 记录mac地址
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                MacAddress bleMac = MacAddress.fromString(result.getMac());
                byte[] macBytes = bleMac.toByteArray();
                // the Wi-Fi MAC is the BLE MAC with its last byte decremented
                macBytes[5] -= 1;
                // The decrement uses byte arithmetic, which wraps without a borrow: 0x3C becomes
                // 0x3B, and 0x00 becomes 0xFF with byte 4 unchanged.
                info.mac = MacAddress.fromBytes(macBytes);
            }
            // On releases below Android P the entry is still added, with mac never set here.
            s.deviceList.add(info);
        }
    }

    @Override
    public final void onScanFinished(List<BleDevice> scanResultList) {
        final BleScanSession s = owner;
        final ArrayList<DeviceWifiInfo> devices = s.deviceList;
        final BleScanInterface callback = s.scanInterface;
        if (callback != null) {
            // The listener gets the live list, and the list is cleared right after it returns, so
            // the listener must copy any entries it keeps. With no listener the list is not
            // cleared, and the next scan appends to the old entries.
            callback.onScanFinished(devices);
            devices.clear();
        }
        s.scanning = false;
    }
}
