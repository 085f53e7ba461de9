package app.brarilia;

import android.content.Context;

import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

/**
 * Small helpers shared by the desktop, the file manager and the system UI.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * A short themed toast near the bottom of the screen.
     */
    public static void showToastAtBottom(Context context, int resId) {
        DeviceUtils.showThemedToast(context, resId);
    }

    /**
     * True when the PC desktop runs on a pad rather than cast from a phone.
     */
    public static boolean isEnabledInPad() {
        return Utils.isDesktopPad();
    }

    /**
     * Whether a task in this PC window state can be resized, as the OS's multi-window
     * compatibility rules say; where the OS has no such rules every task counts as resizable.
     */
    public static boolean isResizable(int windowState) {
        Object resizable = SystemUiHelper.invokeStaticMethod("android.content.res.HwPCMultiWindowCompatibility",
                "isResizable", new Class[]{int.class}, new Object[]{windowState});
        return !(resizable instanceof Boolean) || (Boolean) resizable;
    }
}
