/*
 * Answers permission questions for the running process and shows the system request only where the
 * platform supports it. checkPermissionLegacy first calls checkSelfPermission and then consults
 * AppOpsManager, so a granted permission can still come back denied when its app-op is switched
 * off. requestPermissions does nothing before API 23.
 */
package permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Runtime-permission checks and requests that also work below API 23.
 */
public final class PermissionRequestHelper {
    /**
     * The class holds only static helpers and is never instantiated.
     */
    private PermissionRequestHelper() {
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        // Checking by the pid and uid of the calling process gives the result for this app.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * The check for apps targeting below API 23: the permission is granted at install, but on
     * API 23 and later the user can still turn off its app-op, which then counts as denied.
     */
    @SuppressWarnings("deprecation")
    public static int checkPermissionLegacy(Context context, String permission) {
        // A permission that is not granted is denied whatever its app-op says.
        if (checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_DENIED;
        }
        // AppOpsManager.permissionToOp exists only from API 23, so before that the install-time
        // grant decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        }
        String op = AppOpsManager.permissionToOp(permission);
        // A null op means the permission has no app-op, so the grant alone decides.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; modes such as MODE_IGNORED or
        // MODE_ERRORED fall through to denied below.
        int mode = appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT defers to the permission check above, which passed.
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    /**
     * Shows the system request for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult with requestCode. Below API 23 permissions are granted at install
     * and there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
