/*
 * Receives a video stream as JPEG frames split across UDP datagrams, rebuilds each frame, and
 * passes it to a display callback and optionally to an MP4 recorder. connect starts two worker
 * threads. ThreadUdpReceiveVideo opens a socket, sends a start command and assembles payloads into
 * a buffer; it checks each finished image with checkJpegEnding, then queues it on avFrameQueue
 * and, while isRecording is set, on avRecordingFrameQueue. ThreadDecodeVideo drains avFrameQueue
 * into the registered IYUVCallback. ThreadRecordingVideo, started by startRecording, drains the
 * recording queue into an AvcEncoder. disconnect and stopRecording poll every 30 ms until their
 * threads terminate, so callers block until shutdown ends.
 */
package com.meldatec.itangying.mytcpsocket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.meldatec.itangying.tools.AxisRotate;
import com.meldatec.itangying.tools.ConvertUtil;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Video Client
 */

public class NetVideoClient {
    /**
     * Read by the receive thread each time it reopens its socket, so a new address given to
     * connect while that thread runs takes effect on the next reconnect cycle.
     */
    private String hostIP;
    private int port;
    /**
     * When true, both consumer threads idle in 33 ms sleeps instead of draining their queues,
     * while the receive thread keeps queuing regardless.
     */
    private boolean isPausePlay;
    private static String TAG = "NetVideoClient";

    private boolean connect = false;
    /**
     * Changed only while recordingLocker is held; the receive thread reads it for each completed
     * frame to decide whether to copy the frame to the recording queue or clear that queue.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;

    ThreadUdpReceiveVideo threadUdpReceiveVideo;
    ThreadDecodeVideo threadDecodeVideo;
    ThreadRecordingVideo threadRecordingVideo;

    /**
     * Filled by the receive thread and drained by the decode thread; emptied each time the receive
     * thread starts.
     */
    AVFrameQueue avFrameQueue = new AVFrameQueue();
    /**
     * Fed only while isRecording is true; otherwise the receive thread empties it, and
     * stopRecording empties it too.
     */
    AVFrameQueue avRecordingFrameQueue = new AVFrameQueue();
    /**
     * Serializes startRecording and stopRecording so a start cannot create a thread while a stop
     * is still waiting for the old one to end.
     */
    ReentrantLock recordingLocker = new ReentrantLock();
    protected IYUVCallback mYUVCallback = null;
    protected IPlayStateCallback mPlayStateCallback = null;

    // 判断 JPEG 是否结束
    public int checkJpegEnding(byte[] data, int len){
        // Returns the JPEG length when the buffer holds a whole image followed by a 5-byte
        // trailer, else 0. The end marker FF D9 must sit at len-7 and len-6, then one unchecked
        // byte, then a 4-byte count at len-4 that must equal len-5. Example: for len 1000, FF D9
        // must be at 993 and 994 and the count at 996 must read 995, and 995 is returned, covering
        // bytes 0 through the end marker. Fewer than 7 bytes cannot hold marker and trailer.
        if (len < 7){
            return 0;
        }
        if ((data[0] == (byte) 0xFF) && data[1] == (byte)0xD8){
            // jpeg header ok
            if ((data[len-7] == (byte) 0xFF) && (data[len-6] == (byte) 0xD9)){
                // jpeg have tail
                int nCount = ConvertUtil.byteArrayToInt(data, len - 4);
                if (nCount == (len - 5)){
                    // len check ok
                    return len-5;
                }
            }
        }
        return 0; //not finish
    }


    /**
     * Creates and starts a recording thread for fileName only if none exists; a second call while
     * recording is ignored, including its file name.
     */
    public void startRecording(String fileName) {
        recordingLocker.lock();
        try {
            if (threadRecordingVideo == null) {
                threadRecordingVideo = new ThreadRecordingVideo(fileName);
                threadRecordingVideo.startThread();
                isRecording = true;
            }
        } finally {
            recordingLocker.unlock();
        }
    }

    public void stopRecording() {
        recordingLocker.lock();
        try {
            if (threadRecordingVideo != null) {
                threadRecordingVideo.stopThread();
            }
            // Calls stopThread every 30 ms until the thread reaches TERMINATED, so the encoder has
            // been released and the file renamed before this method returns.
            while (threadRecordingVideo != null && threadRecordingVideo.getState() != Thread.State.TERMINATED) {
                threadRecordingVideo.stopThread();
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Emptied after the thread has ended so frames queued during shutdown are not written
            // by a later recording.
            avRecordingFrameQueue.removeAll();
            threadRecordingVideo = null;
            isRecording = false;
        } finally {
            recordingLocker.unlock();
        }
    }

    /**
     * Synchronized with disconnect; threads that already exist are kept, so a repeated call only
     * updates hostIP and port.
     */
    public synchronized void connect(String ip, int port) {
        hostIP = ip;
        this.port = port;
        if (threadDecodeVideo == null) {
            threadDecodeVideo = new ThreadDecodeVideo();
            threadDecodeVideo.startThread();
        }

        if (threadUdpReceiveVideo == null) {
            threadUdpReceiveVideo = new ThreadUdpReceiveVideo();
            threadUdpReceiveVideo.startThread();
        }

        connect = true;
    }

    public synchronized void disconnect() {
        //关闭udp接收线程
        while (threadUdpReceiveVideo != null && threadUdpReceiveVideo.getState() != Thread.State.TERMINATED) {
            threadUdpReceiveVideo.stopThread();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        threadUdpReceiveVideo = null;
        //关闭解码播放线程
        while (threadDecodeVideo != null
                && threadDecodeVideo.getState() != Thread.State.TERMINATED) {
            threadDecodeVideo.stopThread();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        threadDecodeVideo = null;
        connect = false;
    }

    public boolean getVideoTaskExist(){
        // True from connect until disconnect has finished waiting for the decode thread.
        if (threadDecodeVideo!=null) {
            return true;
        }else {
            return false;
        }
    }

    public boolean isConnected() {
        return connect;
    }

    public boolean isPausePlay() {
        return isPausePlay;
    }

    /**
     * Consumer of avFrameQueue: passes each frame to mYUVCallback and its timestamp to
     * mPlayStateCallback, with start and end state notifications around the loop.
     */
    public class ThreadDecodeVideo extends BaseThread {

        private byte[] yuvBuffer = null;
        private boolean isDecodeBuffer = false;

        private ThreadDecodeVideo() {
        }

        public byte[] getYuvBuffer() {
            L.i("tcp", "yuv buffer: " + isDecodeBuffer);
            if (isDecodeBuffer) {
                return yuvBuffer;
            } else {
                return null;
            }
        }

        @Override
        public void run() {
            System.gc();
            L.i("tcp", "===ThreadDecodeVideo start===");

            if (mPlayStateCallback != null) {
                mPlayStateCallback.callbackState(IPlayStateCallback.PLAY_STATE_START,0,0,0);
            }

            AVFrame avFrame;
            while (isRunning) {
                // Polls every 33 ms while the queue is empty or playback is paused; frames stay
                // queued during a pause.
                if (avFrameQueue.getCount() <= 0 || isPausePlay()) {
                    sleep(33);
                    continue;
                }
                avFrame = avFrameQueue.removeHead();
                if (avFrame == null) {
                    continue;
                }
                // Frames with no data are skipped after a 10 ms pause.
                if (avFrame.getFrmSize() <= 0) {
                    sleep(10);
                    continue;
                }
                if (avFrame.getFrmSize() > 0) {
                    long startTime = System.currentTimeMillis();
                    // The callback runs on this thread, so a slow handler delays every later
                    // frame.
                    synchronized (this) {
                        if (mYUVCallback != null) {
                            mYUVCallback.receiveFrameDataObj(avFrame);
                        }
                    }

                    if (mPlayStateCallback!=null) {
                        mPlayStateCallback.callbackPlayUTC(avFrame.getTimestamp());
                    }
                }
            }
            isDecodeBuffer = false;

            if (mPlayStateCallback != null) {
                mPlayStateCallback.callbackState(IPlayStateCallback.PLAY_STATE_EDN,0,0,0);
            }
            L.i("tcp", "===ThreadDecodeVideo exit===");
            System.gc();
        }
    }

    /**
     * Consumer of avRecordingFrameQueue: decodes each JPEG to a Bitmap, writes it to an AvcEncoder
     * at recordingPath, and reports each written frame's video time through mPlayStateCallback.
     */
    public class ThreadRecordingVideo extends BaseThread {

        public String recordingPath;

        private ThreadRecordingVideo(String fileName) {
            this.recordingPath = fileName;
        }

        @Override
        public void run() {
            System.gc();
            L.i("tcp", "===ThreadRecordingVideo start===");

            if (mPlayStateCallback != null) {
                mPlayStateCallback.callbackState(IPlayStateCallback.PLAY_STATE_RECORDING_START, 0, 0, 0);
            }

            AvcEncoder encoder = null;
            AVFrame avFrame;
            while (isRunning) {
                if (avRecordingFrameQueue.getCount() <= 0 || isPausePlay()) {
                    sleep(33);
                    continue;
                }
                avFrame = avRecordingFrameQueue.removeHead();
                if (avFrame == null) {
                    continue;
                }
                if (avFrame.getFrmSize() <= 0) {
                    sleep(33);
                    continue;
                }
                if (avFrame.getFrmSize() > 0) {
                    if (avFrame.getFrmSize() > 0) {
                        // Frames that fail to decode are dropped without reaching the encoder.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(avFrame.getFrmData(), 0, avFrame.getFrmSize());
                        if (bitmap == null) {
                            continue;
                        }
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        boolean taget_bitmap = true;
                        boolean flag = true;
                        //获取图片的第一个像素值
                        int pixel = bitmap.getPixel(0, 0);
                        // Threshold for the plain-image test: the frame counts as plain only if
                        // every pixel's average of red, green and blue lies within 60 of the first
                        // pixel's. Example: a first pixel of (10,20,30) averages 20, so any pixel
                        // averaging 80 or more ends the scan and keeps the frame.
                        float grayLength = 60;
                        //计算第一个像素的灰度值
                        float gray1 = ((float) Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0F;
                        /**	算法描述
                         *	从上到下遍历每一行
                         *	每一行从左到右遍历每个点，计算灰度值
                         *	如果任意一个灰度值与第一个像素点的灰度值差超过阀值，则判定该图为有内容的图，退出遍历。
                         */
                        for (int y = 0; y < height; y++) { //行数
                            for (int x = 0; x < width; x++) {//列数
                                int pixel_1 = bitmap.getPixel(x, y);
                                if (Math.abs(((float) Color.red(pixel_1) + Color.green(pixel_1) + Color.blue(pixel_1)) / 3.0F - gray1) < grayLength) {
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                                taget_bitmap = taget_bitmap && flag;
                                if (!taget_bitmap) {
                                    break;//结束第一层for循环
                                }
                            }
                            if (!taget_bitmap) {
                                break;//结束第二层for循环
                            }
                        }
                        //纯色图片用白色图片代替
                        if (taget_bitmap) {
                            //纯色图片
                            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.parseColor("#FFFFFF"));
                        }

                        // Encoder dimensions come from the first frame written; later frames go to
                        // writeBmp without a size check.
                        if (encoder == null)
                            encoder = new AvcEncoder(bitmap.getWidth(), bitmap.getHeight(), recordingPath);

                        long videoUtc = encoder.writeBmp(bitmap, avFrame.getTimestamp());
                        if (mPlayStateCallback != null) {
                            mPlayStateCallback.callbackState(IPlayStateCallback.PLAY_STATE_RECORD_ING, 0, 0, videoUtc);
                        }
                    }


                }
            }
            // Released only if at least one frame was written, since the encoder is created on the
            // first frame.
            if (encoder != null) {
                encoder.realese();
            }

            if (mPlayStateCallback != null) {
                mPlayStateCallback.callbackState(IPlayStateCallback.PLAY_STATE_RECORDING_END,0,0,0);
            }
            L.i("tcp", "===ThreadRecordingVideo exit===");
            System.gc();

            // The finished file is renamed by replacing ".temp" in the path with ".mp4"; a path
            // without ".temp" maps to itself.
            File file = new File(recordingPath);
            if (file.exists()) {
                file.renameTo(new File(recordingPath.replace(".temp", ".mp4")));
            }
        }
    }

    public void registerPlayStateListener(IPlayStateCallback callback) {
        // A single listener is held, and registering replaces any previous one.
        mPlayStateCallback = callback;
    }

    public void unregisterPlayStateListener(IPlayStateCallback callback) {
        // Clears only if the given callback is the registered one, so a stale unregister does not
        // remove a newer listener; the YUV pair below works the same way.
        if (mPlayStateCallback == callback) {
            mPlayStateCallback = null;
        }
    }

    /**
     * 注册YUV数据回调接口
     *
     */
    public void registerYUVDataListener(IYUVCallback callback) {
        mYUVCallback = callback;
    }

    /**
     * 取消注册YUV数据回调接口
     */
    public void unregisterYUVDataListener(IYUVCallback callback) {
        if (mYUVCallback == callback) {
            mYUVCallback = null;
        }
    }

    public void setPausePlay(boolean isPause) {
        isPausePlay = isPause;
    }

    /**
     * Owns the UDP socket. Each cycle binds a new port, sends the start command, then receives and
     * reassembles frames until a receive fails or times out. It then sends stop, closes the
     * socket, and waits 3 s before retrying while still running.
     */
    public class ThreadUdpReceiveVideo extends BaseThread{

        private DatagramSocket ds = null;

        private ThreadUdpReceiveVideo() {
        }

        /**
         * Synchronized with the send methods so no command is sent on a socket that is being
         * closed.
         */
        private synchronized void close(){
            if (ds != null) {
                ds.close();
            }
            ds = null;
        }

        /**
         * The start command goes to both targets, the .255 address of hostIP's /24 subnet and
         * hostIP itself; stopVideo sends to the same pair.
         */
        synchronized private void startVideo() {
            startVideo(hostIP.substring(0, hostIP.lastIndexOf('.') + 1) + "255");
            startVideo(hostIP);
        }
        synchronized private void stopVideo() {
            stopVideo(hostIP.substring(0, hostIP.lastIndexOf('.') + 1) + "255");
            stopVideo(hostIP);
        }

        /**
         * Sends a two-byte command to port 7080 of ip from ds, so its source port is the receive
         * port chosen for this cycle; it does nothing once the socket is closed, and send errors
         * are only printed.
         */
        synchronized private void startVideo(String ip) {
            if (null == ds){
                return;
            }
            try {
                byte[] data = new byte[2];
                data[0] = 32;
                data[1] = 70;
                final InetSocketAddress isa = new InetSocketAddress(ip, 7080);
                DatagramPacket packet = new DatagramPacket(data, 0, 2, isa);
                ds.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Identical to the start command except for the second byte.
         */
        synchronized private void stopVideo(String ip) {
            if (null == ds){
                return;
            }
            try {
                byte[] data = new byte[2];
                data[0] = 32;
                data[1] = 55;
                final InetSocketAddress isa = new InetSocketAddress(ip, 7080);
                DatagramPacket packet = new DatagramPacket(data, 0, 2, isa);
                ds.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void stopThread() {
            super.stopThread();
        }

        /**
         * True when all of arr1 matches arr2 starting at arr2_offset; false if arr2 ends first. An
         * empty arr1 gives true.
         */
        public  boolean isEqual(byte[] arr1, byte[] arr2, int arr2_offset){
            boolean result = false;
            for (int i = 0; i < arr1.length; i++){
                if ((i+arr2_offset) >= arr2.length)
                    return result;
                if (arr1[i] != arr2[i+arr2_offset])
                    return result;
            }
            result = true;
            return result;
        }

        @Override
        public void run() {
            System.gc();
            L.i("tcp", "===ThreadTcpReceiveVideo start===");
            avFrameQueue.removeAll();
            while (isRunning) {
                try {
                    // Both 512000-byte buffers are reallocated on every reconnect cycle; the
                    // datagram buffer caps the packet size.
                    byte[] bImgBuffer = new byte[512000];
                    byte[] buffer = new byte[512000];
                    // The local port is 10000 plus the millisecond clock modulo 10000, so it
                    // ranges from 10000 to 19999; a clock ending in 4321 binds 14321. A port
                    // already in use throws, which is caught below and retried after the 3 s wait.
                    long seed = System.currentTimeMillis() % 10000L;
                    int udpPort = (int) (10000L + seed);

                    // The receive timeout makes a stalled stream throw, which leads to the
                    // reconnect path.
                    int nTimeout = 1000;
                    DatagramPacket packet = new DatagramPacket(buffer, 512000);

                    ds = new DatagramSocket(udpPort);
                    ds.setSoTimeout(nTimeout); //操作超时为1000ms;
                    startVideo();
                    // -1 means no packet has been seen yet, so the first packet's frame ID is
                    // adopted.
                    int nFrmID = -1;
                    int nPktIndex = 0; //数据包计数
                    int nImgIndex = 0; //拼图偏移
                    //接收
                    while (isRunning) {
                        try {
                            //开始接收数据
                            ds.receive(packet);
                            // The packet was built without an offset, so nOffset is 0; the header
                            // bytes, the total size at 8 and the payload at 28 all index from the
                            // start of the buffer.
                            int nOffset = packet.getOffset();
                            //包头: 0x55 0xAA, FrmID, PktType, PktTotal, PktStatus, ..., PKT_LEN(+8)
                            if ((packet.getData()[0] != (byte)0x55) || (packet.getData()[1] != (byte)0xAA)){
                                //头判断失败
                                continue;
                            }
                            int nPacktFrmID = (packet.getData()[nOffset + 2] & 0xff);//帧ID
                            int nPktType = (packet.getData()[nOffset + 3] & 0xff); //包类型
                            //保留值不判断
                            int nTotalSize = ConvertUtil.byteArrayToInt(packet.getData(), nOffset + 8);
                            if (nFrmID == -1){
                                nFrmID = nPacktFrmID;
                                nPktIndex = 0; //数据包计数
                                nImgIndex = 0; //拼图偏移
                            }
                            // A packet from a different frame restarts assembly and discards any
                            // partial image.
                            if (nFrmID != nPacktFrmID){
                                nPktIndex = 0; //数据包计数
                                nImgIndex = 0; //拼图偏移
                            }
                            // The size field at offset 8 must equal the datagram length; a
                            // mismatch drops the packet but still records its frame ID.
                            if (nTotalSize != packet.getLength()){
                                //数据长度错误
                                nFrmID = nPacktFrmID;
                                continue;
                            }

                            int nPacktTotal = 0;
                            int nPktStatus = 0;
                            double dAngle = 0.0;
                            // Only type-1 packets carry the packet count, the status and three
                            // sensor readings; AxisRotate turns ax, gy and ay into the angle
                            // stored with the frame.
                            if (nPktType == 1){
                                nPacktTotal = (packet.getData()[nOffset + 4] & 0xff); //包总数
                                nPktStatus = (packet.getData()[nOffset + 5] & 0xff); //包状态
                                int gy = ConvertUtil.byteArrayToInt(packet.getData(), nOffset + 12);
                                int ax = ConvertUtil.byteArrayToInt(packet.getData(), nOffset + 16);
                                int ay = ConvertUtil.byteArrayToInt(packet.getData(), nOffset + 20);
                                dAngle = AxisRotate.getInstance().getAngle(ax, gy, ay);
                            }
                            //RTP头长 28 字节，后面跟着图片数据
                            int nImgLen = packet.getLength();

                            int nRTPLen = 28; //RTP包长
                            // The payload starts after the 28-byte header; a payload opening with
                            // FF D8 begins a JPEG and restarts assembly even within the same frame
                            // ID.
                            int pkt_nImgIndex = packet.getOffset() + nRTPLen + nOffset;
                            int nPktDataLen = nImgLen - nRTPLen;
                            if (nPktDataLen > 0){
                                if ((packet.getData()[pkt_nImgIndex] == (byte)0xFF) &&
                                        (packet.getData()[pkt_nImgIndex + 1] == (byte)0xD8)){
                                    // 首数据包
                                    nPktIndex = 0;
                                    nImgIndex = 0;
                                }
                                // A payload that would overflow bImgBuffer drops the whole frame
                                // being built.
                                if (nPktDataLen > bImgBuffer.length - nImgIndex){
                                    //拼图超出缓冲区，丢弃当前帧
                                    nPktIndex = 0;
                                    nImgIndex = 0;
                                    nFrmID = nPacktFrmID;
                                    continue;
                                }
                                System.arraycopy(packet.getData(), pkt_nImgIndex,
                                        bImgBuffer, nImgIndex, nPktDataLen);
                                nImgIndex = nImgIndex + nPktDataLen;
                            }
                            nPktIndex++;

                            //判断是否接收完成
                            if (nPktType == 1){
                                // Only a type-1 packet ends a frame. The frame is queued when
                                // checkJpegEnding finds a valid trailer and the packets counted
                                // since assembly restarted equal the count in that packet; for
                                // example, a count of 5 requires this to be the fifth packet
                                // counted. In either case the assembly offset resets.
                                int nPkgLen = checkJpegEnding(bImgBuffer, nImgIndex);
                                if ((0 != nPkgLen) && (nPktIndex == nPacktTotal)){
                                    //接收完成 、bImgBuffer nImgLen
                                    avFrameQueue.addLast(new AVFrame(System.currentTimeMillis(), dAngle, bImgBuffer, 0, nPkgLen,
                                            nPktStatus));
                                    // While recording is off, the recording queue is emptied on
                                    // every completed frame.
                                    if (isRecording == true){
                                        avRecordingFrameQueue.addLast(new AVFrame(System.currentTimeMillis(), dAngle, bImgBuffer, 0, nPkgLen,
                                                nPktStatus));
                                    }else{
                                        avRecordingFrameQueue.removeAll();
                                    }
                                } else {
                                    //接收失败
                                    L.d(TAG, String.format("pkt count error: %d -> %d", nPacktTotal, nPktIndex));
                                }
                                nImgIndex = 0;
                            }

                            nFrmID = nPacktFrmID;
                        } catch (IOException e) {
                            // Any failure, including the receive timeout, pauses 100 ms and leaves
                            // the inner loop to send stop, close the socket and reconnect.
                            Thread.sleep(100);
                            break;
                        } catch (Exception e) {
                            Thread.sleep(100);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stop command goes to both targets before the socket closes, on every cycle
                // and not only at exit.
                stopVideo();
                close();
                // The 3 s wait before rebinding happens only while the thread should keep running.
                if (isRunning) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            stopVideo();
            L.i("tcp", "===ThreadTcpReceiveVideo exit===");
            close();
        }
    }
}
