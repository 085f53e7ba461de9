/*
 * Shows a notice whose message embeds the desktop folder path as a tappable link; tapping it
 * dismisses the dialog and opens that folder in the file manager app. The constructor builds the
 * dialog, then initMsg wraps the path in '#' marks while formatting, locates both marks with
 * findHash, strips them and spans the link over the resulting range. With a null context nothing
 * is built and show does nothing.
 */
package com.hihonor.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;

import app.brarilia.CommonUtils;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.helpers.AppResolver;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;
import java.util.Locale;

/**
 * Notice dialog for oversize file drops; the message links to the desktop folder in the file manager.
 *
 */
public final class DropFilesOversizeDialog {

    private static final String TAG = "DialogDropFilesOversize";

    private Dialog dialog;

    private HwTextView messageView;

    private String message;

    /**
     * Start of the link in the stripped message, equal to the index of the first mark before
     * stripping.
     */
    private int clickStart;

    /**
     * Exclusive end of the link in the stripped message.
     */
    private int clickEnd;

    @SuppressLint("InflateParams")
    public DropFilesOversizeDialog(final Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "context is null.");
            return;
        }
        dialog = DialogHelper.createDialog(R.layout.drop_file_oversize_dialog, context,
                context.getString(R.string.info));

        View v = dialog.getWindow().getDecorView();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.selector_trans);
            v.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }
        messageView = v.findViewById(R.id.drop_files_oversize_remind);
        initMsg(context);
        HwButton b = v.findViewById(R.id.btn_know_it);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Returns the index of the next '#' at or after fromIdnex, or -1 with a warning when the
     * string is empty or holds no further mark.
     */
    private static int findHash(int fromIdnex, String str) {
        int index = -1;
        if (!TextUtils.isEmpty(str)) {
            index = str.indexOf("#", fromIdnex);
        }
        if (index == -1) {
            LogUtils.logWarn(TAG, " can not find #" + ",string:" + str + ",fromIdx:" + fromIdnex);
        }
        return index;
    }

    /**
     * Opens the given folder in the file manager.
     */
    public static void openFileManager(Context context, final String path) {
        LogUtils.logDebug(TAG, "openFileManagerByHidisk");
        if (context == null || path == null) {
            LogUtils.logWarn(TAG, "context or file path parameter is null");
            return;
        }
        Uri uri = Uri.parse(path);
        // The package is resolved at call time and set on the intent with the directory type, so
        // the view request goes to that app only.
        String fileManagerPkgName = ProxyAppLink.resolveFileManagerPkg();
        Intent startFileManagerIntent = new Intent(Intent.ACTION_VIEW);
        startFileManagerIntent.setPackage(fileManagerPkgName);
        startFileManagerIntent.setDataAndType(uri, "filemanager.dir/*");

        // The flag value depends on whether the file manager targets SDK 29 or higher; setFlags
        // replaces any flags set before.
        int targetAboveQ = 29;
        startFileManagerIntent.setFlags(
                AppResolver.getTargetSdkVersion(fileManagerPkgName) >= targetAboveQ ? 402653184
                        : 268468224);
        IntentExEx.addHwFlags(startFileManagerIntent, 16);
        // A missing activity is reported with a toast rather than thrown to the caller.
        try {
            context.startActivity(startFileManagerIntent);
        } catch (ActivityNotFoundException ex) {
            LogUtils.logWarn(TAG, "startActivity ActivityNotFoundException.");
            CommonUtils.showToastAtBottom(context, R.string.error_in_open_file);
        }
    }

    private void initMsg(final Context context) {
        List<String> protectedNames = FileUtils.PROTECTED_NAMES;
        String folderPath;
        // PC mode selects the pad desktop path; otherwise the phone path is used.
        if (DeviceUtils.isPcModeEnabled()) {
            folderPath = Config.desktopPadPath;
        } else {
            folderPath = Config.desktopPhonePath;
        }
        // Locale.ROOT keeps formatting independent of the device locale; the path goes between two
        // '#' marks so its bounds can be found after formatting.
        String msg = String.format(
                Locale.ROOT,
                context.getResources().getString(R.string.desktop_icon_full_dialog_content),
                "#" + folderPath + "#");
        int clickStringStart = findHash(0, msg);
        // Searching from one past the first mark finds the closing mark.
        int clickStringEnd = findHash(clickStringStart + 1, msg);
        this.message = msg.replace("#", "");
        this.clickStart = clickStringStart;
        // Minus one because stripping the first mark shifts later text left by one: in abc #PATH#
        // def the marks sit at 4 and 9, and in abc PATH def the path spans 4 to 8 exclusive.
        this.clickEnd = clickStringEnd - 1;
        LogUtils.logDebug(TAG, "mMsg : " + message
                + ", mClickStringStart : " + clickStart + ", mClickStringEnd : " + clickEnd);
        SpannableString spannableString = new SpannableString(message);
        final String path = folderPath;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The dialog is dismissed before the file manager is started.
                dialog.dismiss();
                openFileManager(context, path);
            }

            // Keeps the default link styling from super, then overrides only the text color.
            public void updateDrawState(TextPaint ds) {
                if (ds == null) {
                    return;
                }
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(android.R.color.holo_blue_dark));
            }
        }, clickStart, clickEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageView.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the link is
        // drawn but does not react.
        messageView.setMovementMethod(LinkMovementMethod.getInstance()); // 设置监听
    }

    public void show() {
        // A null context in the constructor leaves dialog null, so this returns without showing.
        if (dialog == null) {
            return;
        }
        dialog.show();
    }
}
