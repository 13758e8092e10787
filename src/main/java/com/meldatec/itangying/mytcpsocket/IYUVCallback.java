package com.meldatec.itangying.mytcpsocket;

import android.graphics.Bitmap;

public interface IYUVCallback {

    /**
     * The frame's data is a private copy made by AVFrame.
     */
    void receiveFrameDataObj(AVFrame frame);

    void receiveFrameData(Bitmap bitmap, double rotateAngle, long timestamp);

    /**
     * YUV像素格式转换 接受数据回调函数
     *
     * @param yuvdata YUV帧数据
     * @param width   宽
     * @param height  高
     * @param type 渲染类型
     */
    void callbackYUVData(byte[] yuvdata, int width, int height, int type);
}
