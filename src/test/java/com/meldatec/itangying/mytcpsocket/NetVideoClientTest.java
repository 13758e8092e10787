/*
 * Tests NetVideoClient over UDP on loopback, with the test acting as the camera. connect binds
 * port 7080, waits for the client's start command and keeps that sender's address. send then
 * writes datagrams built by jpeg, payload, datagram and frame back to that address. Frames the
 * client hands its listener land in the shown queue, where assertShown waits for them in order. In
 * frameRules a dropped frame is proved only by the next good frame arriving first.
 */
package com.meldatec.itangying.mytcpsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NetVideoClient's frame assembly and recording, with the test playing the camera on
 * 127.0.0.1:7080 and sending datagrams in the camera's format.
 */
@RunWith(RobolectricTestRunner.class)
public class NetVideoClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final NetVideoClient client = new NetVideoClient();
    private final BlockingQueue<AVFrame> shown = new LinkedBlockingQueue<>();
    private DatagramSocket camera;
    private SocketAddress app;
    private int frameId;

    /** Connects the client to the test's camera and waits for its start command (32 70). */
    private void connect() throws IOException {
        camera = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 7080));
        // Makes camera.receive throw SocketTimeoutException after 10 s instead of blocking the
        // test forever when no command comes.
        camera.setSoTimeout(10000);
        client.registerYUVDataListener(new IYUVCallback() {
            public void receiveFrameDataObj(AVFrame frame) {
                shown.add(frame);
            }

            public void receiveFrameData(Bitmap bitmap, double angle, long timestamp) {
            }

            public void callbackYUVData(byte[] yuv, int width, int height, int type) {
            }
        });
        client.connect("127.0.0.1", 5000);
        DatagramPacket cmd = new DatagramPacket(new byte[16], 16);
        // Anything else the client sends to 7080 is skipped. Only a two-byte datagram whose second
        // byte is 70 ends the wait, and its source address receives every frame.
        do {
            camera.receive(cmd);
        } while (cmd.getLength() != 2 || cmd.getData()[1] != 70);
        app = cmd.getSocketAddress();
    }

    @After
    public void tearDown() {
        // These calls also run after tests that never connected or recorded, so they must be
        // harmless on an idle client.
        client.stopRecording();
        client.disconnect();
        if (camera != null) {
            camera.close();
        }
        // Removes the encoder that uniformFrameIsRecordedWhite registers, since ShadowMediaCodec's
        // registry is static and would otherwise carry into later tests.
        ShadowMediaCodec.clearCodecs();
    }

    /** size bytes of fill between FF D8 and FF D9. */
    private static byte[] jpeg(int size, int fill) {
        // size must be at least 4 for both markers to survive; jpeg(5, 1) gives FF D8 01 FF D9.
        byte[] j = new byte[size];
        Arrays.fill(j, (byte) fill);
        j[0] = j[size - 2] = (byte) 0xFF;
        j[1] = (byte) 0xD8;
        j[size - 1] = (byte) 0xD9;
        return j;
    }

    /** As the camera sends a frame: the JPEG, a spare byte and the JPEG's length. */
    private static byte[] payload(byte[] jpeg) {
        // A 100-byte JPEG becomes 105 bytes: the JPEG at 0-99, a zero at 100, and 64 00 00 00 (100
        // little-endian) at 101-104.
        byte[] p = Arrays.copyOf(jpeg, jpeg.length + 5);
        ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).putInt(jpeg.length + 1, jpeg.length);
        return p;
    }

    /** 28-byte header (55 AA, frame id, type 1 on the last, total, status, length at 8), then data. */
    private static byte[] datagram(int id, boolean last, int total, byte[] data, int from, int to) {
        // Bytes 5-7 and 12-27 stay zero, and the length at 8 counts the header too: a 1502-byte
        // slice makes a 1530-byte datagram holding 1530.
        byte[] d = new byte[28 + to - from];
        d[0] = 0x55;
        d[1] = (byte) 0xAA;
        d[2] = (byte) id;
        d[3] = (byte) (last ? 1 : 0);
        d[4] = (byte) total;
        ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).putInt(8, d.length);
        System.arraycopy(data, from, d, 28, to - from);
        return d;
    }

    /** A frame in two datagrams under a new frame id. */
    private byte[][] frame(byte[] jpeg) {
        byte[] p = payload(jpeg);
        int id = ++frameId;
        return new byte[][]{datagram(id, false, 2, p, 0, p.length / 2), datagram(id, true, 2, p, p.length / 2, p.length)};
    }

    private void send(byte[]... datagrams) throws IOException {
        for (byte[] d : datagrams) {
            camera.send(new DatagramPacket(d, d.length, app));
        }
    }

    /** The next frame handed to the listener is this JPEG. */
    private void assertShown(byte[] jpeg) throws InterruptedException {
        AVFrame f = shown.poll(10, TimeUnit.SECONDS);
        assertNotNull(f);
        assertArrayEquals(jpeg, f.getFrmData());
    }

    @Test
    public void frameRules() throws Exception {
        connect();
        send(frame(jpeg(3000, 1)));
        assertShown(jpeg(3000, 1));

        // A datagram without 55 AA is skipped, not counted or assembled.
        byte[][] b = frame(jpeg(3000, 2));
        // Had the bad copy been taken in, the frame would count three datagrams against a total of
        // 2 and hold its second half twice. Seeing the JPEG intact shows the copy was skipped.
        byte[] bad = b[1].clone();
        bad[0] = 0;
        bad[3] = 0;
        send(b[0], bad, b[1]);
        assertShown(jpeg(3000, 2));

        // Dropped: a datagram whose length field is not its length, so its frame falls short.
        byte[][] c = frame(jpeg(3000, 3));
        // Raises the stored length of the first datagram from 1530 to 1531.
        c[0][8]++;
        send(c);
        // Dropped: a frame whose datagram count differs from the total in its last datagram.
        byte[][] d = frame(jpeg(3000, 4));
        // Two datagrams arrive, but the last one claims 3.
        d[1][4] = 3;
        send(d);
        // Dropped: a frame past the 512000-byte buffer; the client keeps receiving.
        byte[] big = payload(jpeg(540000 - 5, 6));
        int id = ++frameId;
        for (int i = 0; i < 9; i++) {
            send(datagram(id, i == 8, 9, big, i * 60000, (i + 1) * 60000));
            Thread.sleep(10);
        }
        // FF D8 restarts assembly: a stray datagram before the frame's first is discarded.
        byte[][] e = frame(jpeg(3000, 5));
        // The stray copy has frame e's id but its first data byte zeroed, so it lacks FF D8. The
        // assertion below also shows that frames 3, 4 and the big one never came through.
        byte[] stray = e[0].clone();
        stray[28] = 0;
        send(stray, e[0], e[1]);
        assertShown(jpeg(3000, 5));

        assertTrue(client.isConnected());
        client.disconnect();
        assertFalse(client.isConnected());
    }

    @Test
    public void checkJpegEndingWantsStartTailAndLength() {
        byte[] p = payload(jpeg(100, 7));
        // A good buffer yields the JPEG's length, 100; every failure below yields 0.
        assertEquals(100, client.checkJpegEnding(p, p.length));
        // 6 bytes cannot hold FF D8, FF D9 and the five trailing bytes, which need at least 9.
        assertEquals(0, client.checkJpegEnding(p, 6));
        // With 104 bytes the last four are 00 64 00 00, not the length 100.
        assertEquals(0, client.checkJpegEnding(p, p.length - 1));
        // Bytes 1, 98 and 99 are the D8 of the start and the FF D9 of the end; byte 101 is the low
        // byte of the stored length, so 100 becomes 101.
        for (int i : new int[]{1, 98, 99, 101}) {
            byte[] broken = p.clone();
            broken[i]++;
            assertEquals("byte " + i, 0, client.checkJpegEnding(broken, broken.length));
        }
    }

    @Test
    public void queueEmptiesWhenMoreThan45AreWaiting() {
        AVFrameQueue queue = new AVFrameQueue();
        for (int i = 0; i < 46; i++) {
            queue.addLast(new AVFrame(i, 0, new byte[1], 0, 1));
        }
        assertEquals(46, queue.getCount());
        AVFrame last = new AVFrame(46, 0, new byte[1], 0, 1);
        queue.addLast(last);
        assertEquals(1, queue.getCount());
        assertSame(last, queue.removeHead());
        assertNull(queue.removeHead());
    }

    private static byte[] jpegOf(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void uniformFrameIsRecordedWhite() throws Exception {
        // NV12 holds a full-size luma plane plus half as many chroma bytes: 64*48 = 3072 plus
        // 1536, 4608 per frame.
        int w = 64, h = 48, nv12 = w * h * 3 / 2;
        // Both buffers hold one NV12 frame and the codec copies input to output unchanged, so each
        // recorded sample is the frame that was fed in.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(nv12, nv12, (in, out) -> out.put(in)));
        AtomicInteger written = new AtomicInteger();
        AtomicInteger errors = new AtomicInteger();
        client.registerPlayStateListener(new IPlayStateCallback() {
            public void callbackState(int state, int nowIndex, int count, long pos) {
                if (state == PLAY_STATE_RECORD_ING) {
                    written.incrementAndGet();
                }
                if (state == PLAY_STATE_RECORD_ERROR) {
                    errors.incrementAndGet();
                }
            }

            public void callbackPlayUTC(long utc) {
            }
        });
        connect();
        // The file read back later is clip.mp4 in the same folder, not this path.
        File path = new File(tmp.getRoot(), "clip.temp");
        client.startRecording(path.getPath());

        Bitmap gray = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.GRAY);
        Bitmap halves = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.WHITE);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w / 2; x++) {
                halves.setPixel(x, y, Color.BLACK);
            }
        }
        send(frame(jpegOf(gray)));
        send(frame(jpegOf(halves)));
        for (int i = 0; i < 200 && written.get() < 2; i++) {
            Thread.sleep(50);
        }
        client.stopRecording();
        assertEquals(0, errors.get());

        // Each frame is one NV12 sample; luma 235 is white, 16 black.
        byte[] samples = Files.readAllBytes(new File(tmp.getRoot(), "clip.mp4").toPath());
        // Two samples of 4608 bytes make 9216; the first 3072 bytes are the gray frame's luma.
        assertEquals(2 * nv12, samples.length);
        for (int i = 0; i < w * h; i++) {
            assertEquals(235, samples[i] & 0xff);
        }
        // samples[nv12] is the second frame's first luma byte, pixel (0, 0), inside the black left
        // half.
        assertTrue(Byte.toUnsignedInt(samples[nv12]) < 40);
    }
}
