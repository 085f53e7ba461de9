/*
 * Sizes and pads views around a screen cutout when the desktop runs in PC cast mode. The cutout
 * width is the system status_bar_height dimension, read by getStatusBarHeight. Both
 * getAdapterNotchScreenShadeWidth and setNotchScreenViewPadding use that width.
 * isNotchDeviceInPcMode combines a board check, made once when the class loads, with cast-mode and
 * pad checks.
 */
package com.hihonor.systemui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.LogUtils;

/**
 * PcNotchUtils, PC模式下对于刘海屏的处理工具类。
 */
public final class PcNotchUtils {
    /**
     * Set once at class initialization from the Build.BOARD prefix. It is not re-read afterwards.
     */
    private static boolean sIsNotchDevice = Build.BOARD.startsWith("MXX") || Build.BOARD.startsWith("MRX");

    /**
     * 横屏状态下，计算需要为刘海区域预留的遮挡宽度：
     * 刘海宽度减去启动器图标两侧的空白宽度，不大于0时返回0。
     */
    public static int getAdapterNotchScreenShadeWidth(Context context) {
        if (context == null) {
            LogUtils.logError("PcNotchUtils", "getAdapterNotchScreenLauncherWidth: mContext is null.");
            return 0;
        }

        int orientation = context.getResources().getConfiguration().orientation;
        LogUtils.logInfo("PcNotchUtils", "getAdapterNotchScreenShadeWidth: the orientation is " + orientation);
        // Only landscape produces a non-zero width. Every other orientation falls through and
        // returns 0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int notchWidth = getStatusBarHeight(context);
            int launcherWidth = context.getResources().getDimensionPixelSize(R.dimen.launcher_item_width);
            int imageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_icon_size);
            // This is the empty margin on each side of the icon inside a launcher item. For
            // example, item 80 px and icon 48 px give a blank of 16 px.
            int blankSize = (launcherWidth - imageViewWidth) / 2;

            // Continuing the example, a 24 px notch width minus the 16 px blank gives a shade of 8
            // px. If the blank is wider than the notch, the result is negative and is clamped to 0
            // below.
            int shadeSize = notchWidth - blankSize;
            LogUtils.logInfo("PcNotchUtils", "getAdapterNotchScreenLauncherWidth: launcherWidth = " + launcherWidth
                    + ", imageViewWidth = " + imageViewWidth
                    + ", blankSize = " + blankSize + ", shadeSize = " +
                    shadeSize + ", notchWidth"
                    + notchWidth);

            // suggest reserve part shade halfWidth for cutout area
            return (shadeSize > 0) ? shadeSize : 0;
        } else {
            LogUtils.logInfo("PcNotchUtils", "getAdapterNotchScreenShadeWidth: the device layout is invalid.");
        }
        return 0;
    }

    /**
     * get statusBar height
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }

        int result = 0;
        // Looks up the framework dimension by name. An id of 0 means it was not found, and the
        // method then returns 0.
        int resourceId = context.getApplicationContext().getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        SystemUiHelper.logInfo("PcNotchUtils", "hasNotchInScreenForPc: resId = " + resourceId);
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isNotchDeviceInPcMode() {
        SystemUiHelper.logInfo("PcNotchUtils", "sIsNotchDevice: " + sIsNotchDevice);
        // All three conditions must hold. Because of short-circuiting, the cast-mode and pad
        // checks run only on matching boards.
        return (sIsNotchDevice && HwPCUtilsEx.isPcCastMode() && Utils.isDesktopPad());
    }

    /**
     * RTL布局下，paddingEnd小于刘海宽度时将paddingEnd设为刘海宽度，避免刘海覆盖；
     * LTR布局下，paddingEnd使用固定的清除按钮右侧间距。
     */
    public static void setNotchScreenViewPadding(Context context, View view) {
        if (context == null || view == null) {
            SystemUiHelper.logError("PcNotchUtils", "setNotchScreenViewPadding: the context or view is null.");
            return;
        }

        boolean islayoutrtl = Utils.isLayoutRtl(context);
        int notchWidth = getStatusBarHeight(context);
        SystemUiHelper.logInfo("PcNotchUtils", "setNotchScreenViewPadding: the device layout is Rtl: " + islayoutrtl);

        if (islayoutrtl) {
            // This only widens the end padding. An end padding of 10 with a notch of 24 becomes
            // 24, while an end padding of 30 is kept.
            if ((view.getPaddingEnd() - notchWidth) < 0) {
                view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), notchWidth,
                        view.getPaddingBottom());
            }
        } else {
            // In LTR the end padding is always replaced with the dimension, whatever its current
            // value was.
            view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(),
                            context.getResources().getDimensionPixelSize(
                            R.dimen.notification_clear_all_img_padding_right),
                    view.getPaddingBottom());
        }
        // The log shows absolute left and right, which differ from start and end under RTL.
        SystemUiHelper.logInfo("PcNotchUtils","setNotchScreenViewPadding: paddingLeft=" + view.getPaddingLeft() +
                ",paddingTop=" + view.getPaddingTop() +
                ",paddingRigth=" + view.getPaddingRight() +
                ",paddingBottom=" + view.getPaddingBottom());
    }
}
