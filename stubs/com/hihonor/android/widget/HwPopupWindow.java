// Stands in for the device framework's popup window: a stock PopupWindow.
package com.hihonor.android.widget;

import android.view.View;
import android.widget.PopupWindow;

public class HwPopupWindow extends PopupWindow {
    public HwPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
