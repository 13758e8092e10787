/*
 * Abstract TCP client that connects on a background thread and hands each received message to
 * subclass callbacks. connect records the address and starts run. run stops any previous
 * transceiver, connects with a timeout, wraps the socket in a SocketTransceiver and reports
 * through onConnect or onConnectFailed. Received data is parsed for its type and response code
 * before onReceive is called.
 */
package com.meldatec.itangying.mytcpsocket;

import com.meldatec.itangying.tools.ConvertUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP 客户端
 */

public abstract class TcpClient implements  Runnable{

    private String hostIP;
    private int port;
    private boolean connect=false;

    private SocketTransceiver transceiver;

    public void connect(String ip, int port) {
        hostIP = ip;
        this.port = port;
        // Each call starts a new thread; run() stops any existing transceiver first so only the
        // newest connection stays. run() is synchronized, so a second thread waits until the
        // first has set its transceiver, then stops it.
        new Thread(this).start();
    }

    public void disconnect() {
        if (transceiver != null) {
            transceiver.stop();
            transceiver = null;
        }
    }

    public SocketTransceiver getTransceiver() {
        // Returns null while the connect flag is false, even if a transceiver object is still
        // held.
        return isConnected() ? transceiver : null;
    }

    public boolean isConnected() {
        return connect;
    }

    @Override
    public synchronized void run() {
        Socket socket = null;
        try {
            disconnect();

            final InetSocketAddress isa = new InetSocketAddress(hostIP, port);

            socket = new Socket();
            // The connection attempt gives up after 2000 ms; any failure closes the half-opened
            // socket and calls onConnectFailed instead of throwing.
            socket.connect(isa, 2000);
            transceiver = new SocketTransceiver(socket) {
                @Override
                public void onDisconnect(InetAddress address) {
                    connect = false;
                    TcpClient.this.onDisconnect(this);
                }

                @Override
                public void onReceive(InetAddress address, byte[] data, int length) {
                    // Reads three 2-byte fields at bytes 2-3, 4-5 and 6-7 as type, body length and
                    // response code, so data must hold at least 8 bytes; the body length is only
                    // logged, and the full buffer is forwarded with offset 0.
                    byte[] pack_type = new byte[2];  //读取包类型
                    System.arraycopy(data, 2, pack_type, 0, 2);
                    int pack_type_int = ConvertUtil.byteArrayToInt(pack_type);

                    byte[] body_len = new byte[2];  //读取包体长度
                    System.arraycopy(data, 4, body_len, 0, 2);
                    int body_len_int = ConvertUtil.byteArrayToInt(body_len);

                    byte[] respond_byte = new byte[2];  //读取响应码
                    System.arraycopy(data, 6, respond_byte, 0, 2);
                    int respond_code = ConvertUtil.byteArrayToInt(respond_byte);

                    L.i("tcp socket run recv: ", "msg_type:"+pack_type_int
                            +"  lenth: "+body_len_int+"   res_code: "+respond_code+"    byte_lenth: "+length);

                    TcpClient.this.onReceive(this, pack_type_int, respond_code, data, 0, length);
                }
            };
            transceiver.start();
            // Set after the transceiver has started, so getTransceiver starts returning it just
            // before onConnect is called.
            connect = true;
            onConnect(transceiver);
        } catch (Exception e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            onConnectFailed();
        }
    }

    public abstract void onConnect(SocketTransceiver transceiver);

    public abstract void onDisconnect(SocketTransceiver transceiver);

    public abstract void onConnectFailed();

    public abstract void onReceive(SocketTransceiver transceiver, int msg_type, int res_id, byte[] data, int offset, int length);
}
