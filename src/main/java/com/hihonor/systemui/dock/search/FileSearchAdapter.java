/*
 * Shows file search results as a list, each row giving a type icon, the name with the keyword
 * highlighted, and a type label taken from a FileProxy. The row layout, large or small, is chosen
 * once in the constructor from the type of the current startup window config. Rows keep their
 * holder under a keyed tag and carry their FileProxy as the plain tag for the MouseViewCallback.
 * SearchResultMarker joins the two StartUpView listener types into a single onSearchResult
 * callback.
 */
package com.hihonor.systemui.dock.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.MouseViewTouchListener;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.LargeStartUpItemSpec;
import com.hihonor.systemui.dock.startup.StartUpView;
import com.hihonor.systemui.dock.startup.StartupWindowManager;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * Adapter for file search results
 */
public final class FileSearchAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Told when the user acted on a result; the start view's menus reach it as the two
     * StartUpView listener types.
     */
    public interface SearchResultMarker extends StartUpView.SearchActionListener,
            StartUpView.SearchMarkerCallback {
        /**
         * Both default methods below route here, so an implementer writes only this one method to
         * handle either event.
         */
        void onSearchResult();

        @Override
        default void onAction() {
            onSearchResult();
        }

        @Override
        default void onAppUninstalled() {
            onSearchResult();
        }
    }

    /**
     * True when the current window config is a LargeStartUpItemSpec; it is fixed for the adapter's
     * life, so recycled rows always share one layout.
     */
    private boolean largeLayout;
    private List<FileProxy> items;
    private Context context;
    private MouseViewCallback clickListener;
    private String keyword;

    FileSearchAdapter(Context context, List<FileProxy> items, MouseViewCallback clickListener, String keyword) {
        this.context = context;
        // The list is kept by reference, not copied, so the caller's changes to it show up on the
        // next count and bind.
        this.items = items;
        this.clickListener = clickListener;

        StartupWindowManager.WindowConfig config = StartupWindowManager.getCurrentWindow();
        largeLayout = config instanceof LargeStartUpItemSpec;
        this.keyword = keyword;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        // An out-of-range position is logged and a fresh placeholder Object is returned rather
        // than null.
        SystemUiHelper.logError("StartupSearchFileAdapter", "invalid position parameter.");
        return new Object();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder fileViewHolder = null;
        if (convertView == null) {
            // Small and large layouts share the view ids looked up below, so the holder code
            // serves both.
            if (largeLayout) {
                convertView = View.inflate(context, R.layout.startup_search_file_large_item, null);
            } else {
                convertView = View.inflate(context, R.layout.startup_search_file_small_item, null);
            }

            HwImageView icon = (HwImageView) convertView.findViewById(R.id.search_file_icon);
            HwTextView name = (HwTextView) convertView.findViewById(R.id.search_file_name);
            HwTextView type = (HwTextView) convertView.findViewById(R.id.search_file_type);
            fileViewHolder = new FileViewHolder(icon, name, type);
            // Keyed tag holds the holder so the plain tag can later carry the bound FileProxy.
            convertView.setTag(R.id.search_file_icon, fileViewHolder);
        } else {
            Object obj = convertView.getTag(R.id.search_file_icon);
            if (obj instanceof FileViewHolder) {
                fileViewHolder = (FileViewHolder) obj;
            } else {
                // Without a holder the row is still tagged and made clickable below, but its icon
                // and text are left as they were.
                SystemUiHelper.logWarn("StartupSearchFileAdapter", "warn: can't find ViewHolder");
            }
        }

        // Guards both a null list and an out-of-range position; in either case the row comes back
        // unbound and without listeners.
        if (items != null && position <= items.size() - 1 && position >= 0) {
            FileProxy proxy = items.get(position);
            if (fileViewHolder != null) {
                fileViewHolder.icon.setImageResource(proxy.getTypeId());
                // 33882525: color resource used to highlight the matched keyword
                fileViewHolder.name.setText(Utils.highlightMatches(
                        proxy.getName(), keyword, context.getColor(33882525)));
                fileViewHolder.type.setText(proxy.getTypeName());
            }

            // The FileProxy tag is what the view carries when handed to clickListener by the touch
            // listener or onClick.
            convertView.setTag(proxy);
            new MouseViewTouchListener(convertView).init(clickListener);

            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public final void onClick(View view) {
        // Same rule as the app grid: touch-mode clicks are ignored unless TalkBack is on.
        if (view.isInTouchMode() && !Utils.isTalkBackEnabled()) {
            return;
        }
        if (clickListener != null) {
            clickListener.onMouseClick(null, view);
        }
    }

    private static final class FileViewHolder {
        HwImageView icon;
        HwTextView name;
        HwTextView type;

        FileViewHolder(HwImageView icon, HwTextView name, HwTextView type) {
            this.icon = icon;
            this.name = name;
            this.type = type;
        }
    }
}
