/*
 * Keeps a single UDP status link to the device and turns its packets into listener events.
 * connect() starts the UDP client only from a disconnected state. Each non-null packet then goes
 * to receivedata, which marks the link connected, parses version, SSID, battery level and time
 * left, and notifies each registered IOMsgListsener only when a value changes. A null packet means
 * the link failed: cached values and the Ear state are cleared and listeners get onConnectFailed.
 */
package com.meldatec.itangying.mytcpsocket;

import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.utils.Packet;

import java.util.ArrayList;
import java.util.List;

public class MyEarMsgClient implements IOTCallback {


    private String accWifi = null;

    /**
     * NONE is the default value 0, so a new client counts as disconnected.
     */
    public static final int CONNECTSTATE_NONE = 0;
    public static final int CONNECTSTATE_CONNECTING = 1;
    public static final int CONNECTSTATE_CONNECTED = 2;
    public static final int CONNECTSTATE_DISCONNECT = 3;
    public static final int CONNECTSTATE_FAILED = 4;

    private UdpClient udpClient;


    private List<IOMsgListsener> ioMsgListseners;


    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MyEarMsgClient myEarClient;

    private int connectState;

    private MyEarMsgClient() {
        ioMsgListseners = new ArrayList<>();
        udpClient = new UdpClient();
        // Registration routes every UDP packet, and the null failure signal, to receivedata.
        udpClient.registerDataListener(this);
    }

    public static MyEarMsgClient getInstance() {
        if (myEarClient == null) {
            synchronized (MyEarMsgClient.class) {
                if (myEarClient == null) {
                    myEarClient = new MyEarMsgClient();
                }
            }
        }
        return myEarClient;
    }

    public void addIoMsgListsener(IOMsgListsener i) {
        // A listener already present is not added twice.
        if (!ioMsgListseners.contains(i)) {
            ioMsgListseners.add(i);
        }
    }

    /**
     * synchronized so two concurrent callers cannot both pass the disconnected check; the port is
     * fixed at 7090.
     */
    public synchronized void connect() {
        if (isDisconnected()) {
            setConnectState(CONNECTSTATE_CONNECTING);
            try {

                udpClient.connect(Configuration.SERVER_IP, 7090);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect() {
        // Only closes the UDP client; connectState is left as it is.
        udpClient.disconnect();
    }

    public String getAccWifi() {
        return accWifi;
    }

    public boolean isConnected() {
        return connectState == CONNECTSTATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return connectState == CONNECTSTATE_DISCONNECT ||
                connectState == CONNECTSTATE_FAILED ||
                connectState == CONNECTSTATE_NONE;
    }

    /**
     * The -1 sentinel guarantees the first battery report, since parsed values lie in 0..255.
     */
    int preBatter = -1;

    @Override
    public void receivedata(byte[] data, int offset, int length) {
        if (data != null) {

            // The first packet after start or failure fires onConnected before any parsing, even
            // if the packet is too short to parse.
            if (connectState != CONNECTSTATE_CONNECTED) {
                setConnectState(CONNECTSTATE_CONNECTED);
                for (int i = 0; i < ioMsgListseners.size(); i++) {
                    ioMsgListseners.get(i).onConnected();
                }
            }

            // Needs a payload of length 44 or more at offset: the version at +0..+2,
            // battery at +4, a 32-byte SSID at +8 and a little-endian int at +40.
            if (offset < 0 || length < 44) {
                return;
            }

            // Version bytes are read in reverse, e.g. bytes 3, 2, 1 at offsets 0, 1, 2 give
            // "1.2.3".
            String version = String.format("%d.%d.%d",
                    data[offset + 2] & 0xff,
                    data[offset + 1] & 0xff,
                    data[offset] & 0xff
            );

            int battary = data[offset + 4] & 0xff;
            // 32 bytes in the platform default charset; trim drops padding such as NUL and spaces
            // at both ends.
            String ssid = new String(data, offset + 8, 32).trim();
            int timeLest = Packet.byteArrayToInt_Little(data, offset + 40);

            // Device info fires when version or SSID changes, and always after refreshStatus
            // because accWifi is then null.
            if (!version.equals(Ear.getInstance().getFmVersion()) || (!ssid.equals(accWifi))) {

                accWifi = ssid;

                Ear.getInstance().setFmVersion(version);

                Ear.getInstance().setWifiSsid(accWifi);

                for (int i = 0; i < ioMsgListseners.size(); i++) {
                    ioMsgListseners.get(i).onReceivedDevicedInfo(ssid.trim());
                }
            }


            if (preBatter != battary) {
                preBatter = battary;
                for (int i = 0; i < ioMsgListseners.size(); i++) {
                    ioMsgListseners.get(i).onReceivedBatteryInfo("" + battary);
                }
            }

            // Time left starts at -1, so the first value is reported unless it is -1 itself.
            if (preBatterTimeLeft != timeLest) {
                preBatterTimeLeft = timeLest;
                for (int i = 0; i < ioMsgListseners.size(); i++) {
                    ioMsgListseners.get(i).onReceivedBatteryTimeLeft(timeLest);
                }
            }
        } else {

            // Clearing the cache first makes the next successful packet re-report every value.
            refreshStatus();

            setConnectState(CONNECTSTATE_FAILED);
            Ear.getInstance().clear();

            for (int i = 0; i < ioMsgListseners.size(); i++) {
                ioMsgListseners.get(i).onConnectFailed();
            }
        }
    }


    int preBatterTimeLeft = -1;

    public void refreshStatus() {
        // Reset to sentinels so each value is reported again on the next packet.
        preBatter = -1;
        preBatterTimeLeft = -1;
        accWifi = null;
    }

    public void removeIoMsgListsener(IOMsgListsener i) {
        if (ioMsgListseners.contains(i)) {
            ioMsgListseners.remove(i);
        }
    }

    public void setAccWifi(String accWifi) {
        this.accWifi = accWifi;
    }

    /**
     * A plain write: no listener is told of the change.
     */
    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }
}
