/*
 * Popup dismiss callback that resets the owning menu's popup reference: kind 0 casts target to
 * AppRightClickDelegate and calls clearPopup, and any other kind casts it to FileOperationMenu and
 * calls resetPopup.
 */
package com.hihonor.systemui.dock.startup;

import android.widget.PopupWindow;

public final class DismissListener implements PopupWindow.OnDismissListener {
  public final int kind;
  public final Object target;

  public DismissListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onDismiss() {
    switch(this.kind) {
      case 0:
        AppRightClickDelegate.clearPopup((AppRightClickDelegate) this.target);
        break;
      default:
        FileOperationMenu.resetPopup((FileOperationMenu) this.target);
    }
  }
}
