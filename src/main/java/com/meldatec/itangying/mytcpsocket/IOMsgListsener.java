/*
 * Callback interface for connection events: battery time and info, device version info, and
 * connect, disconnect and failed-connect notices.
 */
package com.meldatec.itangying.mytcpsocket;

public interface IOMsgListsener {

    void onReceivedBatteryTimeLeft(int val);

    void onReceivedBatteryInfo(String val);

    /**
     * 收到设备版本信息
     */
    void onReceivedDevicedInfo(String val);

    void onConnected();

    void onDisconected();

    void onConnectFailed();
}
