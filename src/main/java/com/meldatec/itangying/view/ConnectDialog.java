/*
 * Shows a centered, screen-wide dialog on a transparent background. Its back control closes it,
 * and its enter control closes it and opens the system Wi-Fi settings. onCreate binds both
 * controls to onClick, which picks back or device by view id. device launches the settings through
 * the Activity that the one-argument constructor stores.
 */
package com.meldatec.itangying.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meldatec.itangying.R;
import com.meldatec.itangying.utils.ScreenUtils;

public class ConnectDialog extends Dialog implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        if (v.getId() == R.id.img_back) {
            back(v);
        } else if (v.getId() == R.id.rl_enter) {
            device(v);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Width is the full screen width from ScreenUtils; the height stays as the layout sets it.
        wlp.width = ScreenUtils.getScreenWidth(getContext());
        window.setAttributes(wlp);
        findViewById(R.id.rl_enter).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        super.dismiss();
    }

    public void show() {
        super.show();
    }

    public void back(View view) {
        dismiss();
    }

    public void device(View view) {
        dismiss();
        // Uses activity, which only the one-argument constructor assigns.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    Activity activity;

    View gif;
    public ConnectDialog(Context context) {
        this(context, 0);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
    }
    public ConnectDialog(Context context, int theme) {
        super(context, theme);
    }

}
