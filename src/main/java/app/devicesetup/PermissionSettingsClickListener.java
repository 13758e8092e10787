/*
 * When a dialog button is clicked, opens a system settings screen chosen by the action number.
 * Actions 0 to 3 launch the screen for a result from the activity, so the activity is called back
 * when the user returns. Action 0 opens location settings with request code 1, and action 1 opens
 * Wi-Fi settings with code 4. Actions 2 and 3 open this app's details page with code 4. Any other
 * action delegates to CheckPermission.openAppSettings.
 */
package app.devicesetup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.meldatec.itangying.App;
import com.meldatec.itangying.CheckPermission;
import com.meldatec.itangying.PermisionChecker;

public final class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;

    public PermissionSettingsClickListener(int action, Activity activity) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // For actions 0 to 3 the activity must be a PermisionChecker, and a failed cast
                // here is not caught.
                PermisionChecker checker = (PermisionChecker) activity;
                checker.startActivityForResult(intent, 1);
            }
            break;
            case 1: {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                PermisionChecker checker = (PermisionChecker) activity;
                checker.startActivityForResult(intent, 4);
            }
            break;
            case 2: {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                String pkg = App.instance.getPackageName();    //获取当前App的包名

                // A "package" URI of the form package:<name> tells the details screen which app to
                // show.
                intent.setData(Uri.fromParts("package", pkg, null));
                PermisionChecker checker = (PermisionChecker) activity;
                checker.startActivityForResult(intent, 4);
            }
            break;
            case 3: {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                String pkg = App.instance.getPackageName();    //获取当前App的包名

                intent.setData(Uri.fromParts("package", pkg, null));
                PermisionChecker checker = (PermisionChecker) activity;
                checker.startActivityForResult(intent, 4);
            }
            break;
            default: {
                // The cast sits inside the try, so an activity that is not a CheckPermission is
                // only logged, like any failure inside openAppSettings.
                try {
                    CheckPermission.openAppSettings((CheckPermission) activity);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
