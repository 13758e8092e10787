/*
 * Base class for worker threads that end themselves: a subclass's run loop reads the shared
 * isRunning flag, which another thread raises through startThread and lowers through stopThread.
 */
package com.meldatec.itangying.mytcpsocket;

/**
 * Worker thread whose run loop polls isRunning; startThread sets the flag and starts, stopThread
 * only clears it, so the loop ends at its next check.
 */
public class BaseThread extends Thread {

    /**
     * Volatile, so the worker's next check sees a change made by the controlling thread without
     * locking.
     */
    protected volatile boolean isRunning = false;

    public void startThread() {
        // Set before start so the first loop check already sees it.
        isRunning = true;
        // Thread.start throws IllegalThreadStateException on a second call, so each instance runs
        // once.
        start();
    }

    public void stopThread() {
        isRunning = false;
    }

    /**
     * Sleeps ms milliseconds on the calling thread. An interrupt ends the sleep early and is
     * consumed, so the caller's loop simply goes on to its next isRunning check.
     */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // returns early
        }
    }
}
