/*
 * Startup screen that waits for privacy consent, stored as the AGREE boolean in the file
 * preferences. With consent it posts message 0 to handler after one second. Without it, it shows a
 * non-cancelable dialog: agreeing saves consent and posts the same message, disagreeing ends the
 * process. onResume posts message 0 again with no delay whenever consent is known.
 */
package com.meldatec.itangying;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.d_2;

import java.lang.ref.WeakReference;

public class LoadingActivity extends CheckPermission{
    public WeakReference activityRef;
    public WifiManager wifiManager;

    public boolean agreed=false;

    /**
     * True between onPause and onResume.
     */
    public boolean paused = false;

    public AlertDialog privacyDialog;
    public final d_2 handler= new d_2(this, Looper.getMainLooper(), 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setupWindow(savedInstanceState,true);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.activity_loading);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        boolean agree = getSharedPreferences("file", MODE_PRIVATE).getBoolean("AGREE", false);
        if (agree) {
            agreed =true;
            handler.sendEmptyMessageDelayed(0,1000);
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView mTvTitle = view.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.privacy_title);
        WebView mWebView = view.findViewById(R.id.web_content);
        mWebView.loadUrl("https://www.appvendor.example/privacy.html");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // show() comes first so the dialog window exists; setContentView then replaces its content
        // with the inflated privacy view.
        privacyDialog = builder.show();
        privacyDialog.setContentView(view);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams params = privacyDialog.getWindow().getAttributes();
        // Integer math multiplies before dividing: a 1080 by 2400 screen gives a 900 by 2000
        // dialog.
        params.width = outMetrics.widthPixels * 5 / 6;
        params.height = outMetrics.heightPixels * 5 / 6;
        privacyDialog.getWindow().setAttributes(params);
        privacyDialog.setCancelable(false);
        // Color 0 is fully transparent, so only the inflated view's own background is visible.
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        if(agreed){
            handler.sendEmptyMessageDelayed(0,0);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }
    public void onClickAgree(final View view) {
        privacyDialog.dismiss();
        // apply() writes asynchronously, but the in-memory value is updated at once, so a later
        // onCreate in this process sees AGREE true.
        getSharedPreferences("file", MODE_PRIVATE).edit().putBoolean("AGREE", true).apply();
        agreed = true;
        handler.sendEmptyMessageDelayed(0,1000);
    }

    public void onClickDisagree(final View view) {
        // Ends the whole process immediately; no activity finish or onDestroy runs.
        System.exit(0);
    }


    @Override
    public final void onDestroy() {
        // Pending message 0 is removed so it is not delivered after destroy, and a privacy
        // dialog still shown is dismissed so its window does not leak.
        handler.removeMessages(0);
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        super.onDestroy();
    }
}
