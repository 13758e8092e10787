package com.meldatec.itangying.mytcpsocket;

import com.meldatec.itangying.tools.Configuration;

/**
 * 连接的是myear服务端
 * 单例 统一的接口管理
 * 只需要统一调connect() / disconnect()方法
 * 关于yuv数据回调 用 unregisterYUVDataListener(IYUVCallback callback)和registerYUVDataListener(IYUVCallback callback)
 */
public class MyEarVideoClient {

    private NetVideoClient client;

    //CONNECTSTATE---状态
    public static final int CONNECTSTATE_NONE = 0;
    public static final int CONNECTSTATE_CONNECTING = 1;
    public static final int CONNECTSTATE_CONNECTED = 2;
    public static final int CONNECTSTATE_DISCONNECT = 3;
    public static final int CONNECTSTATE_FAILED = 4;

    //单例
    private static volatile MyEarVideoClient myEarClient;

    private volatile int connectState;

    private MyEarVideoClient() {
        client = new NetVideoClient();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized MyEarVideoClient getInstance() {
        if (myEarClient == null) {
            myEarClient = new MyEarVideoClient();
        }
        return myEarClient;
    }

    /**
     * Sets the playing flag at once. The blocking connect runs on a new thread, so this may be
     * called from the main thread, and the state is connected once it returns. Each call starts
     * another thread.
     */
    public void connect() {
        PlayState.getInstance().setPlaying(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.connect(Configuration.SERVER_IP, Configuration.SERVER_PORT_VIDEO);
                connectState = CONNECTSTATE_CONNECTED;
            }
        }).start();
    }

    /**
     * Same as connect but leaves PlayState and the connect state untouched.
     */
    public void connectWithoutSetState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.connect(Configuration.SERVER_IP, Configuration.SERVER_PORT_VIDEO);
            }
        }).start();
    }

    public boolean getVideoTaskExist() {
        return client.getVideoTaskExist();
    }

    /**
     * The playing flag and the connect state clear immediately, while the network disconnect
     * finishes later on its own thread.
     */
    public void disconnect() {
        PlayState.getInstance().setPlaying(false);
        connectState = CONNECTSTATE_DISCONNECT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.disconnect();
            }
        }).start();
    }

    public void registerYUVDataListener(IYUVCallback callback) {
        client.registerYUVDataListener(callback);
    }

    public void registerPlayStateListener(IPlayStateCallback callback) {
        client.registerPlayStateListener(callback);
    }

    public void startRecording(String filepath) {
        client.startRecording(filepath);
    }

    public void stopRecording() {
        client.stopRecording();
    }

    public void unregisterYUVDataListener(IYUVCallback callback) {
        client.unregisterYUVDataListener(callback);
    }

    public boolean isConnected() {
        return connectState == CONNECTSTATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return connectState == CONNECTSTATE_DISCONNECT ||
                connectState == CONNECTSTATE_FAILED ||
                connectState == CONNECTSTATE_NONE;
    }

    public void unregisterPlayStateListener(IPlayStateCallback callback) {
        client.unregisterPlayStateListener(callback);
    }


}
