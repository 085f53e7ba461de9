package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.Utils;

/**
 * Window layout spec for large start up item.
 */
public final class LargeStartUpItemSpec extends StartUpItemSpec {
    LargeStartUpItemSpec(Context context) {
        super(context);
    }

    /**
     * the height of large start up item.
     *
     * @return item height
     */
    @Override
    public final int getWidth() {
        // This slot returns the large item height dimension.
        return context.getResources().getDimensionPixelSize(R.dimen.start_up_item_height_large);
    }

    /**
     * the width of large start up item.
     *
     * @return item width
     */
    @Override
    public final int getSpacing() {
        // This slot returns the large item width dimension.
        return context.getResources().getDimensionPixelSize(R.dimen.start_up_item_width_large);
    }

    /**
     * return LayoutParams of large start up window, filling the display above the dock.
     * @return LayoutParams
     */
    @Override
    public final WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams lp = super.getLayoutParams();

        Context displayContext = Utils.getPcDisplayContext(context);
        // Kept in the inherited fields as well. The dock check below compares against this height.
        width = displayContext.getResources().getDisplayMetrics().widthPixels;
        height = displayContext.getResources().getDisplayMetrics().heightPixels;
        lp.width = displayContext.getResources().getDisplayMetrics().widthPixels;
        lp.height = displayContext.getResources().getDisplayMetrics().heightPixels;

        int dockHeight = context.getResources().getDimensionPixelSize(R.dimen.dock_height);
        WindowManager wma;
        if (context.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager) {
            wma = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            wma = null;
        }
        if (wma != null) {
            Display.Mode mode = wma.getDefaultDisplay().getMode();
            if (mode != null) {
                // When the metrics height equals the physical height, the dock height is
                // subtracted so the window ends above the dock. On a desktop pad the physical
                // width is compared instead. E.g. 1080 and 1080 with a 56 px dock gives 1024.
                if (mode.getPhysicalHeight() - height == 0 && !Utils.isDesktopPad()) {
                    height = height - dockHeight;
                }
                if (mode.getPhysicalWidth() - height == 0 && Utils.isDesktopPad()) {
                    height = height - dockHeight;
                }
            }
        }
        lp.height = height;
        return lp;
    }

    /**
     * the layout Id.
     *
     * @return layout id
     */
    @Override
    public final int getHeight() {
        // This slot returns the layout id.
        return R.layout.start_up_app_item_large;
    }

    /**
     * the icon of the switch to the small window.
     * @return R.drawable.ic_start_up_window_switch_to_small_normal
     */
    @Override
    public final int getMaxWidth() {
        return R.drawable.ic_start_up_window_switch_to_small_normal;
    }

    /**
     * the shadow padding of large start up item.
     * @return 0
     */
    @Override
    public final int getMaxHeight() {
        // The large window gets no shadow padding.
        return 0;
    }
}
