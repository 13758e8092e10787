/*
 * Base activity supplying window styling, a non-cancelable permission dialog, a helper that opens
 * this app's system settings page, and click handlers for closing, Wi-Fi settings and
 * PhotoActivity. setupWindow itself calls Activity.onCreate, so subclasses overriding onCreate
 * call setupWindow in place of super.onCreate, before setContentView. The dialogShowing flag keeps
 * showPermissionDialog from stacking dialogs.
 */
package com.meldatec.itangying;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.devicesetup.OptionClickListener;
import app.devicesetup.PermissionDismissListener;
import app.devicesetup.PermissionSettingsClickListener;

public abstract class CheckPermission extends Activity {

    public boolean dialogShowing;

    /**
     * Opens this app's details page in system settings through a package: URI; failures such as no
     * activity handling the intent are only printed.
     */
    public static void openAppSettings(CheckPermission checkPermission) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + checkPermission.getPackageName()));
            checkPermission.startActivity(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void setupWindow(Bundle savedInstanceState,boolean light) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it sits right
        // after Activity.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The translucent-status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added
        // because setStatusBarColor has no effect otherwise; together they give a transparent
        // status bar with layout-fullscreen content drawn under it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // light adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which turns the status-bar icons dark for
        // light backgrounds.
        if(light) {
            flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else{
            flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            //状态栏字体颜色
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));

    }

    public final void showPermissionDialog() {
        if (this.dialogShowing) {
            return;
        }
        try {
            // The flag is set before building; if building or showing throws, it is reset so a
            // later call can try again.
            this.dialogShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.str_tips));
                builder.setMessage(getString(R.string.str_permission_storage));
                builder.setNegativeButton(getString(R.string.cancel), new OptionClickListener(0));
                builder.setPositiveButton(getString(R.string.str_setting), new PermissionSettingsClickListener(4, this));
                builder.setOnDismissListener(new PermissionDismissListener(this));
                builder.setCancelable(false);
                builder.show();
        } catch (Throwable th) {
            this.dialogShowing = false;
            th.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setupWindow(savedInstanceState,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void close(View v) {
        finish();
    }

    public void device(View v){
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    public void photo(View v){
        Intent intent = new Intent(this,PhotoActivity.class);
        startActivity(intent);
    }
}
