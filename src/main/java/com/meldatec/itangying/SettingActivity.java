/*
 * Shows the settings screen with the app version, the device's firmware version and links to the
 * language and privacy screens. onCreate fills both version labels, wires the clicks and registers
 * the activity as a MyEarMsgClient message listener. onDestroy removes that registration, so the
 * two must stay paired. Of the listener callbacks, only onReceivedDevicedInfo acts: it refreshes
 * the firmware label from the Ear singleton.
 */
package com.meldatec.itangying;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldatec.itangying.mytcpsocket.Ear;
import com.meldatec.itangying.mytcpsocket.IOMsgListsener;
import com.meldatec.itangying.mytcpsocket.MyEarMsgClient;

/**
 * onCreate calls setupWindow rather than super.onCreate, and the annotation silences the lint
 * warning for that.
 */
@SuppressLint("MissingSuperCall")
public class SettingActivity extends CheckPermission implements View.OnClickListener, IOMsgListsener {

    public TextView versionText;
    public TextView productVersionText;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setupWindow(savedInstanceState, true);

        setContentView(R.layout.activity_setting);
        versionText =(TextView)findViewById(R.id.tv_ver);

        productVersionText =(TextView)findViewById(R.id.tv_product_ver);
        // Until the device has reported a firmware version, the label keeps its layout text.
        // onReceivedDevicedInfo fills it in later.
        if (Ear.getInstance().getFmVersion() != null){
            productVersionText.setText("v"+Ear.getInstance().getFmVersion());
        }
        findViewById(R.id.rl_language).setOnClickListener(this);
        findViewById(R.id.rl_privacy).setOnClickListener(this);
        findViewById(R.id.iv_Back).setOnClickListener(this);

        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A single space keeps the label blank if the package lookup failed. Otherwise a
        // versionName of 1.2 shows as v1.2.
        String version = " ";
        if (pi != null)
            version = "v" + pi.versionName;

        versionText.setText(version);
        // Registered last, after every label it may update has been found.
        MyEarMsgClient.getInstance().addIoMsgListsener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rl_language) {
            Intent intent = new Intent(this, LanguageActivity.class);
            this.startActivity(intent);

        } else if (v.getId() == R.id.rl_privacy) {
            privacy(v);
        } else if (v.getId() == R.id.iv_Back) {
            finish();
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        MyEarMsgClient.getInstance().removeIoMsgListsener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

    }

    public void help(View view) {
        Intent intent = new Intent(this, NoteActivity.class);
        this.startActivity(intent);
    }

    public void privacy(View view){

        Intent intent = new Intent(this, PrivacyActivity.class);
        this.startActivity(intent);

    }

    /**
     * Battery and connection events need no reaction on this screen, so these callbacks are empty.
     */
    @Override
    public final void onReceivedBatteryTimeLeft(int time) {

    }

    @Override
    public final void onReceivedBatteryInfo(String battery) {

    }

    @Override
    public final void onReceivedDevicedInfo(String info) {
        // The label is a view, so the update is posted to the UI thread. The info argument is not
        // read; the version comes from the Ear singleton.
        runOnUiThread(() -> {
            if (Ear.getInstance().getFmVersion() != null){
                productVersionText.setText("v"+Ear.getInstance().getFmVersion());
            }
        });
    }

    @Override
    public final void onConnected() {

    }

    @Override
    public final void onDisconected() {

    }

    @Override
    public final void onConnectFailed() {

    }
}
