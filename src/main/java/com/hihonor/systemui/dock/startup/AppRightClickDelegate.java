/*
 * Builds and shows a three-entry context menu for an app item and carries out the chosen entry.
 * show creates a fresh AppPopupMenu on every call and wires two listeners: an ItemClickListener of
 * kind 0 that passes the clicked position to dispatchAction, and a DismissListener of kind 0 that
 * calls clearPopup to drop the popup reference. Positions 0, 1 and 2 send the item to the
 * launcher, to the dock, or off to be uninstalled, each by broadcast.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.systemui.base.AppPopupMenu;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.search.FileSearchAdapter;
import com.hihonor.systemui.dock.startup.data.AppDisplayItem;
import com.hihonor.systemui.dock.startup.data.DisplayItem;

final class AppRightClickDelegate {
  /**
   * Entry order matters, because dispatchAction maps positions 0, 1 and 2 to these labels'
   * actions; reordering the labels without changing the switch would mislabel them.
   */
  private String[] menuItems = new String[3];

  private AppPopupMenu popupWindow;
  private Context context;
  /**
   * SearchResultMarker
   */
  private FileSearchAdapter.SearchResultMarker listener;

  /**
   * 右键菜单
   * @param context     context
   * @param listener    操作回调
   */
  AppRightClickDelegate(Context context, FileSearchAdapter.SearchResultMarker listener) {
    this.context = context;
    this.listener = listener;
    if (menuItems.length > 0) {
      menuItems[0] = context.getResources().getString(R.string.startup_app_send_to_launcher);
      menuItems[1] = this.context.getResources().getString(R.string.startup_app_send_to_dock);
      menuItems[2] = this.context.getResources().getString(R.string.uninstall);
    }
  }

  final void show(AppDisplayItem item, View anchor, int x, int y, int width, int height,
      StartUpTask task) {
    // The old popup is dismissed before the field is replaced, so this delegate keeps only one
    // menu open.
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
    popupWindow = new AppPopupMenu(context);
    popupWindow.setMenuItems(menuItems);
    popupWindow.setOnItemClickListener(new ItemClickListener(this, item, task,0));
    popupWindow.setOnDismissListener(new DismissListener(0, this));
    // With a null anchor the popup is built and wired but not shown, and popupWindow stays
    // non-null.
    if (anchor != null) {
      popupWindow.showAt(anchor, x, y, width, height);
    }
  }

  final void dismiss() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
  }

  /**
   * This is true from show until the dismiss listener clears the field; it does not check whether
   * the window is visible.
   */
  final boolean isShowing() {
    return popupWindow != null;
  }

  public static void dispatchAction(AppRightClickDelegate delegate,
                                    DisplayItem item, Runnable task, int position) {
    switch (position) {
      case 0:
        delegate.sendToLauncher(item);
        break;
      case 1:
        delegate.sendToDesktop(item);
        break;
      case 2:
        delegate.doUninstall(item);
        break;
      default:
        break;
    }
    // The task runs only for positions outside 0 to 2, so a handled menu entry never triggers it.
    if (position != 0 && position != 1 && position != 2) {
      task.run();
    }
  }

  public static void clearPopup(AppRightClickDelegate delegate) {
    delegate.popupWindow = null;
  }


  /**
   * The package name may carry a user id after '#'. For example, 'a#10' sends pkgName 'a' and
   * user_id 10, while 'a#x' falls back to user_id 0 with a warning. A name with no '#' or with
   * more than one is sent whole, with no user_id extra.
   */
  private void sendToLauncher(DisplayItem item) {
    Intent intent = new Intent("Laucher.broadcast.action.ADDAPPSHORTCUT"); // 广播到桌面
    intent.putExtra("className", item.getClassName());
    String[] packageArr = item.getPackageName().split("#");
    String packageName;
    int userId;
    if (packageArr.length == 2) {
      packageName = packageArr[0];
      try {
        userId = Integer.parseInt(packageArr[1]);
      } catch (NumberFormatException e) {
        userId = 0;
        SystemUiHelper.logWarn("AppRightClickDelegate", "warning: handleShortcutCreate NumberFormatException");
      }
      intent.putExtra("pkgName", packageName);
      intent.putExtra("user_id", userId);
    } else {
      intent.putExtra("pkgName", item.getPackageName());
    }
    LocalBroadcasts.sendLocalBroadcast(intent);
  }

  /**
   * The '#user' suffix is split the same way as in sendToLauncher. The intent goes through this
   * context's LocalBroadcastManager, so only receivers registered with that manager get it.
   */
  private void sendToDesktop(DisplayItem item) {
    Intent intent = new Intent("action_add_to_dock");
    String[] packageArr = item.getPackageName().split("#");
    String packageName;
    int userId;
    if (packageArr.length == 2) {
      packageName = packageArr[0];
      try {
        userId = Integer.parseInt(packageArr[1]);
      } catch (NumberFormatException e) {
        userId = 0;
        SystemUiHelper.logWarn("AppRightClickDelegate", "warning: handleShortcutDockCreate NumberFormatException");
      }
      // The dock receiver uses the key pkg_name, unlike pkgName for the launcher, and is reached
      // through an asynchronous sendBroadcast rather than LocalBroadcasts.
      intent.putExtra("pkg_name", packageName);
      intent.putExtra("user_id", userId);
    } else {
      intent.putExtra("pkg_name", item.getPackageName());
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  // 发送卸载广播并通知回调
  private void doUninstall(DisplayItem item) {
    // Only the bare package name is sent; any '#user' suffix is dropped, so the request carries no
    // user id.
    String[] packageArr = item.getPackageName().split("#");
    String packageName;
    if (packageArr.length == 2) {
      packageName = packageArr[0];
    } else {
      packageName = item.getPackageName();
    }

    Intent intent = new Intent();
    intent.setAction("com.hihonor.desktop.systemui.action.HANDLE_FILE_OPERATIONS");
    intent.putExtra("extra_key_app_uninstall", packageName);
    intent.putExtra("extra_key_operation",
        8);
    // The second argument is a receiver permission, so only receivers holding it get this
    // broadcast.
    context.sendBroadcast(intent, "com.hihonor.desktop.systemui.permission.SELF");
    // When listener is non-null it must be a StartUpView.SearchMarkerCallback, because it is cast
    // before onAppUninstalled is called. The callback runs right after sending, without waiting
    // for the uninstall.
    if(listener != null) {
      ((StartUpView.SearchMarkerCallback) listener).onAppUninstalled();
    }
  }
}
