/*
 * Binds a list of DisplayItem entries to grid cells for the startup search, drawing each cell's
 * app icon and a title with the search keyword highlighted. The constructor captures the current
 * StartupWindowManager window config, a vertical padding and the keyword, and getView uses them
 * for every cell. A cell reuses its holder through a keyed view tag and stores the bound item in
 * its plain tag. Non-touch clicks, or any click while TalkBack is on, go to the MouseViewCallback.
 */
package com.hihonor.systemui.dock.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.MouseViewTouchListener;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.AppIconCache;
import com.hihonor.systemui.dock.startup.StartupWindowManager;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for app list
 */
public final class AppGridAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Number of cells reported to the grid, kept apart from items; with count 8 and 5 items,
     * positions 5 to 7 get no item, no listeners and no icon or title set in getView.
     */
    private int count;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds a separate list filled from the constructor argument, so later changes to the caller's
     * list do not change what the grid shows.
     */
    private ArrayList items;
    private MouseViewCallback clickListener;
    private final StartupWindowManager.WindowConfig layoutProvider;
    /**
     * Vertical padding applied only when a cell is first inflated; recycled cells keep it.
     */
    private int padding;
    private String keyword;
    /**
     * -1 means no override. getView applies this color only when it is not -1, so the default
     * text color stays otherwise.
     */
    private int highlightTextColor = -1;

    AppGridAdapter(Context context, List<DisplayItem> items, int count,
            MouseViewCallback clickListener, String keyword) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.items = new ArrayList();
        this.items.addAll(items);

        this.count = count;

        // Read once here, so a window change after construction does not affect cells this adapter
        // inflates.
        layoutProvider = StartupWindowManager.getCurrentWindow();

        this.clickListener = clickListener;
        padding = context.getResources().getDimensionPixelSize(R.dimen.startup_search_small_grid_padding);
        this.keyword = keyword;
    }

    /**
     * 设置高亮颜色
     *
     * @param color 高亮颜色
     */
    final void setHighlightColor(int color) {
        highlightTextColor = color;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // Positions at or beyond the stored items return null rather than throwing, matching the
        // blank cells that count can add past the list.
        return position >= items.size() ? null : (DisplayItem) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        if (position >= items.size()) {
            // Marks a position with no backing item, kept apart from the real ids, which are just
            // the position.
            return -1L;
        }
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(layoutProvider.getHeight(), null);
            convertView.setPadding(0, padding, 0, padding);
            HwImageView icon = convertView.findViewById(R.id.app_icon);
            HwTextView name = convertView.findViewById(R.id.app_name);
            View itemBg = convertView.findViewById(R.id.item_bg);
            viewHolder = new AppViewHolder(icon, name, itemBg);
            // The holder goes under a keyed tag so the plain tag stays free for the bound
            // DisplayItem set below.
            convertView.setTag(R.id.app_icon, viewHolder);
        } else {
            Object tag = convertView.getTag(R.id.app_icon);
            if (tag instanceof AppViewHolder) {
                viewHolder = (AppViewHolder) tag;
            }
        }

        if (viewHolder != null) {
            // Reset on every bind, including positions with no item, so a recycled cell always
            // starts from the search item background.
            viewHolder.background.setBackgroundResource(R.drawable.start_up_window_item_search_bg);
        }

        DisplayItem item = null;
        // Both bounds are checked because count can exceed the item list, and a negative position
        // would otherwise throw.
        if (items.size() > position && position >= 0) {
            item = (DisplayItem) items.get(position);
        }
        if (item != null && viewHolder != null) {
            // The view handed to clickListener, by the touch listener and by onClick, carries its
            // DisplayItem as the plain tag.
            convertView.setTag(item);
            new MouseViewTouchListener(convertView).init(clickListener);

            AppIconCache.getInstance().loadIconInto(viewHolder.icon, item.getPackageName(),
                    item.getClassName(), context);
            // 33882525: color resource used to highlight the matched keyword
            viewHolder.name.setText(Utils.highlightMatches(
                    item.getTitle(), keyword, context.getColor(33882525)));
            // Applied after the highlighted text is set, so a set override color replaces the
            // whole text color; at -1 the layout's default stays.
            if (highlightTextColor != -1) {
                viewHolder.name.setTextColor(highlightTextColor);
            }

            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public final void onClick(View view) {
        // In touch mode, clicks are dropped unless TalkBack is on, so plain taps do not reach
        // clickListener from here; keyboard, mouse and accessibility clicks do.
        if (view.isInTouchMode() && !Utils.isTalkBackEnabled()) {
            return;
        }
        if (clickListener != null) {
            clickListener.onMouseClick(null, view);
        }
    }

    private static final class AppViewHolder {
        HwImageView icon;
        HwTextView name;
        View background;

        AppViewHolder(HwImageView icon, HwTextView name, View background) {
            this.icon = icon;
            this.name = name;
            this.background = background;
        }
    }

}
