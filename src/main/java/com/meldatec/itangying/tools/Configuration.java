/*
 * Holds app-wide constants and shared mutable settings: message codes, network command codes,
 * storage paths, the Wi-Fi name prefix, default server address and ports, shared file lists and
 * cached screen metrics. The path constants are computed from App.instance when the class first
 * loads, so that instance must exist by then.
 */
package com.meldatec.itangying.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meldatec.itangying.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Configuration {
    public final static int SET_WIFI_NAME = 0, SET_VER_NAME = 1, SET_WIFI_DISCNNECT = 3, SET_BATERY_VAL = 2 , SET_BATERY_LEFT_VAL = 4;

    public final static int MAIN_STATE_MSG_DEV_CONNECT = 5;

    public final static int NET_HEARBEAT_REQ = 0x01;
    public final static int NET_HEARBEAT_RSP = 0x02;
    public final static int NET_DEV_INFO_REQ = 0x03;
    public final static int NET_DEV_INFO_RSP = 0x04;
    public final static int NET_AXIS_UPLOAD_RSP = 0x66;
    public final static int NET_BAT_UPLOAD = 0x68;
    public final static int NET_OTA_REQ = 0x69;
    public final static int NET_OTA_RSP = 0x6a;
    public final static String PATH = App.instance.getExternalFilesDir("") + File.separator + "mdk",
            PATH_VIDEO = App.instance.getExternalFilesDir("") + File.separator + "mdk" + File.separator + "video",
            PATH_IMAGE = App.instance.getExternalFilesDir("") + File.separator + "mdk" + File.separator + "image";

    public final static String wifi_prefix = "earpick";
    public static String wifi = "earpick_XXX";

    public static String SERVER_IP = "192.168.10.1";
    public static int SERVER_PORT = 5001;
    public static int SERVER_PORT_VIDEO = 5000;

    public static boolean status = false ;

    public static List<Object> files = new ArrayList<>(), images = new ArrayList<>(), videos = new ArrayList<>();

    /**
     * Holds width, height, densityDpi and the smaller of width and height; a zero at index 3 means
     * it is not filled yet.
     */
    private static int[] wides = new int[4];

    /**
     * The array is filled once and returned itself, so later display changes are not seen and
     * writes by callers change the cache; e.g. 1080x2340 stores 1080 at index 3.
     */
    public static int[] getWides(Context context) {
        if (wides[3] == 0)
            obtainWide(context, wides);
        return wides;
    }

    public static void obtainWide(Context context, int[] results) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        results[0] = metric.widthPixels;
        results[1] = metric.heightPixels;
        results[2] = metric.densityDpi;
        results[3] = Math.min(results[0], results[1]);
    }
}
