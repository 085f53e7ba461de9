// Stands in for the device framework's PC-mode helpers. Window types are ones an app may add on
// stock Android, so the app's windows can go on the PC display; the window state bits are the ones
// the PC-mode stand-in (HwPCManagerEx) gives a task.
package com.hihonor.android.util;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.WindowManager;

import com.hihonor.android.app.ActivityManagerEx;

public final class HwPCUtilsEx {
    /** Window state bits: the task may be switched to fullscreen; its layout is fullscreen. */
    private static final int STATE_FULLSCREENABLE = 2;
    private static final int STATE_LAYOUT_FULLSCREEN = 4;

    private HwPCUtilsEx() {
    }

    private static int getPcDisplayId() {
        return SystemProperties.getInt("mscw.pc.casting.displayid", -1);
    }

    /** Whether a display is being cast as the PC screen. */
    public static boolean isPcCastMode() {
        return getPcDisplayId() > 0;
    }

    /** Whether the root task's tasks run on the PC display. */
    public static boolean isPcDynamicStack(int rootTaskId) {
        int pcDisplayId = getPcDisplayId();
        if (pcDisplayId == -1) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo info : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
            if (ActivityManagerEx.getRootTaskId(info) == rootTaskId) {
                return info.displayId == pcDisplayId;
            }
        }
        return false;
    }

    /** Options that start the activity on the PC display. */
    public static Bundle hookStartActivityOptions(Context context, Bundle options) {
        int pcDisplayId = getPcDisplayId();
        if (pcDisplayId == -1) {
            return options;
        }
        ActivityOptions activityOptions = options == null ? ActivityOptions.makeBasic() : ActivityOptions.fromBundle(options);
        return activityOptions.setLaunchDisplayId(pcDisplayId).toBundle();
    }

    public static boolean isFullscreenable(int windowState) {
        return (windowState & STATE_FULLSCREENABLE) != 0;
    }

    public static boolean isLayoutFullscreen(int windowState) {
        return (windowState & STATE_LAYOUT_FULLSCREEN) != 0;
    }

    /** The top bar belongs to a task that fills the display. */
    public static boolean isShowTopbar(int windowState) {
        return isLayoutFullscreen(windowState);
    }

    public static int getTypeBootProgress() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    public static int getTypeLauncherLike() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    public static int getTypeLightDraw() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /** The title of the laser pen's window. */
    public static String getLightDrawViewName() {
        return "LightDrawView";
    }
}
