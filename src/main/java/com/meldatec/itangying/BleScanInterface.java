/*
 * Callback through which a finished scan hands over its list of DeviceWifiInfo results.
 */
package com.meldatec.itangying;

import java.util.ArrayList;

public interface BleScanInterface {
    void onScanFinished(ArrayList<DeviceWifiInfo> list);
}
