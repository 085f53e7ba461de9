/*
 * Builds Dialogs from layouts with the ThemeDialogDefault style over a
 * DeviceUtils.wrapWithMagicTheme context, and adjusts their title view. createPropertyDialog
 * inflates the file property layout, sizes it to fit the screen and switches over-wide rows to
 * vertical. setSizeText posts a SizeTextUpdater to the activity's UI thread.
 */
package com.hihonor.filemanager.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public final class DialogHelper {
    /**
     * The context must be an Activity, because it is cast to read the display metrics; any other
     * Context throws ClassCastException.
     */
    public static Dialog createPropertyDialog(Context context, final int[] viewIds) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_property, null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.dialog_max_width);
        int windowMargin = context.getResources().getDimensionPixelSize(R.dimen.diff_for_dialog_and_window);
        // The width is the smaller of dialog_max_width and the screen width minus
        // diff_for_dialog_and_window. With a 600 px maximum and a 48 px margin, a 720 px screen
        // keeps 600, while a 600 px screen gives 552.
        int availableWidth = displayMetrics.widthPixels - windowMargin;
        if (dialogWidth >= availableWidth) {
            dialogWidth = availableWidth;
        }
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content while the
        // width is fixed.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, -2);
        if (viewIds.length > 0) {
            // Ids that are not found, or that are not LinearLayouts, are skipped.
            for (int viewId : viewIds) {
                View findViewById = view.findViewById(viewId);
                if (findViewById != null && (findViewById instanceof LinearLayout)) {
                    LinearLayout linearLayout = (LinearLayout) findViewById;
                    linearLayout.measure(-2, -2);
                    // Stack the row vertically when it does not fit the dialog width.
                    if (linearLayout.getMeasuredWidth() > dialogWidth) {
                        linearLayout.setOrientation(1);
                    }
                }
            }
        }
        String string = context.getString(R.string.property);
        Dialog dialog = new Dialog(DeviceUtils.wrapWithMagicTheme(context), R.style.ThemeDialogDefault);
        dialog.setContentView(view, layoutParams);
        setDialogTitle(context, dialog, string);
        return dialog;
    }

    public static void setSizeText(long size, Context context, HwTextView textView) {
        // Nothing happens for a null view or a non-Activity context, because the update has to be
        // posted through Activity.runOnUiThread.
        if (textView != null && (context instanceof Activity)) {
            ((Activity) context).runOnUiThread(new SizeTextUpdater(size, context, textView));
        }
    }

    public static void setDialogTitle(Context context, Dialog dialog, String title) {
        // With a null context even the title text is left unset. Otherwise the platform title
        // view, when present, gets a minimum height, and an HwTextView title also gets text size
        // 14.
        if (context != null) {
            dialog.setTitle(title);
            View findViewById = dialog.findViewById(android.R.id.title);
            if (findViewById != null) {
                findViewById.setMinimumHeight((int) context.getResources().getDimension(R.dimen.dialog_title_min_height));
                if (findViewById instanceof HwTextView) {
                    ((HwTextView) findViewById).setTextSize(14.0f);
                }
            }
        }
    }

    public static Dialog createDialog(int layoutId, Context context, String title) {
        Dialog dialog = new Dialog(DeviceUtils.wrapWithMagicTheme(context), R.style.ThemeDialogDefault);
        dialog.setContentView(layoutId);
        setDialogTitle(context, dialog, title);
        return dialog;
    }

    public static Dialog createDialogWithoutTitle(Context context, int layoutId) {
        Dialog dialog = new Dialog(DeviceUtils.wrapWithMagicTheme(context), R.style.ThemeDialogDefault);
        dialog.setContentView(layoutId);
        // Hiding the title with GONE removes the space it takes as well as its text.
        View findViewById = dialog.findViewById(android.R.id.title);
        if (findViewById != null) {
            findViewById.setVisibility(View.GONE);
        }
        return dialog;
    }
}
