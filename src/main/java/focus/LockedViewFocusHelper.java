package focus;

import android.content.Context;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.taskview.TaskHalfMaskDialog;
import com.hihonor.systemui.taskview.TaskViewManager;

/**
 * Keeps the PC lock screen on top once its locked view has the focus.
 */
public final class LockedViewFocusHelper {
    private LockedViewFocusHelper() {
    }

    /**
     * Closes the task switcher, task preview and half mask, which could otherwise stay over the
     * lock screen or take the focus back from it.
     */
    public static void onLockedViewFocused(Context context) {
        SystemUiHelper.logDebug("LockedViewFocusHelper", "locked view focused, closing task views");
        TaskViewManager taskViewManager = TaskViewManager.getInstance();
        if (taskViewManager != null) {
            taskViewManager.dismissAll();
        }
        TaskHalfMaskDialog.dismissInstance();
    }
}
