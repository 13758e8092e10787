// A plain stand-in for the Wi-Fi ear camera device, used because the device can't be had here. It
// answers the app's status requests and streams generated JPEG frames, both over UDP on 127.0.0.1,
// in the formats the app's UdpClient, MyEarMsgClient and NetVideoClient parse.
package device;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * The ear camera on loopback. Status port (7099): each 8-byte request 55 AA 00 00 08 .. is answered
 * to its sender with a 52-byte datagram: 55 AA, sub-command 1, length 52 (little-endian 16 bits at
 * 4), then from byte 8 the version bytes last part first, the battery percent at +4, the SSID in 32
 * bytes at +8 and the minutes left (little-endian int) at +40. Video port (7080): 32 70 starts
 * streaming frames to the sender, 32 55 from that sender stops; one receiver at a time, the latest
 * start wins. Runs as its own program (main) or in-process (start/stop); all threads are daemons.
 */
public class EarCameraStandIn {
    public static final int STATUS_PORT = 7099;
    public static final int VIDEO_PORT = 7080;
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    /** Header in front of each video datagram's data. */
    static final int HEADER_LEN = 28;
    /** Data bytes per video datagram, raised when a frame would need more than 255 datagrams. */
    static final int CHUNK_LEN = 1400;
    /** The app assembles a frame in a 512000-byte buffer. */
    static final int MAX_FRAME_LEN = 512000;
    /** Pause after each frame, in ms: with encoding, about 10-12 frames a second. */
    static final long FRAME_PAUSE = 80;

    private final String ssid;
    private final byte[] version = new byte[3];
    private final int minutesLeft;
    private volatile int battery;
    private volatile boolean silent;
    private final AtomicBoolean buttonPressed = new AtomicBoolean();

    private final Object lock = new Object();
    private volatile boolean running;
    private volatile SocketAddress videoTarget;
    private volatile int framesSent;
    private DatagramSocket statusSocket;
    private DatagramSocket videoSocket;
    private Thread statusThread;
    private Thread commandThread;
    private Thread frameThread;

    /**
     * @param version "major.minor.patch", each part 0-255
     * @param battery percent, 0-100; the minutes left are three per percent
     */
    public EarCameraStandIn(String ssid, String version, int battery) {
        this.ssid = ssid;
        String[] parts = version.split("\\.");
        for (int i = 0; i < 3; i++) {
            this.version[i] = (byte) Integer.parseInt(parts[i]);
        }
        this.battery = battery;
        this.minutesLeft = battery * 3;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /**
     * While silent, status requests go unanswered, as when the Wi-Fi link is lost.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * The device's button: the next frame sent carries status 1 (take a snapshot).
     */
    public void pressButton() {
        buttonPressed.set(true);
    }

    public boolean isStreaming() {
        return videoTarget != null;
    }

    public int getFramesSent() {
        return framesSent;
    }


    /**
     * Binds both ports on 127.0.0.1 and starts the three daemon threads; does nothing when
     * already running.
     */
    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        statusSocket = new DatagramSocket(new InetSocketAddress(loopback, STATUS_PORT));
        try {
            videoSocket = new DatagramSocket(new InetSocketAddress(loopback, VIDEO_PORT));
        } catch (IOException e) {
            statusSocket.close();
            throw e;
        }
        running = true;
        statusThread = daemon("ear-status", this::serveStatus);
        commandThread = daemon("ear-video-commands", this::serveVideoCommands);
        frameThread = daemon("ear-video-frames", this::streamFrames);
    }

    /**
     * Closes both ports and waits (up to 2 s each) for the threads to end.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        statusSocket.close();
        videoSocket.close();
        synchronized (lock) {
            videoTarget = null;
            lock.notifyAll();
        }
        for (Thread t : new Thread[]{statusThread, commandThread, frameThread}) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static Thread daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void serveStatus() {
        byte[] buf = new byte[64];
        DatagramPacket request = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                request.setLength(buf.length);
                statusSocket.receive(request);
                if (silent || request.getLength() != 8 || buf[0] != (byte) 0x55 || buf[1] != (byte) 0xAA) {
                    continue;
                }
                byte[] reply = statusReply();
                statusSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // The socket was closed by stop(), or one send failed; the loop condition decides.
            }
        }
    }

    /** The 52-byte status datagram for the current values. */
    byte[] statusReply() {
        byte[] p = new byte[8 + 44];
        p[0] = (byte) 0x55;
        p[1] = (byte) 0xAA;
        p[2] = 1;
        p[4] = (byte) p.length;
        p[5] = (byte) (p.length >> 8);
        byte[] v = version;
        p[8] = v[2];
        p[9] = v[1];
        p[10] = v[0];
        p[8 + 4] = (byte) battery;
        byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, p, 8 + 8, Math.min(name.length, 32));
        putIntLe(p, 8 + 40, minutesLeft);
        return p;
    }

    private void serveVideoCommands() {
        byte[] buf = new byte[16];
        DatagramPacket cmd = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                cmd.setLength(buf.length);
                videoSocket.receive(cmd);
                if (cmd.getLength() != 2 || buf[0] != 32) {
                    continue;
                }
                synchronized (lock) {
                    if (buf[1] == 70) {
                        videoTarget = cmd.getSocketAddress();
                    } else if (buf[1] == 55 && cmd.getSocketAddress().equals(videoTarget)) {
                        videoTarget = null;
                    }
                    lock.notifyAll();
                }
            } catch (IOException e) {
                // Closed by stop(); the loop condition ends the thread.
            }
        }
    }

    private void streamFrames() {
        int frameId = 0;
        while (running) {
            SocketAddress target;
            synchronized (lock) {
                while (running && videoTarget == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                target = videoTarget;
            }
            if (!running) {
                return;
            }
            try {
                sendFrame(frameId, renderJpeg(framesSent), target);
                frameId = (frameId + 1) & 0xff;
                framesSent++;
            } catch (IOException e) {
                // Closed by stop(), or the receiver went away; the next round decides.
            }
            try {
                Thread.sleep(FRAME_PAUSE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Sends one frame: the JPEG, one spare byte and the JPEG's length (little-endian int), cut
     * into datagrams each with the 28-byte header; type 1 marks the last datagram.
     */
    void sendFrame(int frameId, byte[] jpeg, SocketAddress target) throws IOException {
        int total = jpeg.length + 5;
        if (total > MAX_FRAME_LEN) {
            return;
        }
        byte[] frame = new byte[total];
        System.arraycopy(jpeg, 0, frame, 0, jpeg.length);
        putIntLe(frame, jpeg.length + 1, jpeg.length);
        int chunk = Math.max(CHUNK_LEN, (total + 254) / 255);
        int count = (total + chunk - 1) / chunk;
        int status = buttonPressed.getAndSet(false) ? 1 : 0;
        for (int i = 0; i < count; i++) {
            int off = i * chunk;
            int len = Math.min(chunk, total - off);
            byte[] d = new byte[HEADER_LEN + len];
            d[0] = (byte) 0x55;
            d[1] = (byte) 0xAA;
            d[2] = (byte) frameId;
            d[3] = (byte) (i == count - 1 ? 1 : 0);
            d[4] = (byte) count;
            d[5] = (byte) status;
            putIntLe(d, 8, d.length);
            putIntLe(d, 12, 1000); // accelerometer: 1000, 0, 0 is the app's upright angle
            System.arraycopy(frame, off, d, HEADER_LEN, len);
            videoSocket.send(new DatagramPacket(d, d.length, target));
        }
    }

    /**
     * A 640x480 test picture: a shifting colour gradient, a bar sweeping across, and the frame
     * number as 16 binary blocks along the top.
     */
    static byte[] renderJpeg(int n) throws IOException {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        int[] px = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
        int barX = (n * 16) % WIDTH;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int r = 120 + (x * 100 / WIDTH);
                int g = 60 + (y * 90 / HEIGHT);
                int b = (n * 4 + x / 8) & 0x7f;
                if (x >= barX && x < barX + 40) {
                    r = g = b = 240;
                }
                px[y * WIDTH + x] = (r << 16) | (g << 8) | b;
            }
        }
        for (int bit = 0; bit < 16; bit++) {
            int c = ((n >> (15 - bit)) & 1) != 0 ? 0xFFFFFF : 0x000000;
            for (int y = 8; y < 32; y++) {
                for (int x = 0; x < 24; x++) {
                    px[y * WIDTH + 80 + bit * 30 + x] = c;
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        return out.toByteArray();
    }

    private static void putIntLe(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    /**
     * Args: [ssid [version [battery]]], defaults earpick_001 1.0.0 80. Reads commands from
     * stdin: "battery N", "silent on|off", "button", "quit".
     */
    public static void main(String[] args) throws Exception {
        EarCameraStandIn cam = new EarCameraStandIn(
                args.length > 0 ? args[0] : "earpick_001",
                args.length > 1 ? args[1] : "1.0.0",
                args.length > 2 ? Integer.parseInt(args[2]) : 80);
        cam.start();
        Runtime.getRuntime().addShutdownHook(new Thread(cam::stop));
        System.out.println("ear camera stand-in on 127.0.0.1: status " + STATUS_PORT + ", video " + VIDEO_PORT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "battery": cam.setBattery(Integer.parseInt(w[1])); break;
                    case "silent": cam.setSilent("on".equals(w[1])); break;
                    case "button": cam.pressButton(); break;
                    case "quit": cam.stop(); return;
                    case "": break;
                    default: System.out.println("commands: battery N, silent on|off, button, quit");
                }
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        // Without stdin (e.g. run in the background) it serves until killed.
        Thread.currentThread().join();
    }
}
