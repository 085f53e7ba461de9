/*
 * Sizes the start-up window and picks its item metrics for the startup window manager.
 * getLayoutParams does the real work: it derives window width and height from the display, then
 * chooses small or middle items and a column count and stores them in fields. The item-size,
 * layout-id and spacing getters read layoutMode, so they report small-item values until
 * getLayoutParams has run; getColumnCount reads zero before then. Desktop pads override the height
 * and use six columns.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.Utils;

/**
 * Window layout spec for start up item.
 */
public class StartUpItemSpec implements StartupWindowManager.WindowConfig {
    /**
     * Window height.
     */
    protected int height;

    /**
     * Window width.
     */
    protected int width;

    /**
     * Context.
     */
    protected final Context context;

    /**
     * Zero until getLayoutParams runs, then 5, or 6 on a desktop pad.
     */
    private int columnCount;

    // 1: small items, 2: middle items.
    private int layoutMode = 1;

    /**
     * Read once at construction and added to both window dimensions.
     */
    private int shadowSize;

    /**
     * StartUpItemSpec constructor.
     *
     * @param c Context
     */
    public StartUpItemSpec(Context c) {
        context = c;
        shadowSize = context.getResources().getDimensionPixelSize(R.dimen.start_up_shadow_bitmap_size);
    }

    /**
     * Get start up item height.
     *
     * @return Item height
     */
    @Override
    public int getWidth() {
        // Returns the item height dimension for the current layoutMode, so the result depends on
        // getLayoutParams having run.
        if (layoutMode != 2) {
            return context.getResources().getDimensionPixelSize(
                R.dimen.start_up_item_height_small);
        } else {
            return context.getResources().getDimensionPixelSize(
                R.dimen.start_up_item_height_middle);
        }
    }

    /**
     * Get item layout id.
     *
     * @return Layout id
     */
    @Override
    public int getHeight() {
        if (layoutMode != 2) {
            return R.layout.start_up_app_item_small;
        } else {
            return R.layout.start_up_app_item_middle;
        }
    }

    /**
     * Get the icon of the switch to the large window.
     *
     * @return Drawable id
     */
    @Override
    public int getMaxWidth() {
        return R.drawable.ic_start_up_window_switch_to_large_normal;
    }

    /**
     * Get shadow bitmap padding.
     *
     * @return Shadow padding
     */
    @Override
    public int getMaxHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.startupview_shadow_bitamp_padding_size);
    }

    /**
     * Get start up item width.
     *
     * @return Item width
     */
    @Override
    public int getSpacing() {
        if (layoutMode != 2) {
            return context.getResources().getDimensionPixelSize(R.dimen.start_up_item_width_small);
        } else {
            return context.getResources().getDimensionPixelSize(R.dimen.start_up_item_width_middle);
        }
    }

    /**
     * Get layout parameters.
     *
     * @return Layout parameters
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        Context displayContext = Utils.getPcDisplayContext(context);
        // Half the PC display width is clamped to the min and max screen widths: with min 600 and
        // max 1000, a 1920-pixel display gives 960.
        int pcWidth = displayContext.getResources().getDisplayMetrics().widthPixels / 2;
        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.start_up_min_screen_width);
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.start_up_max_screen_width);
        if (pcWidth < minWidth) {
            width = minWidth;
        } else if (pcWidth > maxWidth) {
            width = maxWidth;
        } else {
            width = pcWidth;
        }
        int baseWidth = width;
        width = baseWidth + shadowSize;
        // Height keeps a fixed ratio to the unpadded width: 960 * 0.8666667 gives 832, then the
        // shadow is added, as it is to the width.
        height = (int) (baseWidth * 0.8666667F) + shadowSize;
        // Arrow padding is added on both sides, and only to the width.
        width += context.getResources().getDimensionPixelSize(
            R.dimen.start_up_view_arrow_padding_left) * 2;

        if (Utils.isDesktopPad()) {
            Display display = Utils.getCachedPcDisplay(context);
            Point realSize = new Point();
            int pcHeight = 0;
            if (display != null) {
                display.getRealSize(realSize);
                pcHeight = realSize.y;
            }
            // Falls back to this context's display height when the PC display is not cached or
            // reports zero height.
            int screenHeight = pcHeight != 0 ? pcHeight :
                context.getResources().getDisplayMetrics().heightPixels;
            // On a desktop pad this replaces the ratio-based height, shadow included, with 55% of
            // the screen height.
            height = (int) (screenHeight * 0.55F);
        }

        // The shadow is taken back out, so row spacing is computed on the visible content only.
        int contentHeight = height - shadowSize;
        int searchHeight = context.getResources().getDimensionPixelSize(R.dimen.start_up_search_height);
        int pageIndicatorHeight = context.getResources().getDimensionPixelSize(R.dimen.start_up_page_indicator_size);

        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.start_up_item_height_small);
        int availableHeight = contentHeight - searchHeight - pageIndicatorHeight;
        // Spare height left by three rows of small items, split into two gaps: available 500 and
        // item 100 give (500 - 300) / 2 = 100.
        int initItemHeight = (availableHeight - itemHeight * 3) / 2;
        int minRowSpace =
            context.getResources().getDimensionPixelSize(R.dimen.start_up_compare_row_min_space_size);
        // Use middle items when the rows of small items have enough spacing.
        layoutMode = 1;
        // Middle items are used only when the small-item gaps reach the minimum row spacing;
        // otherwise layoutMode stays at 1.
        if (initItemHeight >= minRowSpace) {
            layoutMode = 2;
        }
        if (layoutMode == 1) {
            columnCount = 5;
        } else {
            int largeIconHeight =
                context.getResources().getDimensionPixelSize(R.dimen.start_up_compare_row_max_space_size);
            initItemHeight = (availableHeight - getWidth() * 3) / 2;

            columnCount = 5;
        }

        if (Utils.isDesktopPad()) {
            columnCount = 6;
        }

        // init layoutParams
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.setTitle("StartUpWindow");
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        lp.format = PixelFormat.RGBA_8888;
        // The window is pinned to the bottom corner on the reading-start side, which is the right
        // edge in right-to-left layouts.
        if (Utils.isLayoutRtl(context)) {
            lp.gravity = Gravity.END | Gravity.BOTTOM;
        } else {
            lp.gravity = Gravity.START | Gravity.BOTTOM;
        }

        lp.width = width;
        lp.height = height;

        return lp;
    }

    /**
     * Get column count.
     *
     * @return Column count
     */
    public final int getColumnCount() {
        return columnCount;
    }
}
