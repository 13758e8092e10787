/*
 * Plain data holder pairing an SSID string with a MacAddress in public mutable fields.
 */
package com.meldatec.itangying;

import android.net.MacAddress;

public class DeviceWifiInfo {
    public String ssid;

    public MacAddress mac;
}
