/*
 * Clears the dialogShowing flag of a CheckPermission whenever the dialog it is attached to is
 * dismissed, whether by a button, the back key or a cancel.
 */
package app.devicesetup;

import android.content.DialogInterface;

import com.meldatec.itangying.CheckPermission;

public final class PermissionDismissListener implements DialogInterface.OnDismissListener {
    public final CheckPermission permission;

    public PermissionDismissListener(CheckPermission p) {
        permission = p;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        permission.dialogShowing = false;
    }
}
