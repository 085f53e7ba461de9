/*
 * Copies the title text, enabled flag and id of a MenuItem when constructed, so later changes to
 * that MenuItem don't show here.
 */
package com.hihonor.filemanager.menu;

import android.view.MenuItem;

public final class MenuItemData {
    private String title;
    private boolean enabled;
    private int itemId;

    public MenuItemData(MenuItem item) {
        this.title = item.getTitle().toString();
        this.enabled = item.isEnabled();
        this.itemId = item.getItemId();
    }

    public int getItemId() {
        return this.itemId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }
}
