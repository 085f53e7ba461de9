/*
 * Builds an uninstall confirmation dialog whose message puts the given content into the
 * uninstall_checked string. The positive button goes to UninstallClickListener and the cancel
 * button to CancelClickListener, which dismisses the dialog through the package-visible dialog
 * field. The action handler is stored in the package-visible controller field. With a null context
 * nothing is built, dialog stays null and show() does nothing.
 */
package com.hihonor.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import callbacks.ActionHandler;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * the dialog for uninstall confirm
 */
public final class UninstallConfirmDialog {
    private static final String CLASS_NAME = "DialogUninstallConfirm";

    /**
     * Package-visible so that the click listeners holding this object can reach the dialog.
     */
    Dialog dialog;
    ActionHandler controller = null;
    private DialogInterface.OnDismissListener dismissListener = null;
    private HwButton positiveButton;

    @SuppressLint("InflateParams")
    public UninstallConfirmDialog(Context context, String content,
            ActionHandler actionHandler) {
        if (context == null) {
            return;
        }
        dialog = DialogHelper.createDialog(R.layout.dialog_confirm,
                context, context.getString(R.string.info));
        View view = dialog.getWindow().getDecorView();
        // A non-Activity context gets a system dialog window with a transparent background, framed
        // dark or light according to dark_theme_enable.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.selector_trans);
            boolean isDarkTheme = context.getResources().getBoolean(R.bool.dark_theme_enable);
            if (isDarkTheme) {
                view.setBackgroundResource(android.R.drawable.dialog_holo_dark_frame);
            } else {
                view.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            }
        }
        this.controller = actionHandler;

        dismissListener = null;
        positiveButton = (HwButton)view.findViewById(R.id.positive);
        // set the uninstall positive button
        positiveButton.setText(R.string.uninstall);
        positiveButton.setOnClickListener(new UninstallClickListener(this));
        positiveButton.requestFocus();
        DeviceUtils.setButtonFocusFromTouch(positiveButton);

        HwButton cancelButton = (HwButton)view.findViewById(R.id.cancel);
        cancelButton.setAllCaps(false);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        if (dismissListener != null) {
            dialog.setOnDismissListener(null);
        }

        String message = context.getString(R.string.uninstall_checked);
        // Locale.ROOT makes the placeholder substitution independent of the device locale.
        message = String.format(Locale.ROOT, message, content);
        LogUtils.logDebug(CLASS_NAME, "DialogUninstallConfirm: " + message);
        HwTextView uninstallMsg = (HwTextView)dialog.getWindow().getDecorView()
                .findViewById(R.id.dialog_confirm_msg);
        uninstallMsg.setText(message);
    }

    public void show() {
        // Guards against the null-context case, where the constructor built nothing.
        if (dialog != null) {
            dialog.show();
        }
    }
}
