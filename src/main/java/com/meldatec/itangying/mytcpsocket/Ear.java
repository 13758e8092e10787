/*
 * Process-wide holder for the fmVersion and wifiSsid strings, reached through a lazily created
 * single instance. Readers see null until a setter runs or after clear.
 */
package com.meldatec.itangying.mytcpsocket;

/**
 * 基础相关数据
 */
public class Ear {
    private static volatile Ear _instance = null;
    private String fmVersion;
    private String wifiSsid;


    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    static public synchronized Ear getInstance() {
        if (_instance == null) {
            _instance = new Ear();
        }
        return _instance;
    }

    private Ear() {

    }

    public void clear() {
        fmVersion = null;
        wifiSsid = null;
    }

    public String getFmVersion() {
        return fmVersion;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setFmVersion(String s) {
        this.fmVersion = s;
    }

    public void setWifiSsid(String s) {
        this.wifiSsid = s;
    }
}
