/*
 * Holds one frame's bytes together with its timestamp and rotation angle. Each constructor copies
 * only the requested slice of the caller's buffer into a new array, so later reuse of that buffer
 * leaves the frame unchanged.
 */
package com.meldatec.itangying.mytcpsocket;

public class AVFrame {

    private long timestamp;

    private double rotateAngle;
    private byte[] frmData = null;
    /**
     * Defaults to 0 and is set only by the six-argument constructor.
     */
    int snap = 0;

    public byte[] getFrmData() {
        return frmData;
    }

    public int getFrmSize() {
        // Equals the length passed to the constructor, because both constructors store a new array
        // of exactly that size.
        return frmData.length;
    }

    public double getRotateAngle() {
        return rotateAngle;
    }

    public long getTimestamp() {
        return timestamp;
    }
    public AVFrame(long timestamp, double rotateAngle, byte[] data ,int offset,int length) {
        this.timestamp = timestamp;
        this.rotateAngle = rotateAngle;
        byte[] frameData = new byte[length];
        // Throws IndexOutOfBoundsException when offset plus length runs past the buffer; for
        // example, a 10-byte buffer with offset 4 and length 8 fails.
        System.arraycopy(data, offset, frameData, 0, length);
        this.frmData = frameData;
    }
    public AVFrame(long timestamp, double rotateAngle, byte[] data ,int offset,int length,int snap) {
        this.timestamp = timestamp;
        this.rotateAngle = rotateAngle;
        byte[] frameData = new byte[length];
        System.arraycopy(data, offset, frameData, 0, length);
        this.frmData = frameData;
        this.snap = snap;
    }
}
