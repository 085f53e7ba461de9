/*
 * Routes menu item clicks for two popups: kind 0 hands the position, app item and callback to
 * AppRightClickDelegate.dispatchAction, and any other kind passes the file and position to
 * FileOperationMenu.sendOperation.
 */
package com.hihonor.systemui.dock.startup;

import android.view.View;
import android.widget.AdapterView;

import com.hihonor.systemui.dock.search.FileProxy;
import com.hihonor.systemui.dock.startup.data.DisplayItem;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
  public final Object target;
  public final Object argument;
  public final Runnable callback;
  public final int kind;

  public ItemClickListener(Object target, Object parameter, StartUpTask runnable, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = parameter;
    this.callback = runnable;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int pos, long id) {
    switch(this.kind) {
      case 0:
      AppRightClickDelegate.dispatchAction(
          (AppRightClickDelegate) this.target,
          (DisplayItem) this.argument,
          this.callback,
          pos);
        break;
      default: {
        FileOperationMenu menu = (FileOperationMenu) this.target;
        FileProxy file = (FileProxy) this.argument;
        Runnable task = this.callback;
        menu.sendOperation(file, pos);
        // 超出菜单项范围时执行回调
        if (pos > 7 || pos < 0) {
          task.run();
        }
        break;
      }
    }
  }
}
