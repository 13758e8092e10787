/*
 * On a dialog click, counts one more refusal each for location and for Bluetooth scanning and
 * stores both counts. It then asks the system again for the permissions in the given list.
 */
package app.devicesetup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.meldatec.itangying.PermisionChecker;

import permission.PermissionRequestHelper;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final PermisionChecker checker;
    public final Context context;
    public final List permissions;

    public PermissionRequestClickListener(PermisionChecker checker, Context context, ArrayList permissions) {
        super();
        this.checker = checker;
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermisionChecker pc = checker;
        pc.locationDeniedCount += 1;
        // Each count is written through its own editor in the "permissionCheck" preferences.
        // apply() saves asynchronously, so a count going from 1 to 2 changes in memory at once and
        // on disk shortly after.
        context.getSharedPreferences("permissionCheck", Context.MODE_PRIVATE).edit().putInt("fineLocation", pc.locationDeniedCount).apply();
        pc.bluetoothScanDeniedCount += 1;
        context.getSharedPreferences("permissionCheck", Context.MODE_PRIVATE).edit().putInt("bluetoothScan", pc.bluetoothScanDeniedCount).apply();
        // Every list element must be a String, or the copy into the String array throws.
        String[] requested = (String[]) permissions.toArray(new String[permissions.size()]);
        // The context must be an Activity, or this cast throws. The request uses request code 0
        // for the result callback.
        PermissionRequestHelper.requestPermissions((Activity) context, requested, 0);
    }
}
