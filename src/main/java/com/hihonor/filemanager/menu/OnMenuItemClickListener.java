/*
 * Callback given the tapped row view and the item it shows.
 */
package com.hihonor.filemanager.menu;

import android.view.View;

public interface OnMenuItemClickListener {
    void onItemClick(View view, MenuItemData item);
}
