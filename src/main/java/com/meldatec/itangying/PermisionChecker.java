/*
 * Base activity that builds the runtime permission list in onCreate and keeps two denial counters
 * for subclasses such as MainActivity to read. Granted permissions flow through
 * onPermissionGranted, which is reached both from request code 0 results and from callers that
 * check permissions themselves; it resets the matching counter and, for fine location, prompts the
 * user to turn on GPS.
 */
package com.meldatec.itangying;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import app.devicesetup.PermissionSettingsClickListener;

import java.util.ArrayList;
import java.util.Arrays;

public class PermisionChecker extends Activity {
    /**
     * Raw list of permission names filled in onCreate; callers cast it to ArrayList<String>.
     */
    public ArrayList permissionList;
    /**
     * Denial counts for fine location and Bluetooth scan; here they are only reset to 0 on a
     * grant, and MainActivity switches to a settings dialog once either count reaches 2.
     */
    public int locationDeniedCount = 0;
    public int bluetoothScanDeniedCount = 0;

    // 权限已授予后的处理
    public final void onPermissionGranted(String permission) {
        // For fine location, the denial counter is reset, so the settings redirect stops, and a
        // non-cancelable dialog points to GPS settings while the GPS provider is off. A missing
        // LocationManager counts as off.
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.locationDeniedCount = 0;
            // GPS未打开时提示去设置
            boolean isGPSEnabled = false;
            LocationManager locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            if (!isGPSEnabled) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.str_tips)
                        .setMessage(R.string.gpsNotifyMsg)
                        .setPositiveButton(R.string.str_setting, new PermissionSettingsClickListener(0, this))
                        .setCancelable(false)
                        .show();
            }
        } else if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)) {
            this.bluetoothScanDeniedCount = 0;
        }
    }

    // 打开GPS返回消息
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            boolean isEnabled = false;
            LocationManager locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Six location and network permissions are always listed; BLUETOOTH_CONNECT and
        // BLUETOOTH_SCAN are added only from S (API 31), since they are runtime permissions only
        // from that release on.
        String[] initialPermissions = {
                // 位置权限
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                // 网络权限
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE
        };
        this.permissionList = new ArrayList<>(Arrays.asList(initialPermissions));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            this.permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
        }
    }

    /**
     * Only request code 0 is handled. Results and names are matched by index, each granted entry
     * goes to onPermissionGranted, and denied ones are ignored here. An empty result array, as
     * when the request is cancelled, does nothing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
