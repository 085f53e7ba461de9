package com.hihonor.systemui.taskview;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

/**
 * Adapter that hosts the thumbnails of running tasks. Each item is a
 * preview tile with an icon, a label and an optional close button.
 * Click events are forwarded through lightweight callback interfaces.
 */
public final class TaskThumbnailAdapter extends BaseAdapter {

    private OnCloseClickListener closeListener;

    private OnTaskClickListener taskClickListener;

    /**
     * Private copy of the caller's list; later changes to that list do not show here.
     */
    private ArrayList tasks = new ArrayList();

    /**
     * 0 shows close buttons on every tile; any other value hides them.
     */
    private int displayMode = 0;

    /**
     * Callback fired when a task item is clicked.
     */
    public interface OnTaskClickListener {

        /**
         * Handle a click on a thumbnail.
         *
         * @param position 0-based index of the clicked item
         */
        void onTaskClick(int position);
    }

    /**
     * Callback for close clicks.
     */
    public interface OnCloseClickListener {
        /**
         * Handle a click on a close button.
         *
         * @param taskId id of the task whose tile was closed
         */
        void onCloseClick(int taskId);
    }

    /**
     * Forward a click to the task click listener.
     *
     * @param host      the adapter
     * @param position  index of the clicked item
     */
    public static void dispatchTaskClick(TaskThumbnailAdapter host, int position) {
        OnTaskClickListener l = host.taskClickListener;
        if (l != null) {
            l.onTaskClick(position);
        }
    }

    /**
     * Forward a close-button click to the dialog of the close listener.
     *
     * @param host       the adapter
     * @param position   task id of the thumbnail whose close-button was hit
     */
    public static void dispatchCloseClick(TaskThumbnailAdapter host, int position) {
        // Position here is a task id, not an index.
        OnCloseClickListener l = host.closeListener;
        if (l != null) {
            l.onCloseClick(position);
        }
    }

    final void setTasks(ArrayList list) {
        updateTasks(list, 0);
    }

    /**
     * Copies the entries, so the caller can reuse its list. A null list fails in addAll.
     */
    final void updateTasks(ArrayList list, int mode) {
        displayMode = mode;
        tasks.clear();
        tasks.addAll(list);
    }

    @Override
    public final int getCount() {
        return tasks.size();
    }

    /**
     * Items are identified only by position; click handlers index the dialog's list directly.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convert, ViewGroup parent) {
        // Recycled views keep the listeners, icon, label and bitmap from their last binding until
        // they are rebound below.
        View root = convert;
        if (convert == null) {
            root = View.inflate(parent.getContext(), R.layout.task_preview_thumbnail_item, null);
        }
        // On a desktop pad the tile loses all padding. setPadding is called only when some padding
        // is non-zero, so clean tiles get no extra layout pass.
        if (Utils.isDesktopPad()) {
            int padTotal = root.getPaddingLeft() + root.getPaddingTop()
                                 + root.getPaddingRight() + root.getPaddingBottom();
            if (padTotal > 0) {
                root.setPadding(0, 0, 0, 0);
            }
        }
        HwImageView iconView = root.findViewById(com.hihonor.uikit.hwseekbar.R.id.icon);
        HwTextView titleView =
                root.findViewById(com.hihonor.uikit.hwseekbar.R.id.title);
        HwImageView closeButton = root.findViewById(R.id.close);
        // An out-of-range position returns the view unbound, still showing any earlier content.
        if (tasks != null && position <= tasks.size() - 1 && position >= 0) {
            TaskLoader.TaskEntry taskEntry =
                    (TaskLoader.TaskEntry) tasks.get(position);

            int tid = taskEntry.taskInfo.id;
            // The close button carries the task id; the tile listener below carries the position.
            closeButton.setOnClickListener(new ThumbnailClickListener(this, tid, 1));

            if (displayMode == 0) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }

            // The task description is preferred. The OEM name is used only when it is empty and
            // the activity resolves.
            CharSequence labelText =
                    taskEntry.taskInfo.description;

            ResolveInfo info =
                    parent.getContext().getPackageManager().resolveActivity(
                            taskEntry.getIntent(), 0);
            // When the intent does not resolve, the icon is cleared and the label may be
            // empty.
            if (info != null) {
                Drawable iconDrawable = null;
                // The explorer app uses the file manager icon. If that icon is missing, the normal
                // app icon is loaded.
                if ("com.hihonor.desktop.explorer".equals(info.activityInfo.packageName)) {
                    Utils.IconHolder fm = Utils.getFileManagerIcon(parent.getContext());
                    if (fm != null && fm.getIcon() != null) {
                        iconDrawable = fm.getIcon();
                    }
                }
                if (iconDrawable == null) {
                    iconDrawable = Utils.loadAppIcon(parent.getContext(), info, false, 0);
                }
                iconView.setImageDrawable(iconDrawable);
                if (TextUtils.isEmpty(labelText)) {
                    labelText = Utils.getOemName(parent.getContext(),
                            info.activityInfo, parent.getContext().getPackageManager());
                }
            } else {
                iconView.setImageDrawable(null);
            }
            titleView.setText(labelText);

            root.setOnClickListener(new ThumbnailClickListener(this, position, 0));

            Bitmap snapshot = taskEntry.getThumbnail();
            ((HwImageView) root.findViewById(R.id.thumbnail)).
                    setImageBitmap(snapshot);
        }
        return root;
    }

    void setOnItemCloseClickListener(OnCloseClickListener l) {
        closeListener = l;
    }

    void setOnTaskItemClickListener(OnTaskClickListener l) {
        taskClickListener = l;
    }
}
