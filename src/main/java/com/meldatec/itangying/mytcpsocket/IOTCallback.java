package com.meldatec.itangying.mytcpsocket;

/**
 * One callback per received block of data, tagged with a type.
 */
public interface IOTCallback {
    /**
     *
     * @param data      byte[]
     * @param type      数据类型
     * @param len     数据长度
     */
    void receivedata(byte[] data ,int type,int len);
}
