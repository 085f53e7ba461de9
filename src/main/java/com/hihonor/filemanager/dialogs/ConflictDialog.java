package com.hihonor.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The dialog for overwriting confirm.
 *
 */
public final class ConflictDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "DialogConflict";

    // choice values: 0 replace, 1 skip, 2 none, 3 cancel
    // default view choice of dialog
    private int fileChoice = 2;

    // default view choice of dialog
    private int dirChoice = 2;

    // using the same answer for the rest of operated files or dirs, default false.
    private boolean dirApplyAll = false;

    // using the same answer for the rest of operated files or dirs, default false.
    private boolean fileApplyAll = false;

    // whether the current conflict is of directorys
    private boolean isDirConflict = false;

    // true when a dialog button was clicked or the dialog was cancelled by code
    private boolean userChose = false;

    // the dialog for overwriting confirm
    private Dialog dialog;

    // Dialog view
    private HwImageView icon;

    private HwTextView contentView;

    private HwTextView subContentView;

    private HwTextView oldSizeView;

    private HwTextView newSizeView;

    private HwTextView oldDateView;

    private HwTextView newDateView;

    // applies the answer to the rest of the files or dirs
    private HwCheckBox applyAllBox;

    private Context context;

    /**
     * The constructor.
     *
     * @param context  context
     * @param title    title of the dialog
     */
    @SuppressLint("InflateParams")
    public ConflictDialog(Context context, String title) {
        // Kept for the string lookups in formatDate and formatSize.
        this.context = context;
        dialog = DialogHelper.createDialog(R.layout.dialog_conflict, context, title);
        // The dismiss listener turns a dismissal without a recorded choice, such as the back key,
        // into a cancel (3).
        dialog.setOnDismissListener(this);
        // Outside touches cannot close the dialog, so it closes only through a button, cancel() or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        View v = dialog.getWindow().getDecorView();

        // A non-Activity context has no activity window to attach to, so the window is typed as a
        // system dialog and given its own frame background.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.selector_trans);
            v.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }

        this.icon = v.findViewById(R.id.icon_option_file_type);
        this.contentView = v.findViewById(R.id.conflict_dialog_content);
        this.subContentView = v.findViewById(R.id.conflict_dialog_subcontent);
        this.oldSizeView = v.findViewById(R.id.conflict_dialog_old_file_size);
        this.newSizeView = v.findViewById(R.id.conflict_dialog_new_file_size);
        this.oldDateView = v.findViewById(R.id.conflict_dialog_old_file_date);
        this.newDateView = v.findViewById(R.id.conflict_dialog_new_file_date);
        this.applyAllBox = v.findViewById(R.id.conflict_dialog_checkbox_useall);

        HwButton b = v.findViewById(R.id.replace);
        b.setAllCaps(false);
        b.setOnClickListener(this);
        // Replace takes the initial focus.
        b.requestFocus();
        DeviceUtils.setButtonFocusFromTouch(b);

        b = v.findViewById(R.id.skip);
        b.setAllCaps(false);
        b.setOnClickListener(this);

        b = v.findViewById(R.id.cancel_option);
        b.setAllCaps(false);
        b.setOnClickListener(this);
    }

    /**
     * Cancel the conflict dialog by programmed.
     */
    public void cancel() {
        // do nothing if dialog is not created
        if (dialog == null || !dialog.isShowing()) {
            // Returns without touching any choice.
            return;
        }

        // Only the choice for the kind of conflict on screen becomes cancel; the other kind keeps
        // its value.
        if (isDirConflict) {
            dirChoice = 3;
        } else {
            fileChoice = 3;
        }
        // Set before dismiss so that onDismiss keeps this cancel for one kind instead of setting
        // both choices to 3.
        userChose = true;
        dialog.dismiss();
    }

    /**
     * Get the user's choice.
     *
     * @param isDirectory true when to get choice for directory operations
     * @return 0 when Replace button is clicked
     * 1 when Skip button is clicked
     * 2 when no option is selected
     * 3 when cancelled
     */
    public int getChoice(boolean isDirectory) {
        // 0 replace, 1 skip, 2 none, 3 cancel; it stays 2 until a button, cancel() or a dismissal
        // sets it.
        return (isDirectory) ? dirChoice : fileChoice;
    }

    /**
     * Return the option of previous/next apply to all.
     *
     * @param isDirectory true when to visit option for directory row.
     * @return true when last time use apply all
     */
    public boolean isApplyAll(boolean isDirectory) {
        // Once set, an apply-all flag stays true for the life of this object; resetChoice does not
        // clear it.
        return (isDirectory) ? dirApplyAll : fileApplyAll;
    }

    /**
     * Reset the choice for new paste request.
     *
     * @param isDirectory true when to visit option for directory row.
     */
    public void resetChoice(boolean isDirectory) {
        // Resets only the choice to 2 for the given kind; the apply-all flags are left as they
        // are.
        if (isDirectory) {
            dirChoice = 2;
        } else {
            fileChoice = 2;
        }
    }

    /**
     * The "newer" suffix is added only when date is strictly later than otherDate, so equal times
     * get it on neither side.
     */
    private String formatDate(long date, long otherDate) {
        List<String> protectedNames = FileUtils.PROTECTED_NAMES;
        String dateMsg = context.getString(R.string.file_date,
                DateFormat
                        .getDateInstance(DateFormat.MEDIUM,
                        SystemUIApplication.getAppContext().getResources().getConfiguration().locale)
                        .format(new Date(date)));
        return (date > otherDate) ? dateMsg + context.getString(R.string.newer) : dateMsg;
    }

    /**
     * With sizes 2048 and 1024, only the 2048 side gets "bigger"; equal sizes get it on neither
     * side.
     */
    private String formatSize(long size, long otherSize) {
        String sizeMsg = context.getString(R.string.file_size, FileUtils
                .formatFileSize(0, size));
        return (size > otherSize) ? FileUtils.joinWithSpace(sizeMsg, context.getString(R.string.bigger)) : sizeMsg;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal with no button and no cancel() counts as cancel for both files and
        // directories.
        if (!userChose) {
            fileChoice = 3;
            dirChoice = 3;
        }
        // Cleared so the next dialog starts with no recorded choice.
        userChose = false;
    }

    /**
     * Show the overwrite dialog.
     *
     * @param srcFile file to copy
     * @param dstFile file destiation
     */
    public void show(FileSystemObject srcFile, FileSystemObject dstFile) {
        // A second conflict while the dialog is showing is ignored, and the caller's choice values
        // stay unchanged.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (srcFile == null || dstFile == null) {
            return;
        }
        icon.setImageResource(srcFile.getIconRes());

        // Check whether the conflict files are dirs or just regular files
        if (srcFile.isFolder() && dstFile.isFolder()) {
            isDirConflict = true;
            contentView.setText(R.string.dir_conflict_dialog_content);
        } else {
            isDirConflict = false;
            contentView.setText(R.string.file_conflict_dialog_content);
        }

        // For an app link the name comes from a ProxyAppLink built on the underlying file, not
        // from the raw file name.
        if (ProxyAppLink.isAppLink(srcFile.name) && srcFile instanceof ProxyLocalFile) {
            ProxyLocalFile lf = (ProxyLocalFile)srcFile;
            ProxyAppLink appLink = new ProxyAppLink(lf.getFile());
            subContentView.setText(context.getString(R.string.file_name, appLink.name));
        } else {
            subContentView.setText(context.getString(R.string.file_name, srcFile.name));
        }

        // Each side is compared with the other, so at most one of each pair gets the bigger or
        // newer suffix.
        oldSizeView.setText(formatSize(srcFile.getSize(), dstFile.getSize()));
        newSizeView.setText(formatSize(dstFile.getSize(), srcFile.getSize()));
        oldDateView.setText(formatDate(srcFile.getLastModifiedTime(), dstFile.getLastModifiedTime()));
        newDateView.setText(formatDate(dstFile.getLastModifiedTime(), srcFile.getLastModifiedTime()));

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Apply-all is recorded before the button is known, so it also applies to a Cancel click.
        if (applyAllBox.isChecked()) {
            if (isDirConflict) {
                dirApplyAll = true;
            } else {
                fileApplyAll = true;
            }
        }

        if (view == null) {
            LogUtils.logError(TAG, "onClick view is null");
            return;
        }

        if (R.id.replace == view.getId()) {
            if (isDirConflict) {
                dirChoice = 0;
            } else {
                fileChoice = 0;
            }
        } else if (R.id.skip == view.getId()) {
            if (isDirConflict) {
                dirChoice = 1;
            } else {
                fileChoice = 1;
            }
        } else if (R.id.cancel_option == view.getId()) {
            if (isDirConflict) {
                dirChoice = 3;
            } else {
                fileChoice = 3;
            }
        } else {
            LogUtils.logInfo(TAG, "Unknown case : " + view.getId());
        }
        // Set before dismiss so that onDismiss keeps this choice instead of setting it to 3.
        userChose = true;

        // dismiss the dialog
        dialog.dismiss();
    }
}
