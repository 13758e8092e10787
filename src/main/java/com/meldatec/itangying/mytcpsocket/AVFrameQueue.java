/*
 * A synchronized FIFO of frames. Producers append with addLast and consumers poll with removeHead,
 * and mSize tracks the list's length under the same lock.
 */
package com.meldatec.itangying.mytcpsocket;

import java.util.LinkedList;

public class AVFrameQueue {
    private volatile LinkedList<AVFrame> listData = new LinkedList<AVFrame>();
    private volatile int mSize = 0;

    public synchronized void addLast(AVFrame frame) {
        // 避免内存泄漏, 如果数据大于45帧自动清空
        if (mSize > 45) {
            while (!listData.isEmpty()) {
                listData.removeFirst();
                mSize--;
            }
        }

        listData.addLast(frame);
        mSize++;
    }

    public synchronized int getCount() {
        return mSize;
    }

    public synchronized void removeAll() {
        if (!listData.isEmpty())
            listData.clear();
        mSize = 0;
    }

    public synchronized AVFrame removeHead() {
        // Returns null when the queue is empty instead of throwing.
        if (mSize == 0) {
            return null;
        }

        AVFrame frame = listData.removeFirst();
        mSize--;
        return frame;
    }
}
