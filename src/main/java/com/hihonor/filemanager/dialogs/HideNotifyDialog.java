/*
 * Shows a confirmation message with a positive and a cancel button. The positive button goes
 * through PositiveClickListener to onPositiveClick, which runs the callback if one is given and
 * then dismisses. The cancel button uses ClickDispatcher type 0, which calls dismissDialog. With a
 * null context no dialog is built and show does nothing.
 */
package com.hihonor.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import callbacks.ActionHandler;

/**
 * Confirm dialog for hiding; runs the callback when the positive button is clicked.
 *
 */
public final class HideNotifyDialog {
    private Dialog dialog;

    private HwButton positiveButton;

    /**
     * The constructor.
     *
     * @param context    context
     * @param msg        message of hide dialog
     * @param callback   called if positive button clicked.
     */
    @SuppressLint("InflateParams")
    public HideNotifyDialog(Context context, String msg, ActionHandler callback) {
        if (context == null) {
            return;
        }

        dialog = DialogHelper.createDialog(R.layout.dialog_hide_notify, context, context.getString(R.string.info));

        View v = dialog.getWindow().getDecorView();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.selector_trans);
            v.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }

        HwTextView m;

        m = v.findViewById(R.id.dialog_hide_confirm_msg);
        m.setText(msg);

        positiveButton = v.findViewById(R.id.positive);

        // The listener keeps this dialog and the callback and hands them back to onPositiveClick
        // on each click.
        positiveButton.setOnClickListener(new PositiveClickListener(this, callback));
        positiveButton.requestFocus();
        DeviceUtils.setButtonFocusFromTouch(positiveButton);

        HwButton b = v.findViewById(R.id.cancel);
        b.setAllCaps(false);
        b.setOnClickListener(new ClickDispatcher(0, this));
        // Clears any dismiss listener the dialog may carry, so dismissal by either button or
        // otherwise triggers no further code.
        dialog.setOnDismissListener(null);
    }

    /**
     * Static so listener classes can dismiss through the private dialog field; the dialog must
     * have been built.
     */
    public static void dismissDialog(HideNotifyDialog hideDialog) {
        hideDialog.dialog.dismiss();
    }

    /**
     * The callback runs while the dialog is still showing and dismissal follows; a null handler
     * leads straight to dismissal.
     */
    public static void onPositiveClick(HideNotifyDialog hideDialog, ActionHandler handler) {
        // Select positive button and trigger callback.
        if (handler != null) {
            handler.onAction();
        }

        // Dismiss whether or not there is a callback.
        hideDialog.dialog.dismiss();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
