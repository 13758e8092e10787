/*
 * Wraps one connected socket for a subclass that supplies the two callbacks. start spawns a reader
 * thread running receive, which forwards each chunk to onReceive until end of stream, an error or
 * stop. The finally block then closes the socket and calls onDisconnect. Both callbacks run on
 * that reader thread. runFlag is shared between whoever calls stop and the reader.
 */
package com.meldatec.itangying.mytcpsocket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Reads a connected socket on its own thread and hands every read to onReceive; onDisconnect is
 * called once when the stream ends, fails or is closed by stop.
 */
public abstract class SocketTransceiver {

    protected Socket socket;
    /**
     * Read once in the constructor and passed to both callbacks.
     */
    protected InetAddress addr;
    private volatile boolean runFlag = false;

    public SocketTransceiver(Socket socket) {
        this.socket = socket;
        this.addr = socket.getInetAddress();
    }

    /**
     * Starts the receiving thread.
     */
    public void start() {
        runFlag = true;
        new Thread(this::receive, "SocketTransceiver").start();
    }

    /**
     * Closes the socket, which makes a blocked read fail, so the thread ends and reports
     * onDisconnect.
     */
    public void stop() {
        runFlag = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void receive() {
        try {
            InputStream in = socket.getInputStream();
            // Each callback gets at most 1024 bytes, so one message from the peer may be split
            // across several onReceive calls or joined with the next.
            byte[] buffer = new byte[1024];
            while (runFlag) {
                // read blocks until data arrives. Clearing runFlag alone would not wake it, which
                // is why stop also closes the socket.
                int length = in.read(buffer);
                if (length < 0) {
                    // the peer closed the connection
                    break;
                }
                // Each read gets its own copy, so a listener may keep the array.
                onReceive(addr, Arrays.copyOf(buffer, length), length);
            }
        } catch (Exception e) {
            // A read failure, or the close done by stop, ends the connection.
        } finally {
            // Cleared here too, so a later stop after the peer left only closes an already closed
            // socket.
            runFlag = false;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            onDisconnect(addr);
        }
    }

    /**
     * One read from the socket: data holds length bytes.
     */
    public abstract void onReceive(InetAddress address, byte[] data, int length);

    public abstract void onDisconnect(InetAddress address);
}
