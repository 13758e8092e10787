/*
 * Finds a device over UDP and passes its info packets to a registered IOTCallback. connect stores
 * the address and starts one background thread. Each round, that thread binds a new socket and
 * sends an 8-byte request to port 7099 at the device address and at the subnet's .255 address,
 * then waits up to 300 ms for a reply. A frame with header 0x55 0xAA, a length field equal to the
 * datagram size and sub-command 1 goes to the callback. A timeout or socket error reports (null,
 * 0, 0) instead, and disconnect stops the thread and waits for it to end.
 */
package com.meldatec.itangying.mytcpsocket;

import com.meldatec.itangying.tools.ConvertUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UdpClient {

    private static final String TAG = "UdpClient";
    private String hostIP;
    private int port;
    private boolean connect = false;
    private boolean isRecording = false;
    private boolean isPlaying = false;
    /**
     * Each use copies this into a local first, so an unregister between the null check and the
     * call cannot cause a null call.
     */
    protected IOTCallback mDataCallback = null;


    public UdpClient() {
    }

    /**
     * Created by connect and cleared by disconnect; a second connect keeps the running thread,
     * which uses the new hostIP on its next request because startGetInfo reads the field each
     * time.
     */
    ThreadReceiveDevInfo threadReceiveDevInfo;

    public synchronized void connect(String ip, int port) {
        hostIP = ip;
        this.port = port;

        if (threadReceiveDevInfo == null) {
            threadReceiveDevInfo = new ThreadReceiveDevInfo();
            threadReceiveDevInfo.startThread();
            L.d(TAG, "start connect thread");
        }
    }

    public synchronized void disconnect() {

        // stopThread also closes the socket so a blocked receive throws; it is repeated every 30
        // ms until TERMINATED because run may have bound a new socket after an earlier close.
        while (threadReceiveDevInfo != null && threadReceiveDevInfo.getState() != Thread.State.TERMINATED) {
            threadReceiveDevInfo.stopThread();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        threadReceiveDevInfo = null;
    }

    public boolean isConnected() {
        return connect;
    }



    public class ThreadReceiveDevInfo extends BaseThread {
        private DatagramSocket ds = null;

        private ThreadReceiveDevInfo(
        ) {
        }

        private synchronized void close() {
            if (ds != null) {
                ds.close();
            }
            ds = null;
        }


        /**
         * Sends 0x55 0xAA, two zero bytes, the little-endian length 8 and two more zero bytes to
         * port 7099 of ip; once close has set ds to null, nothing is sent.
         */
        private synchronized void startGetInfo(String ip) throws IOException {
            if(ds == null )return;
            byte[] send = new byte[8];
            send[0] = (byte) 0x55;
            send[1] = (byte) 0xAA;
            send[2] = (byte) 0x00;
            send[3] = (byte) 0x00;
            // packet length, low byte first
            send[4] = (byte) 8;

            InetSocketAddress remoteAddr = new InetSocketAddress(ip, 7099);
            //使用含有已将数据转为字节数组msg的构造DatagramPacket,构造一个number个长度的数据包，
            // 包含目的主机地址和目的端口号
            DatagramPacket dp = new DatagramPacket(send, 0, 8,remoteAddr);
            //将数据包传送至服务器
            ds.send(dp);

        }

        private synchronized void startGetInfo() throws IOException {



            // The request goes once to the device address hostIP and once to the .255 address of
            // its /24 subnet (127.0.0.1 gives 127.0.0.255).
            startGetInfo(hostIP);
            startGetInfo(hostIP.substring(0, hostIP.lastIndexOf('.') + 1) + "255");
        }

        @Override
        public void run() {
            L.d(TAG, "===ThreadReceive DeviceInfo start===");

            while (isRunning) {
                try {
                    //2.创建套接字，并绑定一个接口号port
                    byte[] buf = new byte[1024];
                    int length = 1024;
                    // The port always lies in 10000 to 19999, e.g. a clock ending in 3456 ms gives
                    // 13456; if binding fails the outer catch ends the round and the next round
                    // tries another port.
                    int nPort = (int) (System.currentTimeMillis() % 10000 + 10000);
                    DatagramPacket dp = new DatagramPacket(buf, length);//构造缓冲区指定的长度返回数据 buff offset length （buff,0,1024）
                    ds = new DatagramSocket(nPort);
                    // A timeout throws SocketTimeoutException, an IOException, which ends the
                    // round and reports (null, 0, 0).
                    ds.setSoTimeout(300);

                    while (isRunning) {
                        //3.接收客户机发过来的数据包
                        try {


                            L.d(TAG, "begin get dev info");
                            startGetInfo();
                            ds.receive(dp);
                            L.d(TAG, "receive data from dev");
                            connect = true;

                            int offset = dp.getOffset();
                            if (dp.getData()[offset] == (byte) 0x55 && dp.getData()[offset + 1] == (byte) 0xAA) {
                                int subCmd = (dp.getData()[offset + 2] & 0xff);

                                // The length is little-endian at bytes 4 and 5, e.g. 0x28 0x00
                                // gives 40, and must equal the whole datagram size, header
                                // included; on a mismatch the request is sent again on the same
                                // socket.
                                int dataLen = ConvertUtil.byteArrayToShort(dp.getData(), offset + 4);

                                if (dataLen != dp.getLength()) {
                                    continue;
                                }

                                if (subCmd == 1) {
                                    int packetLength = dp.getLength();
                                    IOTCallback callback = mDataCallback;
                                    int packetOffset = offset + dp.getOffset();
                                    // The payload follows the 8-byte header, e.g. a 40-byte
                                    // datagram gives 32 bytes starting at index 8.
                                    if (callback != null)

                                        callback.receivedata(dp.getData(), packetOffset + 8, packetLength - 8);
                                    L.d(TAG, "complete receive bll data");
                                    Thread.sleep(1000);
                                    break;
                                }


                            }
                        } catch (IOException e) {
                            // Both handlers wait 100 ms, tell the listener there is no data, and
                            // break, so the socket is closed and rebound in the next round.
                            connect = false;
                            Thread.sleep(100);

                            IOTCallback callback = mDataCallback;
                            if (callback != null)
                                callback.receivedata(null, 0, 0);
                            L.d(TAG, "catch ioexception1, " + e.getMessage());
                            break;
                        } catch (Exception e) {
                            connect = false;
                            Thread.sleep(100);
                            IOTCallback callback = mDataCallback;
                            if (callback != null)
                                callback.receivedata(null, 0, 0);
                            L.d(TAG, "catch excetpion1, " + e.getMessage());

                            break;
                        }
                    }

                } catch (Exception e) {
                    connect = false;
                    e.printStackTrace();
                    L.d(TAG, "catch exception2, " + e.getMessage());
                }
                // Every round ends here, successful or not, so connect is false between rounds.
                connect = false;
                close();
                L.d(TAG, " end connect round");
            }

            L.i(TAG, "===ThreadReceive DeviceInfo exit===");

            close();

            L.d(TAG, " end connect finish");

        }

        @Override
        public void stopThread() {
            // Closing here unblocks a pending receive, so run notices the stop without waiting for
            // the 300 ms timeout.
            super.stopThread();
            close();
        }
    }


    public void registerDataListener(IOTCallback iotCallback) {
        mDataCallback = iotCallback;
    }

    /**
     * Only the currently registered listener is removed, so an older listener cannot remove a
     * newer one.
     */
    public void unregisterDataListener(IOTCallback iotCallback) {
        if (mDataCallback == iotCallback) {
            mDataCallback = null;
        }
    }
}
