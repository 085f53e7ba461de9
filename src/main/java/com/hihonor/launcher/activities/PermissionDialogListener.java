/*
 * Wires the two buttons of the storage redirect dialog to PermissionRequestActivity. The listener
 * built with DEFAULT_INDEX opens the system app-details settings screen for this package, and its
 * result returns to the activity's onActivityResult under REQUEST_STORAGE_PERMISSION_CODE. Any
 * other reason makes the activity send its mode-switch broadcast.
 */
package com.hihonor.launcher.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.hihonor.filemanager.helpers.LogUtils;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    private static final String TAG = "PermissionRequestActivity";

    /**
     * Fixed at construction and the only input that picks the action, so each dialog button needs
     * its own listener instance.
     */
    public final int reason;

    public final PermissionRequestActivity activity;

    /**
     * Construct
     *
     * @param reason Constructed reason
     * @param activity Parent class instance
     */
    public PermissionDialogListener(PermissionRequestActivity activity, final int reason) {
        this.reason = reason;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The `which` argument is ignored. POSITIVE_INDEX in the activity equals DEFAULT_INDEX
        // (both 0), so the positive button leads here.
        switch (reason) {
            case PermissionRequestActivity.DEFAULT_INDEX: {
                LogUtils.logInfo(TAG, "redirectToPermissionRequest");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // A failed start is only logged, so the user is left without settings and without
                // the dialog.
                try {
                    activity.startActivityForResult(intent, PermissionRequestActivity.REQUEST_STORAGE_PERMISSION_CODE);
                } catch (ActivityNotFoundException | SecurityException e) {
                    LogUtils.logError(TAG, "redirectToPermissionRequest startActivity fail ActivityNotFoundException");
                } catch (RuntimeException runtimeException) {
                    LogUtils.logError(TAG, " redirectToPermissionRequest has unknow exception");
                }
                break;
            }
            default:
                // Reached for NEGATIVE_INDEX (1) and for any other value.
                PermissionRequestActivity.cancelPermissionRequest(activity);
        }
    }
}
