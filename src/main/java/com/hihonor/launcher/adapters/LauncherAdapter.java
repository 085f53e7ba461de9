/*
 * Binds a list of file system objects to RecyclerView grid cells that show an icon and a name
 * label. Empty placeholder entries keep their position but are hidden, so the other items keep
 * their grid cells. The icon comes from an app link's own drawable, from the image loader for
 * configured mime categories, or from the item's icon resource. Folder cells get a drag listener
 * built on the presenter, so drops onto a folder are handled there.
 */
package com.hihonor.launcher.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.EmptyNode;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.imageloader.ImageLoader;
import com.hihonor.launcher.presenters.DragDropHandler;
import com.hihonor.launcher.presenters.LauncherPresenter;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import app.filemanager.paste.DragListener;

import java.util.List;

/**
 * LauncherAdapter
 */
public class LauncherAdapter extends BaseQuickAdapter<FileSystemObject, BaseViewHolder> {
    /**
     * Handed to a new DragDropHandler for each folder cell bound in convert.
     */
    LauncherPresenter presenter;

    /**
     * Construct.
     *
     * @param data Data.
     * @param pre  LauncherPresenter.
     */
    public LauncherAdapter(List<FileSystemObject> data, LauncherPresenter pre) {
        // Every item, including empty placeholders, is inflated from the same launcher_item
        // layout.
        super(R.layout.launcher_item, data);
        presenter = pre;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is set only when the list is an HwRecyclerView using a
        // GridLayoutManager; any other recycler view keeps its default lookup.
        HwRecyclerView hwRecyclerView = recyclerView instanceof HwRecyclerView
                ? (HwRecyclerView) recyclerView : null;
        if (hwRecyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = hwRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each position takes exactly one column, hidden empty nodes included, so an
                    // item's list index maps straight onto one grid cell.
                    return 1;
                }
            });
        }
    }

    @Override
    protected final void convert(BaseViewHolder holder, FileSystemObject item) {
        if (holder == null) {
            return;
        }
        // Placeholders are hidden rather than removed so they still hold their position. The drag
        // listener is cleared because a recycled view may have been bound as a folder cell before.
        if (item instanceof EmptyNode) {
            holder.getConvertView().setVisibility(View.GONE);
            holder.getConvertView().setOnDragListener(null);
            return;
        }
        holder.getConvertView().setVisibility(View.VISIBLE);
        HwTextView nameText = holder.getView(R.id.name_text);
        Context context = holder.getConvertView().getContext();
        // A font scale above 1.0 limits the name to one line, otherwise two are used. For example,
        // fontScale 1.15 gives one line and 1.0 gives two. A null configuration counts as scale
        // 1.0.
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            float scale = configuration == null ? 1.0f : configuration.fontScale;
            if (scale > 1.0f) {
                nameText.setLines(1);
            } else {
                nameText.setLines(2);
            }
        }
        // A null item stops here, after visibility and line count are set; its text, icon and drag
        // listener are left untouched.
        if (item == null) {
            return;
        }
        nameText.setText(item.name);
        nameText.setShadowLayer(2.0f, 1.0f, 1.0f, mContext.getResources()
                .getColor(R.color.color_alpha_black2));
        HwImageView iconView = holder.getView(R.id.icon_img);
        String path = item.getPath();
        iconView.setTag(path);
        // The first matching icon source wins. A proxy app link uses its own drawable. An item
        // whose category is listed in Config.mimeCategories is loaded through ImageLoader, which
        // is also passed the item's icon resource. Anything else shows the plain icon resource.
        if (item instanceof ProxyAppLink && (((ProxyAppLink) item)).getIcon() != null) {
            iconView.setImageDrawable(((ProxyAppLink) item).getIcon());
        } else if (Config.mimeCategories.contains(item.getCategory())) {
            // The category name is stored under view_tag_key before the load starts.
            iconView.setTag(R.id.view_tag_key, item.getCategory().name());
            ImageLoader.getInstance().loadImage(mContext, path, iconView, item.getIconRes());
        } else {
            iconView.setImageResource(item.getIconRes());
        }
        // Selection is shown through the container's selected state. The radio button is set only
        // for pending items.
        holder.getView(R.id.container).setSelected(item.isSelected());
        if (item.isPending()) {
            holder.setChecked(R.id.is_select_rb, item.isSelected());
        }
        // Only folders accept drops: the cell is tagged with the folder path and given a fresh
        // DragListener. Every other cell has its listener cleared, so a recycled folder view stops
        // accepting drops.
        if (item.isFolder()) {
            holder.getConvertView().setTag(item.getPath());
            holder.getConvertView().setOnDragListener(new DragListener(new DragDropHandler(presenter)));
        } else {
            holder.getConvertView().setOnDragListener(null);
        }
    }
}
