/*
 * Shows a one-button message dialog with a main and a sub message, plus an icon and title chosen
 * by type; the button only dismisses it. With a null context no dialog is created and show does
 * nothing.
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
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * error dialog when file operate.
 *
 */

public final class ErrorDialog {
    private Dialog dialog;

    /**
     * The constructor.
     *
     * @param context  to get assets
     * @param message1 the string of message
     * @param message2 the string of message
     * @param type     the type of dialog from user to select, 0-error; 1-info; 2-warning
     */
    @SuppressLint("InflateParams")
    public ErrorDialog(Context context, String message1, String message2, int type) {
        if (context == null) {
            return;
        }

        // These defaults cover type 0 and any unknown type; type 1 switches to the info icon and
        // title, type 2 to the warning pair.
        int icon = R.drawable.ligm_wrong;
        int titleId = R.string.error;
        switch (type) {
            case 2:
                icon = R.drawable.ligm_warning;
                titleId = R.string.warning;
                break;
            case 1:
                icon = R.drawable.ligm_info;
                titleId = R.string.info;
                break;

            default:
                // do nothing
                break;
        }

        dialog = DialogHelper.createDialog(R.layout.dialog_error, context, context.getString(titleId));

        final View v = dialog.getWindow().getDecorView();

        // If the decor view is null the dialog already exists but gets no text, button or window
        // settings, and show still displays it.
        if (v == null) {
            LogUtils.logError("DialogError", "construct method view get null");
            return;
        }

        HwTextView mTextView = v.findViewById(R.id.dialog_error_msg);
        mTextView.setText(message1);
        HwTextView subTextView = v.findViewById(R.id.dialog_error_sub_msg);
        subTextView.setText(message2);

        ((HwImageView) v.findViewById(R.id.dialog_error_icon)).setImageResource(icon);
        HwButton b = v.findViewById(R.id.dialog_error_button);
        b.setAllCaps(false);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The same button is looked up again to take initial focus, also when focus comes from
        // touch.
        v.findViewById(R.id.dialog_error_button).requestFocus();
        DeviceUtils.setButtonFocusFromTouch(v.findViewById(R.id.dialog_error_button));
        // Without an Activity context the window becomes a system dialog type with a transparent
        // window background and a framed decor view; this is applied after the content is wired
        // but before any show.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.selector_trans);
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
