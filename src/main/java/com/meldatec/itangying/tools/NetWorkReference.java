/*
 * Watches Wi-Fi connectivity and, from Android 10, the location setting, and tells every
 * registered StatusInterface whether Wi-Fi is connected to an SSID containing
 * Configuration.wifi_prefix. getInstance(Context) creates the single instance; the context must
 * implement StatusInterface and becomes the first listener. Creating the instance registers a
 * broadcast receiver and a content observer, and each event recomputes ifNeed for all listeners.
 * onDestroy unregisters both and drops the instance.
 */
package com.meldatec.itangying.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.meldatec.itangying.mytcpsocket.L;

import java.util.ArrayList;
import java.util.List;

public class NetWorkReference {
    private static final Object obj = new Object();
    private static NetWorkReference reference;
    private Context mContext;

    private NetWorkReference(Context context) {
        mContext = context;
        // A context that does not implement StatusInterface throws ClassCastException here, and no
        // instance is stored.
        setOnStatusInterface((StatusInterface) mContext);
        registerReceiver();
    }

    public static NetWorkReference getInstance(Context context) {
        // Only the first call's context is used; later calls get the same instance whatever they
        // pass.
        synchronized (obj) {
            if (reference == null)
                reference = new NetWorkReference(context);
            return reference;
        }
    }

    /**
     * A substring test, so the prefix may appear anywhere in the SSID.
     */
    private boolean ifCorrect(String content) {
        if (!isConnected(mContext)) return false;
        return getCurrentSsid().contains(content);
    }

    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info.isConnected();
    }


    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            for (StatusInterface inter : ls) {
                if (inter != null) {

                    L.d("md","onStatus getCurrentSsid receiver:::" + NetWorkReference.reference.getCurrentSsid());


                    inter.onStatus(ifNeed());
                }
            }
        }
    };

    List<StatusInterface> ls = new ArrayList<>();

    /**
     * The GPS state is only logged; listeners get ifNeed again because the SSID is hidden without
     * location access.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            boolean enabled = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);


            L.d("md","onStatus getCurrentSsid gps enabled:::" + enabled);

            for (StatusInterface inter : ls) {
                if (inter != null) {
                    inter.onStatus(ifNeed());
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mContext != null)
            mContext.registerReceiver(receiver, filter);

        // unRegisterReceiver makes the same version check, so the observer is removed only where
        // it was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            setObserver();
    }

    private void setObserver() {
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
    }




    private void unRegisterReceiver() {
        if (mContext != null)
            mContext.unregisterReceiver(receiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            mContext.getContentResolver().unregisterContentObserver(mGpsMonitor);
    }

    /**
     * The connected Wi-Fi network's SSID without its quotes; "" when there is none or the system
     * hides it ("<unknown ssid>", e.g. without location permission).
     */
    public String getCurrentSsid() {
        WifiInfo info = ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) return "";
        // The length check leaves a lone quote character unstripped.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public synchronized boolean ifNeed() {
        return ifCorrect(Configuration.wifi_prefix);
    }

    /**
     * The listener list goes with the old instance, so a new instance starts with only its own
     * context as listener.
     */
    public void onDestroy() {
        unRegisterReceiver();
        reference = null;
    }


    public interface StatusInterface {
        void onStatus(boolean isGood);
    }

    public void setOnStatusInterface(StatusInterface inter) {
        // Duplicates are found by equals, so a listener registered twice is still notified once
        // per event.
        if (!ls.contains(inter))
            ls.add(inter);
    }

    /**
     * Creates nothing; returns null before getInstance(Context) or after onDestroy.
     */
    public static NetWorkReference getInstance(){
        return reference;
    }
}
