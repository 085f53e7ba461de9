/*
 * Builds the PC screen-size dialog with large, medium and small options, saves the given mode at
 * once and preselects the matching option. Clicks go to one shared ScreenModeClickListener. After
 * the first layout, ScreenSizeLayoutListener widens the unselected options to the preselected
 * one's width. Dismissal goes through DismissDispatcher kind 0, which sends the show-tips
 * broadcast. If no PC builder is available, dialog stays null and show() does nothing.
 */
package com.hihonor.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PcModeHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * dialog for screen size (overscan / nooverscan / nooverscan2)
 */
public final class ScreenSizeSelectDialog {
    private static final String CLASS_NAME = "DialogScreenSizeSelect";

    /**
     * Kept so that show() can read the dark-theme flag and the dialog color.
     */
    private Context context;
    private AlertDialog dialog;
    @SuppressLint("InflateParams")
    public ScreenSizeSelectDialog(Context context, int mode) {
        this.context = context;
        View view = View.inflate(DeviceUtils.wrapWithMagicTheme(context),
                R.layout.dialog_screen_size_select, null);
        View largeModeView = view.findViewById(R.id.screen_overscan_mode);
        View mediumModeView = view.findViewById(R.id.screen_unoverscan_mode);
        View smallModeView = view.findViewById(R.id.screen_unoverscan2_mode);
        // set default selected mode
        int modeIndex = 0;
        // The mode is saved before mapping. A value other than 1006–1008 is still saved but leaves
        // index 0, so the large option is preselected; for example, 1007 maps to index 1, the
        // medium option.
        PcModeHelper.saveOverScanMode(mode);
        switch (mode) {
            case 1006:
                modeIndex = 0;
                break;
            case 1007:
                modeIndex = 1;
                break;
            case 1008:
                modeIndex = 2;
                break;
        }
        ScreenModeClickListener clickListener =
            new ScreenModeClickListener(largeModeView, mediumModeView,
                smallModeView);
        setModeContent(largeModeView,
            R.drawable.img_tv_adjust_screen_more,
            R.string.screen_resize_mode_large);
        // The indices 0, 1 and 2 become view tags, which ScreenModeClickListener maps back to
        // modes.
        setupMode(largeModeView, 0, modeIndex, clickListener);
        setModeContent(mediumModeView,
            R.drawable.img_tv_adjust_screen_moderate,
            R.string.screen_resize_mode_medium);
        setupMode(mediumModeView, 1, modeIndex, clickListener);
        setModeContent(smallModeView,
            R.drawable.img_tv_adjust_screen_less,
            R.string.screen_resize_mode_small);
        setupMode(smallModeView, 2, modeIndex, clickListener);

        View defaultSelectView;
        if (modeIndex == 0) {
            defaultSelectView = largeModeView;
        } else if (modeIndex == 1) {
            defaultSelectView = mediumModeView;
        } else if (modeIndex == 2) {
            defaultSelectView = smallModeView;
        } else {
            LogUtils.logInfo(CLASS_NAME, "no default selected view, so return");
            defaultSelectView = null;
        }

        // once laid out, recalculate the width of the other mode views
        if (defaultSelectView != null) {
            final ViewTreeObserver viewTreeObserver = defaultSelectView.getViewTreeObserver();
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(
                    new ScreenSizeLayoutListener(this, defaultSelectView,
                            largeModeView, mediumModeView, smallModeView));
            }
        }

        View dialogTitle = View.inflate(context, R.layout.dialog_screen_size_select_title, null);
        AlertDialog.Builder builder = Utils.getPcDialogBuilder(context);
        // Returning here leaves dialog null and skips processWindowBackground, which would
        // dereference it.
        if (builder == null) {
            LogUtils.logError(CLASS_NAME, "DialogScreenSizeSelect: builder is null ");
            return;
        }
        builder.setCustomTitle(dialogTitle)
               .setView(view)
               .setNegativeButton(android.R.string.ok, null)
               .setOnDismissListener(new DismissDispatcher(0, context));

        dialog = builder.create();
        processWindowBackground(context);
    }

    /**
     * Stores the index as the view's tag for the click listener. The preselected view also becomes
     * focusable and takes focus, in touch mode too.
     */
    private static void setupMode(
            View parent, int mode,
            int modeIndex,
            ScreenModeClickListener listener) {
        parent.setTag(mode);
        parent.setOnClickListener(listener);
        parent.setSelected(mode == modeIndex);
        if (mode == modeIndex) {
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.requestFocus();
            parent.requestFocusFromTouch();
        }
    }

    private static void setModeContent(
            View parent,
            int imageResId,
            int textResId) {
        HwImageView imageView = parent.findViewById(R.id.mode_image);
        imageView.setImageResource(imageResId);
        HwTextView textView = parent.findViewById(R.id.mode_text);
        textView.setText(textResId);
    }

    /**
     * Only for a non-Activity context, the window gets HwPCUtilsEx's boot-progress type and a
     * transparent background.
     */
    private void processWindowBackground(Context dialogContext) {
        Window dialogWindow = dialog.getWindow();
        if (!(dialogContext instanceof Activity) && dialogWindow != null) {
            dialogWindow.setType(HwPCUtilsEx.getTypeBootProgress());
            dialogWindow.setBackgroundDrawableResource(R.drawable.selector_trans);
        }
    }

    /**
     * After showing with the dark theme enabled, dialog_bg_dark is drawn behind the decor
     * background; DST_OVER keeps the existing pixels on top.
     */
    public void show() {
        if (dialog == null) {
            return;
        }
        dialog.show();
        boolean isDarkTheme = context != null ? context.getResources().getBoolean(
            R.bool.dark_theme_enable) : false;
        if (isDarkTheme) {
            Window window = dialog.getWindow();
            if (window != null) {
                Drawable background = window.getDecorView()
                    .getBackground();
                background.setColorFilter(
                    context.getColor(R.color.dialog_bg_dark),
                    PorterDuff.Mode.DST_OVER);
                window.getDecorView()
                    .setBackground(background);
            }
        }
    }

    static void applyWidth(ScreenSizeSelectDialog owner, int newWidth, View view) {
        // Only unselected views with a positive width are resized; the selected view keeps its own
        // measured width.
        if (newWidth > 0 && !view.isSelected()) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = newWidth;
            view.setLayoutParams(layoutParams);
        }
    }

    public static void sendShowTipsBroadcast(Context context) {
        Context dialogContext = context;
        if (dialogContext != null) {
            // The explicit package and the required permission limit which receivers get the
            // broadcast.
            Intent showTipsIntent = new Intent("com.hihonor.filemanager.action.SHOW_PC_TIPS");
            showTipsIntent.setPackage("com.hihonor.desktop.systemui");
            dialogContext.sendBroadcast(showTipsIntent, "com.hihonor.desktop.explorer.permission.SELF");
        }
    }
}
