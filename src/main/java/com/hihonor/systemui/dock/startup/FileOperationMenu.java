/*
 * Shows a popup list of eight file actions for a file search result and turns a chosen action into
 * a broadcast. showMenu replaces any open popup and attaches item-click and dismiss listeners
 * bound to this menu and the file. sendOperation sends the file path and an operation code to
 * receivers holding the app's SELF permission. isShowing only reports whether popupMenu is
 * non-null; dismissMenu leaves the field set, and resetPopup clears it.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.ListMenuPopup;
import com.hihonor.systemui.base.MenuPopup;
import com.hihonor.systemui.dock.search.FileProxy;
import com.hihonor.systemui.dock.search.FileSearchAdapter;

final class FileOperationMenu {

    /**
     * Fixed labels shown in this order: open, open mode, copy, move, share, recycle, rename,
     * property.
     */
    private String[] menuLabels = new String[8];

    private ListMenuPopup popupMenu;

    private Context context;

    private FileSearchAdapter.SearchResultMarker operationListener;

    FileOperationMenu(Context context, FileSearchAdapter.SearchResultMarker operationListener) {
        this.context = context;
        this.operationListener = operationListener;
        if (menuLabels.length > 0) {
            menuLabels[0] = context.getResources().getString(R.string.open);
            menuLabels[1] = context.getResources().getString(R.string.open_mode);
            menuLabels[2] = context.getResources().getString(R.string.copy);
            menuLabels[3] = context.getResources().getString(R.string.move);
            menuLabels[4] = context.getResources().getString(R.string.share);
            menuLabels[5] = context.getResources().getString(R.string.recycle);
            menuLabels[6] = context.getResources().getString(R.string.rename);
            menuLabels[7] = context.getResources().getString(R.string.property);
        }
    }

    /**
     * Clears the reference without dismissing, so isShowing returns false afterwards.
     */
    public static void resetPopup(FileOperationMenu handler) {
        handler.popupMenu = null;
    }

    final void dismissMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * 发送操作列表.
     *
     * @param proxy
     *            文件对象
     * @param operation
     *            操作类型
     */
    protected final void sendOperation(FileProxy proxy, int operation) {
        Intent intent = new Intent();
        intent.setAction("com.hihonor.desktop.systemui.action.HANDLE_FILE_OPERATIONS");
        intent.putExtra("extra_key_file_path", proxy.getPath());
        IntentExEx.addHwFlags(intent, 16);
        // Codes 0, 1 and 4–7 notify the listener, cast to StartUpView.SearchActionListener, before
        // sending. Codes 2 and 3 send without notifying. Any other code returns without sending.
        switch (operation) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                if (operationListener != null) {
                    ((StartUpView.SearchActionListener) operationListener).onAction();
                }
                intent.putExtra("extra_key_operation", operation);
                break;
            case 2:
            case 3:
                intent.putExtra("extra_key_operation", operation);
                break;
            default:
                // do nothing
                return;
        }
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(intent, "com.hihonor.desktop.systemui.permission.SELF");
    }

    final boolean isShowing() {
        return popupMenu != null;
    }

    final void showMenu(FileProxy fileProxy, View view, int i, int i2, int i3, int i4,
            StartUpTask task) {
        // An open popup is dismissed before a new one replaces it.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        popupMenu = new ListMenuPopup(context);
        ((MenuPopup) popupMenu).setItems(menuLabels);
        popupMenu.setTitle(fileProxy.getTypeName());
        ((MenuPopup) popupMenu)
                .setOnItemClickListener(new ItemClickListener(this, fileProxy, task, 1));
        ((PopupWindow) popupMenu)
                .setOnDismissListener(new DismissListener(1, this));
        // With a null anchor the popup is built but never shown, yet isShowing still returns true.
        if (view != null) {
            ((MenuPopup) popupMenu).showAt(view, i, i2, i3, i4);
        }
    }
}
