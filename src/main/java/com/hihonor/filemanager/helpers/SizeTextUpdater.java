/*
 * Runnable that DialogHelper.setSizeText posts to an activity's UI thread. It sets a text view to
 * a formatted size followed by the in_cal string in parentheses.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;

import com.hihonor.desktop.systemui.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

final class SizeTextUpdater implements Runnable {
    final Context context;
    final long size;
    final HwTextView textView;

    SizeTextUpdater(long size, Context context, HwTextView textView) {
        this.size = size;
        this.context = context;
        this.textView = textView;
    }

    /**
     * Formatting and the string lookup happen when the UI thread runs this, not when it is
     * created.
     */
    public final void run() {
        String formatSize = FileUtils.formatSize(this.size);
        String suffix = new StringBuilder(" (").append(this.context.getString(R.string.in_cal)).append(")").toString();
        this.textView.setText(formatSize + suffix);
    }
}
