/*
 * Drives the main screen for reaching a device over Wi‑Fi and BLE: a tap on the video button
 * either opens the video screen (state 5) or walks through permission, Wi‑Fi and Bluetooth checks
 * before connecting the message client and starting a BLE scan. Message-client callbacks arrive
 * through IOMsgListsener and are forwarded as what/obj messages to the handler built in onCreate,
 * while scan results come back through onScanFinished. The int state field, set through setState,
 * gates what start and the button do, and updateRingState keeps the progress ring and button image
 * in step with it. onResume refreshes the Wi‑Fi label and drops the video connection that
 * openVideoActivity opened.
 */
package com.meldatec.itangying;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.d_2;
import androidx.fragment.app.j1_2;

import ble.BleScanSession;

import devicesetup.BleScanHandler;
import app.devicesetup.BleWifiScanCallback;
import app.devicesetup.OptionClickListener;
import app.devicesetup.PermissionRequestClickListener;
import app.devicesetup.PermissionSettingsClickListener;

import com.clj.fastble.BleManager;
import com.meldatec.itangying.mytcpsocket.IOMsgListsener;
import com.meldatec.itangying.mytcpsocket.L;
import com.meldatec.itangying.mytcpsocket.MyEarMsgClient;
import com.meldatec.itangying.mytcpsocket.MyEarVideoClient;
import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.tools.NetWorkReference;

import permission.PermissionRequestHelper;

import java.util.ArrayList;

@SuppressLint("MissingSuperCall")
public class MainActivity extends PermisionChecker implements NetWorkReference.StatusInterface, IOMsgListsener, BleScanInterface, View.OnClickListener {
    public ImageView wifiStatusIcon;
    public TextView wifiStatusText;
    public TextView tipText;
    public ImageView showVideoButton;
    public ImageView progressRing;
    public NetWorkReference networkReference;
    /**
     * Receives the messages posted by sendHandlerMessage and onScanFinished; it stays null until
     * onCreate builds it, which is why sendHandlerMessage checks it.
     */
    public d_2 handler = null;
    /**
     * Shared scan state: start reads and sets its scanning flag and hands this same object to
     * BleWifiScanCallback, so both work on one flag and one device list.
     */
    public BleScanSession bleScanState = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; because it starts at
     * 0, the first press always shows the toast.
     */
    public long lastBackPressTime;
    /**
     * Static, so every MainActivity instance shares it; while true, openVideoActivity returns
     * without connecting or starting VideoActivity.
     */
    public static boolean suppressVideo;

    /**
     * Reads the app's own target SDK from its package info and picks the check from it: at 23 (M)
     * or above the runtime permission check, below it the legacy helper. If the package lookup
     * fails, the target stays 0 and the legacy path is taken. MediaActivity calls this before
     * saving on releases older than Q.
     */
    public static boolean hasStoragePermission(Context context) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean granted = false;
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            granted = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            granted = PermissionRequestHelper.checkPermissionLegacy(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * Posts a what/obj pair to the handler; a call with a null payload, or one made before
     * onCreate has built the handler, is dropped without error.
     */
    public final void sendHandlerMessage(int what, String obj) {
        if (obj == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Shared by onReceivedDevicedInfo, the video button in state 5 and start in state 5. It does
     * nothing while suppressVideo is set or a video task already exists; otherwise it connects the
     * video client before starting VideoActivity, and onResume disconnects that client again when
     * this screen returns to the foreground.
     */
    public final void openVideoActivity() {
        boolean taskExist = MyEarVideoClient.getInstance().getVideoTaskExist();
        if (suppressVideo) {
            return;
        }
        if (taskExist) {
            return;
        }
        MyEarVideoClient.getInstance().connectWithoutSetState();
        startActivity(new Intent(MainActivity.this, VideoActivity.class));
    }

    @Override
    public final void onBackPressed() {
        // 两次返回间隔超过2秒只提示, 否则退出进程
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_LONG).show();
        } else {
            // Kills the whole process instead of finishing the activity, so every connection held
            // in this process ends with it.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Called from onResume with networkReference.ifNeed() and stores the flag in
     * Configuration.status. The label shows the message client's Wi‑Fi name with the connected
     * icon when the client is connected, or when the label already holds text containing
     * Configuration.wifi_prefix other than Configuration.wifi; in every other case it shows the
     * phone's current SSID with the other icon.
     */
    @Override
    public final void onStatus(boolean status) {
        Configuration.status = status;
        if (MyEarMsgClient.getInstance().isConnected()) {
            wifiStatusText.setText(MyEarMsgClient.getInstance().getAccWifi());
            wifiStatusIcon.setBackgroundResource(R.drawable.ction);
        } else {
            if (wifiStatusText.getText().toString().contains(Configuration.wifi_prefix) && !wifiStatusText.getText().equals(Configuration.wifi)) {
                wifiStatusText.setText(MyEarMsgClient.getInstance().getAccWifi());
                wifiStatusIcon.setBackgroundResource(R.drawable.ction);
            } else {
                wifiStatusText.setText(networkReference.getCurrentSsid());
                wifiStatusIcon.setBackgroundResource(R.drawable.weilj);
            }
        }
        L.d("md", "onStatus wifi:::" + status);
    }

    @Override
    public final void onReceivedDevicedInfo(String string) {
        L.d("md", "onStatus get dev info wifi:::" + string);
        // Each device-info report both sends the name to the handler as SET_WIFI_NAME and tries to
        // open the video screen; openVideoActivity's own guards decide whether it actually opens.
        sendHandlerMessage(Configuration.SET_WIFI_NAME, string);
        openVideoActivity();
    }

    @Override
    public final void onReceivedBatteryInfo(String string) {
        sendHandlerMessage(Configuration.SET_BATERY_VAL, string);
    }

    @Override
    public final void onReceivedBatteryTimeLeft(int left) {
        // The int is turned into text because sendHandlerMessage only carries strings; for
        // example, 42 becomes "42".
        sendHandlerMessage(Configuration.SET_BATERY_LEFT_VAL, left + "");
    }

    @Override
    public final void onDisconected() {
        // A disconnect and a failed connect post the same message with the same payload, so the
        // handler cannot tell them apart.
        sendHandlerMessage(Configuration.SET_WIFI_DISCNNECT, "disconnect");
    }

    @Override
    public final void onConnectFailed() {
        sendHandlerMessage(Configuration.SET_WIFI_DISCNNECT, "disconnect");
    }

    @Override
    public final void onConnected() {

    }

    /**
     * Handles every click listener set in onCreate, dispatching on the view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            Process.killProcess(Process.myPid());
        } else if (view.getId() == R.id.btn_show_video) {
            // 设备已经连接
            if (this.state == 5) {
                openVideoActivity();
            } else {
                // Sorts the permission list: granted entries go through onPermissionGranted, which
                // may reset a denial counter or show the GPS dialog, and missing ones are
                // collected for one request dialog. Fine location and Bluetooth scan are special:
                // once their denial counter reaches 2, a settings dialog is shown instead and the
                // method returns, leaving the rest of the list unchecked.
                ArrayList<String> permissionsList = new ArrayList<>();
                for (String permission : (ArrayList<String>) this.permissionList) {
                    int granted = PermissionRequestHelper.checkSelfPermission(this, permission);
                    if (granted == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permission);
                    }
                    // 定位权限未授予
                    else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // 检查次数达到2次, 引导去设置页
                        if (this.locationDeniedCount >= 2) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.str_tips)
                                    .setMessage(R.string.gpsLocationMsg)
                                    .setNegativeButton(R.string.cancel, new OptionClickListener(4))
                                    .setPositiveButton(R.string.str_setting, new PermissionSettingsClickListener(2, this))
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        permissionsList.add(permission);
                    }
                    // 蓝牙扫描权限未授予
                    else if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)) {
                        if (this.bluetoothScanDeniedCount >= 2) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.str_tips)
                                    .setMessage(R.string.gpsBlueScanMsg)
                                    .setNegativeButton(R.string.cancel, new OptionClickListener(1))
                                    .setPositiveButton(R.string.str_setting, new PermissionSettingsClickListener(3, this))
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        permissionsList.add(permission);
                    } else {
                        permissionsList.add(permission);
                    }
                }
                // A request dialog is shown only when something is missing and the two counters
                // are not both at 2; the return means Wi‑Fi, Bluetooth and scanning are not
                // reached until every permission is granted.
                if (!permissionsList.isEmpty()) {
                    if (this.locationDeniedCount >= 2 && this.bluetoothScanDeniedCount >= 2) {
                        return;
                    }
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.str_tips)
                            .setMessage(R.string.permissionRequest)
                            .setNegativeButton(R.string.cancel, new OptionClickListener(3))
                            .setPositiveButton(R.string.str_setting, new PermissionRequestClickListener(this, this, permissionsList))
                            .setCancelable(false)
                            .show();
                    return;
                }

                // With all permissions granted, Wi‑Fi must be on and then Bluetooth; only with
                // both on is the message client connected and start called, which scans only in
                // state 1 and opens video only in state 5.
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {
                    BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (blueAdapter.isEnabled()) {
                        MyEarMsgClient.getInstance().connect();
                        start(view);
                    } else {
                        // The enable request is only sent when BLUETOOTH_CONNECT is granted;
                        // without it the tap does nothing.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        if (PermissionRequestHelper.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            // Request code 3 comes back through the inherited onActivityResult,
                            // which acts only on code 1.
                            startActivityForResult(enableBtIntent, 3);
                        }
                    }
                } else {
                    // 提示打开wifi
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.str_tips)
                            .setMessage(R.string.gpsWifiMsg)
                            .setNegativeButton(R.string.cancel, new OptionClickListener(2))
                            .setPositiveButton(R.string.str_setting, new PermissionSettingsClickListener(1, this))
                            .setCancelable(false)
                            .show();
                }
            }
        } else if (view.getId() == R.id.img_setting) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        } else if (view.getId() == R.id.ll_wifiStatus) {
            // 已经连接不进入
            if (MyEarMsgClient.getInstance().isConnected()) {
                return;
            }
            //连接成功后,再次点击不进入连接wifi页面
            if (wifiStatusText.getText().toString().contains(Configuration.wifi_prefix) && !wifiStatusText.getText().equals(Configuration.wifi)) {
                return;
            }
            // Opens the system Wi‑Fi settings only when the client is disconnected and the label
            // fails the same prefix check used in onStatus.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (view.getId() == R.id.ll_xiangc) {
            startActivity(new Intent(MainActivity.this, PhotoActivity.class));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw behind a transparent status bar: the window draws the bar
        // background, the translucent flag is cleared so the set color takes effect, and the
        // stable fullscreen layout flags with light status bar give dark icons over the content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);//状态栏透明
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The views must be found before updateRingState(1) at the end, which touches progressRing
        // and showVideoButton.
        setContentView(R.layout.activity_main);
        tipText = findViewById(R.id.text_view);
        wifiStatusText = findViewById(R.id.txt_wifi_status);
        wifiStatusIcon = findViewById(R.id.img_wifi_status);
        showVideoButton = findViewById(R.id.btn_show_video);
        progressRing = findViewById(R.id.progress_ring);

        findViewById(R.id.ll_wifiStatus).setOnClickListener(this);
        findViewById(R.id.ll_xiangc).setOnClickListener(this);
        findViewById(R.id.img_setting).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        showVideoButton.setOnClickListener(this);

        networkReference = NetWorkReference.getInstance(this);

        // Registers for message-client callbacks; onDestroy removes this same listener so a
        // destroyed activity is not called back.
        MyEarMsgClient.getInstance().addIoMsgListsener(this);
        // Built after the listener is added; a callback that arrives in between is dropped by
        // sendHandlerMessage's null check.
        handler = new d_2(MainActivity.this, Looper.getMainLooper(), 3);

        // The scan session starts idle with an empty device list, and its scanInterface points
        // back at this activity; start later passes the session to the scan callback.
        BleScanSession scanSession = new BleScanSession();
        scanSession.scanning = false;
        scanSession.deviceList = new ArrayList<>();
        scanSession.scanInterface = this;
        new BleScanHandler(Looper.getMainLooper());
        bleScanState = scanSession;
        // Applies the ring state for the initial state value, 1.
        updateRingState(1);
    }


    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 这里主动检测当前wifi状态是否已经连接
        onStatus(networkReference.ifNeed());
        // openVideoActivity connects the video client before starting VideoActivity; coming back
        // to this screen drops that connection.
        MyEarVideoClient.getInstance().disconnect();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Refreshes the message client's status and removes the listener added in onCreate.
        MyEarMsgClient.getInstance().refreshStatus();
        MyEarMsgClient.getInstance().removeIoMsgListsener(this);
    }


    /**
     * Opens the same screen as the img_setting click in onClick.
     */
    public void setting(View view) {
        startActivity(new Intent(MainActivity.this, SettingActivity.class));
    }

    /**
     * Screen state from 1 to 5, matching the tips in setState: 1 idle, 2 scanning, 3 device found,
     * 4 connecting, 5 connected. onClick and start read it, and start acts only on 1 and 5.
     */
    public int state = 1;

    /**
     * Stores the state before updating the views, so later clicks see the new value; a value
     * outside 1 to 5 is stored and passed to updateRingState but leaves the tip text unchanged.
     */
    public final void setState(int newState) {
        state = newState;
        updateRingState(newState);
        if (newState == 1) {
            tipText.setText(R.string.app_init_tips);
        } else if (newState == 2) {
            tipText.setText(R.string.scanning_divece_tips);
        } else if (newState == 3) {
            tipText.setText(R.string.device_discovered_tips);
        } else if (newState == 4) {
            tipText.setText(R.string.connecting_device_tips);
        } else if (newState == 5) {
            tipText.setText(R.string.device_connected_tips);
        }
    }

    /**
     * Clears the ring's animation, then switches on j1_2.c(state) rather than on state. Only the
     * results 0 and 4 change views: both hide the ring, and 4 also sets the start_up image on the
     * video button. Any other result leaves the ring as it was, apart from the cleared animation.
     */
    public final void updateRingState(int state) {
        progressRing.clearAnimation();
        switch (j1_2.c(state)) {
            case 0:
                progressRing.setVisibility(View.GONE);
                progressRing.clearAnimation();
                break;
            case 4:
                showVideoButton.setImageResource(R.drawable.start_up);
                progressRing.setVisibility(View.GONE);
                progressRing.clearAnimation();
                break;
        }
    }

    /**
     * A null or empty result returns to state 1, so the next tap can scan again. Otherwise the
     * loop breaks after its first pass, so only the first device is posted, as
     * MAIN_STATE_MSG_DEV_CONNECT.
     */
    @Override
    public final void onScanFinished(ArrayList devices) {
        if (devices == null || devices.isEmpty()) {
            setState(1);
            return;
        }
        for (DeviceWifiInfo device : (ArrayList<DeviceWifiInfo>) devices) {
            String wifiSsid = device.ssid;
            // 发送消息到handler 由他检查是否需要连接
            Message msg = handler.obtainMessage();
            msg.what = Configuration.MAIN_STATE_MSG_DEV_CONNECT;
            msg.obj = device;
            handler.sendMessage(msg);
            break;
        }
    }

    //开始扫描设备
    public void start(View view) {
        // Only state 1 starts a scan. setState(2) runs before the scanning check, so a tap during
        // an ongoing scan still shows the scanning tip without starting a second scan. States 2 to
        // 4 do nothing.
        if (state == 1) {
            setState(2);
            if (bleScanState.scanning) {
                return;
            }
            bleScanState.scanning = true;
            // The BLE manager is initialized and configured on every scan start, before scan is
            // given the callback that shares bleScanState.
            BleManager.getInstance().init(App.shared);
            BleManager.getInstance().enableLog(true) // 日志开关
                    .setReConnectCount(1, 5000L) // 连接失败重试次数和时间间隔
                    .setConnectOverTime(10000L) // 连接超时时间
                    .setOperateTimeout(5000); // 读写请求超时时间
            BleManager.getInstance().scan(new BleWifiScanCallback(bleScanState));
        } else if (state == 5) {
            // 打开视频界面
            openVideoActivity();
        }
    }
}
