/*
 * Supplies the cells of a fixed-size grid of app and folder slots. getCount reports the column
 * count, not the number of items. Positions beyond the data become placeholder cells. A
 * placeholder is invisible, or, when a back handler is set, transparent and clickable to go back.
 * Real cells are tagged with their item and show its icon and title. A click is forwarded to the
 * MouseViewCallback only outside touch mode or when TalkBack is on.
 */
package com.hihonor.systemui.dock.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.MouseViewTouchListener;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;
import com.hihonor.systemui.dock.startup.draggridview.SpanVariableGridView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public final class FolderGridAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Item height can change later through setItemHeight; a value of 0 or less falls back to the
     * cell's existing layout params.
     */
    private int itemHeight;

    private final int itemWidth;

    private Context context;

    /**
     * The adapter's own list, filled from the caller's list in the constructor and in updateData.
     */
    private ArrayList items;

    private final MouseViewCallback clickListener;

    private final StartupWindowManager.WindowConfig layoutProvider;

    private AppBrowseView.NavBackHandler navBackHandler;

    /**
     * Click handler for placeholder cells shown inside a folder; it asks the handler, cast to
     * StartUpView, to go back.
     */
    private View.OnClickListener folderClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            if (navBackHandler != null) {
                ((StartUpView) navBackHandler).handleBackPressed();
            }
        }
    };

    /**
     * Number of cells getCount reports, e.g. 5 items with 8 columns gives 3 placeholders; items
     * past this count are never shown.
     */
    private int columns;

    FolderGridAdapter(Context context, List list, int itemWidth, int itemHeight, int pagerCount,
            MouseViewCallback mouseViewCallback) {
        this.context = context;
        items = new ArrayList();
        items.addAll(list);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.columns = pagerCount;
        layoutProvider = StartupWindowManager.getCurrentWindow();
        clickListener = mouseViewCallback;
    }

    public final int getDataSize() {
        return items.size();
    }

    public final void setItemHeight(int i) {
        itemHeight = i;
    }

    /**
     * Replaces the items and the slot count together, then refreshes the grid.
     */
    final void updateData(List list, int i) {
        if (items != null) {
            items.clear();
            items.addAll(list);
        }
        columns = i;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return columns;
    }

    @Override
    public final Object getItem(int position) {
        // Placeholder positions have no item, so this returns null and getItemId returns -1.
        return position >= getDataSize() ? null : (DisplayItem) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        if (position >= getDataSize()) {
            return -1L;
        }
        return position;
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view2 = convertView;
        if (view2 == null) {
            // The cell layout is the resource id returned by the window config's getHeight.
            view2 = LayoutInflater.from(context).inflate(layoutProvider.getHeight(), parent, false);
        }
        view2.setLayoutParams(itemHeight > 0 && itemWidth > 0
                ? new SpanVariableGridView.LayoutParams(itemWidth, itemHeight) :
                new SpanVariableGridView.LayoutParams(view2.getLayoutParams()));
        // Placeholders drop the tag and the touch listener, because a recycled view would
        // otherwise keep the previous item's.
        if (position >= getDataSize()) {
            view2.setTag(null);
            if (navBackHandler == null) {
                view2.setVisibility(View.INVISIBLE);
            } else {
                view2.setVisibility(View.VISIBLE);
                view2.setAlpha(0.0F);
                view2.setOnClickListener(folderClickListener);
            }
            view2.setOnTouchListener(null);
        } else {
            DisplayItem item = (DisplayItem) items.get(position);
            if (item != null) {
                view2.setTag(item);
                view2.setVisibility(View.VISIBLE);
                view2.setOnClickListener(this);
                MouseViewTouchListener listener = new MouseViewTouchListener(view2);
                listener.init(clickListener);
                HwImageView icon = (HwImageView) view2.findViewById(R.id.app_icon);
                TextView title = (HwTextView) view2.findViewById(R.id.app_name);
                // Folders carry their own drawable; apps get their icon loaded into the view by
                // AppIconCache from package and class name.
                if (item instanceof FolderDisplayItem) {
                    // folders carry their own drawable
                    icon.setImageDrawable(item.getIcon());
                } else {
                    AppIconCache cache = AppIconCache.getInstance();
                    String packageName = item.getPackageName();
                    String className = item.getClassName();
                    Context context = this.context;
                    cache.loadIconInto(icon, packageName, className, context);
                }
                title.setText(item.getTitle());
            }
            view2.setFocusable(true);
        }
        if (navBackHandler != null) {
            view2.setBackgroundResource(R.drawable.start_up_window_folder_item_bg);
        }
        // Layout direction 1 is right-to-left; the cell is mirrored around the Y axis.
        if (context.getResources().getConfiguration().getLayoutDirection() == 1) {
            view2.setRotationY(180.0F);
        }
        return view2;
    }

    @Override
    public final void onClick(View view) {
        // Touch-mode clicks are ignored unless TalkBack is on; the rest go to the callback with a
        // null first argument.
        if (!view.isInTouchMode() || Utils.isTalkBackEnabled()) {
            if (clickListener != null) {
                clickListener.onMouseClick(null, view);
            }
        }
    }

    void setNavBackHandler(AppBrowseView.NavBackHandler navBackHandler) {
        this.navBackHandler = navBackHandler;
    }
}
