/*
 * Callback interface that reports play and record state changes as one of the int codes below, and
 * separately reports the current play UTC value.
 */
package com.meldatec.itangying.mytcpsocket;

public interface IPlayStateCallback {

    public final static int PLAY_STATE_START = 0;
    public final static int PLAY_STATE_EDN = 1;
    public final static int PLAY_STATE_POS = 2;
    public final static int PLAY_STATE_RECORDING_START = 3;
    public final static int PLAY_STATE_RECORDING_END = 4;
    public final static int PLAY_STATE_RECORD_ERROR = 6;
    /**
     * Interface fields are implicitly public, static and final, so this constant is as visible as
     * the others despite lacking the modifiers.
     */
    final static int PLAY_STATE_RECORD_ING = 5;

    /**
     * @param state  播放/录制状态 [与上面的常量进行比较]
     * @param nowIndex 播放到目前所在的索引
     * @param count 总片段数
     */
    void callbackState(int state, int nowIndex, int count,long pos);

    void callbackPlayUTC(long utc);


}
