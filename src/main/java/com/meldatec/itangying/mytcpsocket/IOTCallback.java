package com.meldatec.itangying.mytcpsocket;

/**
 * One callback per received block of data, given by its offset and length.
 */
public interface IOTCallback {
    /**
     *
     * @param data      byte[]
     * @param offset    数据偏移
     * @param len     数据长度
     */
    void receivedata(byte[] data ,int offset,int len);
}
