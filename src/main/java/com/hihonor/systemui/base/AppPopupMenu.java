package com.hihonor.systemui.base;

import android.content.Context;

/**
 * The right-click menu of an app item in the start menu.
 */
public class AppPopupMenu extends MenuPopup {
    public AppPopupMenu(Context context) {
        super(context);
    }

    public void setMenuItems(String[] items) {
        setItems(items);
    }
}
