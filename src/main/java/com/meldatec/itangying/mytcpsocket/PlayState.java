/*
 * Holds three process-wide flags for playing, mirroring and recording in one lazily created
 * instance, read and set through plain accessors.
 */
package com.meldatec.itangying.mytcpsocket;

public class PlayState {
    private boolean isPlaying;
    private boolean isMirror;
    private boolean isRecording;


    private volatile static PlayState _instance = null;

    private PlayState() {
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second check inside the lock stops two threads from both creating one.
     */
    public static PlayState getInstance() {
        if (null == _instance) {
            synchronized (PlayState.class) {
                if (null == _instance) {
                    _instance = new PlayState();
                }
            }
        }
        return _instance;
    }

    public boolean isMirror() {
        return isMirror;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void toggleMirror(){
        isMirror = !isMirror;
    }
}
