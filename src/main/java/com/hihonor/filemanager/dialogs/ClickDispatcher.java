/*
 * Routes a view click to one of several owners, chosen by the integer type given at construction.
 * The target is cast to whatever class that type expects, so a type paired with the wrong target
 * throws ClassCastException only when the click arrives.
 */
package com.hihonor.filemanager.dialogs;

import android.view.View;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.HelpTipsManager;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.taskview.TaskSplitPreviewDialog;
import com.hihonor.systemui.topbar.TopBarView;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;

    public final Object target;

    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.type) {
            case 0:
                HideNotifyDialog.dismissDialog((HideNotifyDialog) this.target);
                return;
            case 1: {
                HelpTipsManager tipsManager = (HelpTipsManager) this.target;
                // Type 1 serves two remove buttons, so the clicked view's id picks which tips to
                // remove; any other id only logs a warning and removes nothing.
                if (view.getId() == R.id.startup_tips_remove) {
                    tipsManager.removeStartupTips();
                } else if (view.getId() == R.id.notification_tips_remove) {
                    tipsManager.removeNotificationTips();
                } else {
                    SystemUiHelper.logWarn("HelpTipsUtils", "mTipsCancelListener get view id is unknow");
                }
                return;
            }
            case 2:
                TaskSplitPreviewDialog.dismissDialog((TaskSplitPreviewDialog) this.target);
                return;
            // Every type other than 0, 1 or 2 lands here, so such a dispatcher's target must be a
            // TopBarView.
            default:
                TopBarView.onButtonClick((TopBarView) this.target, view);
                return;
        }
    }
}
