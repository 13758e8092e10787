/*
 * Mutable record with public fields and no methods; scanning starts false, and the list and the
 * listener start null until assigned.
 */
package ble;

import com.meldatec.itangying.BleScanInterface;
import com.meldatec.itangying.DeviceWifiInfo;

import java.util.ArrayList;

/**
 * State of one BLE scan: whether it runs, the devices found so far, and the listener that gets
 * them when the scan ends.
 */
public final class BleScanSession {
    public boolean scanning;
    public ArrayList<DeviceWifiInfo> deviceList;
    public BleScanInterface scanInterface;
}
