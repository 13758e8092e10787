/*
 * Runs two clients against real sockets on loopback. The TcpClient test turns each callback into a
 * string on a queue and plays the server through a ServerSocket, finishing with a connect to the
 * closed port. The Monitor2 test connects the MyEarVideoClient singleton to EarCameraStandIn. It
 * checks that frames reach the view only when the main looper runs and stop changing once
 * detached.
 */
package com.meldatec.itangying.mytcpsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.meldatec.itangying.tools.Configuration;

import device.EarCameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * TcpClient against a local ServerSocket, and Monitor2 fed by the camera stand-in through
 * MyEarVideoClient (run under flock /tmp/device.lock: the stand-in binds fixed ports).
 */
@RunWith(RobolectricTestRunner.class)
public class UnusedClientsTest {

    @Test
    public void tcpClientConnectsParsesReadsAndReportsTheEnd() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // A one-element array lets the anonymous subclass hand back the transceiver it was given.
        SocketTransceiver[] connected = new SocketTransceiver[1];
        TcpClient client = new TcpClient() {
            public void onConnect(SocketTransceiver t) {
                connected[0] = t;
                events.add("connect");
            }

            public void onDisconnect(SocketTransceiver t) {
                events.add("disconnect " + (t == connected[0]));
            }

            public void onConnectFailed() {
                events.add("failed");
            }

            public void onReceive(SocketTransceiver t, int type, int code, byte[] data, int offset, int length) {
                // The expected string shows the whole 10-byte message, header included, reaching
                // the listener.
                events.add("receive " + type + " " + code + " " + Arrays.toString(Arrays.copyOfRange(data, offset, length)));
            }
        };
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            client.connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                assertEquals("connect", events.poll(10, TimeUnit.SECONDS));
                assertTrue(client.isConnected());
                assertSame(connected[0], client.getTransceiver());
                OutputStream out = peer.getOutputStream();
                // type 0x0102 in bytes 2-3, body length 2 in 4-5, response code 7 in 6-7, body
                out.write(new byte[]{0x55, (byte) 0xAA, 1, 2, 0, 2, 0, 7, 9, 8});
                out.flush();
                // Type and code read big-endian: bytes 1, 2 give 258 (0x0102) and bytes 0, 7 give
                // 7.
                assertEquals("receive 258 7 [85, -86, 1, 2, 0, 2, 0, 7, 9, 8]", events.poll(10, TimeUnit.SECONDS));
            }
            // Leaving the inner try closes the peer; the client must report that same transceiver
            // gone.
            assertEquals("disconnect true", events.poll(10, TimeUnit.SECONDS));
            assertFalse(client.isConnected());
            assertNull(client.getTransceiver());
            int port = server.getLocalPort();
            // With nothing listening on the port, the second connect is expected to end in
            // onConnectFailed rather than onConnect.
            server.close();
            client.connect("127.0.0.1", port);
        }
        assertEquals("failed", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void monitor2ShowsStreamedFramesOnTheMainThreadWhileAttached() throws Exception {
        Configuration.SERVER_IP = "127.0.0.1";
        EarCameraStandIn device = new EarCameraStandIn("earpick_001", "1.0.0", 75);
        device.start();
        Monitor2 monitor = new Monitor2(RuntimeEnvironment.getApplication(), null);
        monitor.attach();
        MyEarVideoClient.getInstance().connect();
        try {
            waitFor(() -> MyEarVideoClient.getInstance().isConnected());
            waitFor(() -> monitor.jpegData() != null);
            // frames reach the view only through the main looper
            Thread.sleep(200);
            assertNull(monitor.getDrawable());
            waitFor(() -> {
                // Each poll runs the main looper's pending work, letting the posted drawable
                // update happen.
                shadowOf(Looper.getMainLooper()).idle();
                return monitor.getDrawable() != null;
            });
            Bitmap shown = ((BitmapDrawable) monitor.getDrawable()).getBitmap();
            assertTrue(shown.getWidth() >= 640 && shown.getHeight() >= 480);
            byte[] jpeg = monitor.jpegData();
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            Bitmap snapshot = monitor.snapshot();
            assertNotNull(snapshot);
            assertEquals(EarCameraStandIn.WIDTH, snapshot.getWidth());
            assertEquals(EarCameraStandIn.HEIGHT, snapshot.getHeight());

            monitor.deattach();
            // The pause lets frames already in flight land before last is taken. Three more frames
            // sent afterwards must leave the same array in place.
            Thread.sleep(300);
            byte[] last = monitor.jpegData();
            int sent = device.getFramesSent();
            waitFor(() -> device.getFramesSent() >= sent + 3);
            assertSame(last, monitor.jpegData());
            MyEarVideoClient.getInstance().disconnect();
            assertTrue(MyEarVideoClient.getInstance().isDisconnected());
        } finally {
            // Repeated here so a failed assertion still detaches and disconnects the shared
            // singleton. The device stops only after the client's video task has ended.
            monitor.deattach();
            MyEarVideoClient.getInstance().disconnect();
            waitFor(() -> !MyEarVideoClient.getInstance().getVideoTaskExist());
            device.stop();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 x 50 ms, about 10 s, then asserts once more, so a condition that never
        // holds fails instead of hanging.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
