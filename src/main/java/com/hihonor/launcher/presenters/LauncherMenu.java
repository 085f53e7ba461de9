/*
 * Builds the desktop context menu from the launcher_menu resource and adjusts each item to the
 * operator's current selection. Each item gets two passes. The first sets visibility from whether
 * anything is selected, PC mode, and the kind of single selected item. The second sets enablement
 * from the selection count, the selected items' properties and the clipboard. Every call inflates
 * a fresh MenuBuilder, so the result reflects the state at that moment.
 */
package com.hihonor.launcher.presenters;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import com.hihonor.common.operator.FileOperator;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PcModeHelper;
import com.hihonor.filemanager.models.Clipboard;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * LauncherMenu
 */
public final class LauncherMenu {
    private static final String TAG = "LauncherMenuSupport";

    Context context;
    FileOperator operator;

    /**
     * Construct.
     *
     * @param context Context.
     * @param op      LauncherOperator.
     */
    public LauncherMenu(Context context, FileOperator op) {
        this.context = context;
        this.operator = op;
    }

    /**
     * Create menu.
     *
     * @return Menu.
     */
    public final MenuBuilder createMenu() {
        MenuBuilder menu = new MenuBuilder(context);
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(R.menu.launcher_menu, menu);

        final int menuSize = menu.size();
        for (int index = 0; index < menuSize; index++) {
            MenuItem item = menu.getItem(index);
            // A null item is logged and skipped, keeping its inflated visibility and enabled
            // state.
            if (item == null) {
                LogUtils.logInfo(TAG, "fail to changeMenuItemDetail: MenuItem == null.");
            } else {
                LogUtils.logDebug(TAG, new StringBuilder("changeMenuItemDetail: MenuItem=")
                        .append(item.getTitle()).toString());
                int itemId = item.getItemId();
                // Items without a case below stay visible.
                boolean visible = true;
                switch (itemId) {
                    // App info appears only when something is selected and PC mode is on.
                    case R.id.app_info:
                        if (!operator.isSelectionEmpty() && DeviceUtils.isPcModeEnabled()) {
                            visible = true;
                        } else {
                            visible = false;
                        }
                        break;
                    // Background actions appear only when nothing is selected; the item actions in
                    // the next group appear only when something is.
                    case R.id.change_wallpaper:
                    case R.id.new_file:
                    case R.id.new_folder:
                    case R.id.paste:
                    case R.id.refresh:
                    case R.id.screen_resize_mode:
                        visible = operator.isSelectionEmpty();
                        break;
                    case R.id.copy:
                    case R.id.delete:
                    case R.id.move:
                    case R.id.open:
                    case R.id.rename:
                    case R.id.uninstall:
                        visible = !operator.isSelectionEmpty();
                        break;
                    // Display mode is hidden in every case.
                    case R.id.display_mode:
                        if (operator.isSelectionEmpty()) {
                            int displayMode = DeviceUtils.getDisplayMode();
                        }
                        visible = false;
                        break;
                    // Open mode appears only for exactly one selected item that is neither a
                    // folder nor a ProxyAppLink.
                    case R.id.open_mode:
                        if (!operator.isSingleSelection() || operator.getSelectedItem() == null
                                || operator.getSelectedItem().isFolder()
                                || operator.getSelectedItem() instanceof ProxyAppLink) {
                            visible = false;
                        } else {
                            visible = true;
                        }
                        break;
                    default:
                        break;
                }
                // Enablement below is set apart from visibility, so a hidden item can still end up
                // enabled.
                item.setVisible(visible);
                switch (itemId) {
                    // App info and uninstall need exactly one selected item, and it must be a
                    // ProxyAppLink.
                    case R.id.app_info:
                    case R.id.uninstall:
                        item.setEnabled(operator.isSingleSelection()
                                && operator.getSelectedItem() instanceof ProxyAppLink);
                        break;
                    // Copy, delete and move are enabled only when something is selected and each
                    // selected object is both sortable and shareable. The loop sets en only once
                    // the iterator is exhausted. It breaks with en still false at the first object
                    // failing either test, so a shareable file plus a non-sortable one leaves all
                    // three disabled. The cast requires getSelectedItems to return an ArrayList.
                    case R.id.copy:
                    case R.id.delete:
                    case R.id.move:
                        boolean en = false;
                        if (!operator.isSelectionEmpty()) {
                            ArrayList<FileSystemObject> children =
                                    (ArrayList<FileSystemObject>) operator.getSelectedItems();
                            Iterator<FileSystemObject> iterator = children.iterator();
                            while (true) {
                                if (!iterator.hasNext()) {
                                    en = true;
                                    break;
                                } else {
                                    FileSystemObject tmp = iterator.next();
                                    if (!tmp.isSortable() || !tmp.isShareable()) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            en = false;
                        }
                        item.setEnabled(en);
                        break;
                    case R.id.open:
                    case R.id.rename:
                        // Open and rename need a selected count of exactly one.
                        item.setEnabled(operator.getSelectedCount() == 1);
                        break;
                    // Short-circuit && calls getSelectedItem only after isSingleSelection passes.
                    case R.id.open_mode:
                        item.setEnabled(operator.isSingleSelection() && !operator.getSelectedItem().isFolder()
                                && !(operator.getSelectedItem() instanceof ProxyAppLink));
                        break;
                    // Paste is enabled whenever the shared Clipboard holds something.
                    case R.id.paste:
                        boolean isClipboardEmpty = Clipboard.isEmpty();
                        item.setEnabled(!isClipboardEmpty);
                        break;
                    // All remaining items, such as refresh, new file and change wallpaper, are
                    // enabled.
                    default:
                        item.setEnabled(true);
                        break;
                }
            }
        }
        return menu;
    }
}
