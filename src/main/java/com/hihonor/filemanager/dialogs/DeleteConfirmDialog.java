/*
 * Asks the user to confirm moving files to the recycle bin. Each constructor first builds the
 * dialog and buttons in setupButtons, then writes the count-dependent message in showMessage.
 * Confirming hands the source paths to a TaskDialogController as a delete task, records
 * whitelisted app link hosts in preferences, and dismisses. Cancel only dismisses.
 */
package com.hihonor.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.desktop.systemui.R;
import app.scan.ActionPolicyIntent;
import com.hihonor.filemanager.activities.TaskActivity;
import com.hihonor.filemanager.activities.TaskDialogController;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.core.DesktopFolder;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.systemui.dock.SupportUninstallWhiteList;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * delete confirm dialog
 *
 */

public final class DeleteConfirmDialog {
    private Dialog dialog;

    private List<FileSystemObject> files;

    /**
     * Recycle bin delete both constructor.
     *
     * @param context      context
     * @param objects      the files to delete
     */
    @SuppressLint("InflateParams")
    public DeleteConfirmDialog(Context context, ArrayList<FileSystemObject> objects) {
        // Collects each object's URI in list order; these strings become the source paths of the
        // delete task.
        String[] deleteSource = new String[objects.size()];
        int index = 0;
        for (FileSystemObject object : objects) {
            deleteSource[index++] = object.getUri();
        }

        // Only this constructor keeps the objects, so with the other constructor files stays null
        // and deleteSystemApp returns at once on confirm.
        files = objects;

        // setupButtons must run first, since it creates the dialog that showMessage looks up its
        // text view in.
        setupButtons(context, deleteSource);
        showMessage(context, objects);
    }

    /**
     * Common construct.
     *
     * @param context      context
     * @param deleteSource the paths to remove
     * @param objects      the files to delete
     */
    public DeleteConfirmDialog(Context context, String[] deleteSource, List<FileSystemObject> objects) {
        setupButtons(context, deleteSource);
        showMessage(context, objects);
    }

    @SuppressLint("InflateParams")
    private void setupButtons(final Context context, final String[] paths) {
        dialog = DialogHelper.createDialog(R.layout.dialog_confirm, context, context.getString(R.string.info));

        // set listener with buttons
        View v = dialog.getWindow().getDecorView();
        // Outside an Activity the window is switched to a system dialog type and given a
        // transparent window background and a framed decor view.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.selector_trans);
            v.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }

        HwButton positiveButton = v.findViewById(R.id.positive);
        DeviceUtils.setButtonFocusFromTouch(positiveButton);
        positiveButton.setText(context.getResources().getString(R.string.recycle));
        positiveButton.setAllCaps(false);
        positiveButton.requestFocus();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int policy = ActionPolicyIntent.NONE;
                // The bundle keys and values below are what the task side reads; the paths array
                // is the one built by the caller or the constructor.
                Intent intent = new Intent(context, TaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // delete task into the recycle bin
                Bundle bundle = new Bundle();
                bundle.putInt("KEY:TASK:TYPE", 3);
                bundle.putStringArray("KEY:MULTI:SRC", paths);
                bundle.putInt("KEY:DELETE:TYPE", 1);
                intent.putExtras(bundle);
                new TaskDialogController(context, intent);
                // Runs after the task is handed off and before dismissal, so the whitelisted hosts
                // are recorded even though the delete itself proceeds elsewhere.
                deleteSystemApp(context, files);
                dialog.dismiss();
            }
        });

        HwButton negtiveButton = v.findViewById(R.id.cancel);
        negtiveButton.setAllCaps(false);
        negtiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Records the removed app links that are in the uninstall white list.
     *
     * @param context  context
     * @param tempList the deleted files
     */
    private void deleteSystemApp(final Context context, List<FileSystemObject> tempList) {
        if (tempList == null) {
            return;
        }
        // Each matching host is followed by a semicolon, so two matches hosts a and b give a;b;.
        StringBuffer hostList = new StringBuffer("");
        for (FileSystemObject fileObject : tempList) {
            if (fileObject instanceof ProxyAppLink) {
                // Only ProxyAppLink entries are checked, and only hosts present in the uninstall
                // white list are kept.
                List<String> whiteList = SupportUninstallWhiteList.getInstance().getWhiteList();
                ProxyAppLink appLink = (ProxyAppLink)fileObject;
                String uninstallPkg = appLink.getHost();
                if (whiteList.contains(uninstallPkg)) {
                    hostList.append(appLink.getHost());
                    hostList.append(";");
                }
            }
        }
        // Nothing is written when no app link matched.
        if (hostList.length() > 0) {
            String tempUninstallVideoApps = hostList.toString();
            addUninstallAppsToPreference(context, tempUninstallVideoApps);
        }
    }

    private void addUninstallAppsToPreference(Context context, String tempUninstallVideoApps) {
        List<String> explorerPackages = DesktopFolder.explorerPackages;
        if (tempUninstallVideoApps == null || context == null) {
            return;
        }
        // Appends to the stored value instead of replacing it: a stored a; plus new b; stores
        // a;b;. Deleting the same host again appends it a second time.
        String tempUninstallApps = PreferenceHelper.getString(context, "KEY_VIDEO_LIST_REMOVED", "");
        tempUninstallApps = tempUninstallApps + tempUninstallVideoApps;
        PreferenceHelper.putString(context, "KEY_VIDEO_LIST_REMOVED", tempUninstallApps);
    }

    @SuppressLint("StringFormatMatches")
    private void showMessage(Context context, List<FileSystemObject> files) {
        if (context == null || files == null) {
            return;
        }

        // get confirm message by number
        HwTextView m;
        String msg;
        // files must not be empty, since get(0) is read either way. Several files use the plural
        // message with the first name and the count, e.g. three files give the first file's name
        // and 3; one file uses the singular message with an empty second argument.
        if (files.size() > 1) {
            msg = context.getResources()
                    .getQuantityString(R.plurals.delete_confirm2, files.size(), files.get(0).name, files.size());
        } else {
            msg = context.getString(R.string.delete_confirm1, files.get(0).name, "");
        }
        m = dialog.getWindow().getDecorView().findViewById(R.id.dialog_confirm_msg);
        m.setText(msg);
    }

    public void show() {
        dialog.show();
    }
}
