/*
 * Turns a series of bitmaps into an H.264 MP4 file. The constructor sizes the NV12 buffer and
 * starts the encoder and the muxer. Each writeBmp converts one bitmap into that buffer, feeds it
 * to the codec with a derived presentation time, and moves any ready output into the muxer through
 * drain. realese sends end of stream, drains the rest and shuts both down. The muxer starts only
 * after the codec reports its output format, and samples that come out before then are not
 * written.
 */
package com.meldatec.itangying.mytcpsocket;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Encodes bitmaps as H.264 ("video/avc") through MediaCodec and muxes them into an MP4 file with
 * MediaMuxer. Used from one thread: writeBmp for each frame, then realese once.
 */
public class AvcEncoder {

    private static final String TAG = "AvcEncoder";
    private static final String MIME = "video/avc";
    /**
     * Declared rate for the encoder's rate control; frame timing itself comes from the timestamps
     * passed to writeBmp.
     */
    private static final int FRAME_RATE = 30;
    /**
     * Requests one key frame per second.
     */
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * A 10 ms wait for the dequeue calls that are allowed to block.
     */
    private static final long TIMEOUT_US = 10000;

    private final int width;
    private final int height;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set once the muxer has a track; -1 until then.
     */
    private int trackIndex = -1;
    private boolean muxerStarted = false;
    /**
     * Reused for every frame; its size is fixed by the rounded width and height.
     */
    private byte[] yuv;
    /**
     * Reused across frames and reallocated only when the bitmap's pixel count changes.
     */
    private int[] argb;
    /**
     * -1 marks that no frame has been timed yet.
     */
    private long firstTimestamp = -1;
    private long lastPtsUs = -1;

    /**
     * H.264 needs even sizes, so an odd width or height is rounded up and the last column or row
     * repeated. If the codec or the file cannot be set up the error is logged and writeBmp does
     * nothing.
     */
    public AvcEncoder(int width, int height, String path) {
        // Example: 641 becomes 642 through (641 + 1) & ~1, 640 stays 640, and 0 or 1 gives the
        // minimum of 2.
        this.width = Math.max(2, (width + 1) & ~1);
        this.height = Math.max(2, (height + 1) & ~1);
        // NV12 needs a full-size Y plane plus half as much again for chroma: 640x480 gives 307200
        // + 153600 = 460800 bytes.
        yuv = new byte[this.width * this.height * 3 / 2];
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, this.width, this.height);
            // The semi-planar format tells the codec to expect the NV12 layout that toNv12 writes.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // about 5 bits per pixel per second: 1.5 Mbit/s for 640x480
            format.setInteger(MediaFormat.KEY_BIT_RATE, this.width * this.height * 5);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            Log.e(TAG, "encoder setup failed", e);
            // On a half-built encoder, realese frees whatever was created and leaves codec null,
            // which is what writeBmp checks.
            realese();
        }
    }

    /**
     * Encodes one frame. timestamp is in milliseconds (the frame's arrival time); the first frame
     * is at 0 and later ones at their distance from it, kept strictly increasing.
     *
     * @return the frame's presentation time in microseconds, or -1 if the frame was not encoded
     */
    public long writeBmp(Bitmap bitmap, long timestamp) {
        if (codec == null) {
            return -1;
        }
        try {
            if (firstTimestamp < 0) {
                firstTimestamp = timestamp;
            }
            // Example: a first frame at 5000 ms gives 0, a frame at 5033 gives 33000 us, and a
            // repeated 5033 gives 33001, so times never repeat or go back.
            long ptsUs = Math.max((timestamp - firstTimestamp) * 1000, lastPtsUs + 1);
            // Conversion happens before an input buffer is taken, so a failed dequeue costs only
            // the conversion.
            toNv12(bitmap);
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // Input buffers come back as output is taken, so drain and try once more.
                drain(false);
                index = codec.dequeueInputBuffer(TIMEOUT_US);
            }
            if (index < 0) {
                // The frame is dropped and lastPtsUs is left unchanged, so the next frame's time
                // is not pushed forward.
                return -1;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            // Clamped to the buffer's free room, so put cannot overflow.
            int size = Math.min(input.remaining(), yuv.length);
            input.put(yuv, 0, size);
            // Flags 0 mark a normal frame; the end-of-stream flag is sent only by realese.
            codec.queueInputBuffer(index, 0, size, ptsUs, 0);
            lastPtsUs = ptsUs;
            // A non-blocking drain after each frame takes finished output, which frees input
            // buffers for later frames.
            drain(false);
            return ptsUs;
        } catch (Exception e) {
            Log.e(TAG, "encode failed", e);
            return -1;
        }
    }

    /**
     * Converts the bitmap to NV12 (Y plane, then interleaved U and V at half resolution) with the
     * BT.601 integer formulas; each chroma pair is taken from the top-left pixel of its 2x2 block.
     * A bitmap of another size is cropped or its edge repeated to fit.
     */
    private void toNv12(Bitmap bitmap) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (argb == null || argb.length != bw * bh) {
            argb = new int[bw * bh];
        }
        bitmap.getPixels(argb, 0, bw, 0, 0, bw, bh);
        // Chroma starts right after the Y plane and advances two bytes per 2x2 block.
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            // Rows past the bitmap's last row reuse that last row, and the same clamp applies to
            // columns below.
            int row = Math.min(y, bh - 1) * bw;
            for (int x = 0; x < width; x++) {
                int c = argb[row + Math.min(x, bw - 1)];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Example: white (255, 255, 255) gives Y 235 with U and V 128; black gives Y 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Only even rows and columns write chroma, so each 2x2 block gets exactly one U,V
                // pair.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // U comes before V in each pair, the order NV12 uses.
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /**
     * Moves encoded output into the muxer. The muxer gets its track and starts on the
     * format-changed event; codec-config output is skipped because the format carries it. With
     * endOfStream it waits (up to about 2 s) for the end-of-stream buffer, otherwise it takes only
     * what is ready.
     */
    private void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            // Without endOfStream the wait is 0, so the loop collects only output that is already
            // finished.
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // With endOfStream the loop gives up after 200 empty polls of TIMEOUT_US each;
                // otherwise the first empty poll ends the drain.
                if (!endOfStream || ++waits > 200) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Guarded so a repeated format event neither adds a second track nor starts the
                // muxer twice.
                if (!muxerStarted) {
                    trackIndex = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // Samples are skipped until the muxer has started, and empty or codec-config
                // buffers are never written.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && bufferInfo.size > 0 && muxerStarted && output != null) {
                    // Position and limit frame exactly the encoded bytes that bufferInfo
                    // describes.
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, output, bufferInfo);
                }
                // Every dequeued buffer is released whether or not it was written, so the codec
                // does not run out of output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Signals end of stream, writes the remaining output, then stops and releases the codec and
     * the muxer. Safe to call more than once.
     */
    public void realese() {
        if (codec != null) {
            try {
                if (muxer != null) {
                    // Pending output is taken first so that an input buffer is more likely to be
                    // free for the end-of-stream marker.
                    drain(false);
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        // An empty buffer carrying the end-of-stream flag, timed at the last frame
                        // or at 0 if no frame was encoded.
                        codec.queueInputBuffer(index, 0, 0, Math.max(lastPtsUs, 0),
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        drain(true);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "drain failed", e);
            }
            // stop is tried even if draining failed, and release always follows, so the codec is
            // freed on every path.
            try {
                codec.stop();
            } catch (Exception e) {
                Log.e(TAG, "codec stop failed", e);
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // stop writes the MP4 index; a muxer that never started has nothing to finish.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, "muxer stop failed", e);
            }
            muxer.release();
            muxer = null;
            // Reset together with the nulls above, so a repeat call finds nothing to release and
            // does nothing.
            muxerStarted = false;
        }
    }
}
