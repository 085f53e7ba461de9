package com.hihonor.systemui.taskview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.widget.HwGridView;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

/**
 * The type of object which is used to create the {@link  View  } objects for each task item.
 * This class provides the adaptation between item and data.
 *
 * <p>This adapter class manages the data and view creation for a grid of task items, allowing
 * visual representation of recent tasks. It supports interactions like selection and closure
 * of tasks. The adapter also enables task navigation through keyboard inputs and task
 * management actions from a UI perspective.
 */
public final class TaskSwitchAdapter extends BaseAdapter {
    /**
     * Callback for handling task close events.
     */
    public interface TaskCloseListener {
        /**
         * Closes the task whose close button was clicked.
         *
         * @param taskId id of the task to close
         */
        void moveTask(int taskId);
    }

    /**
     * Data source for task items to be displayed in the grid.
     */
    private TaskLoader taskLoader;

    /**
     * The index of the currently selected task in the list.
     */
    private int selectedIndex = -1;

    /**
     * The current selected task entry.
     */
    private TaskLoader.TaskEntry selectedTask;

    /**
     * Listener for handling close button click events on task items.
     */
    private TaskCloseListener closeListener;

    /**
     * The Context instance used for creating Views and accessing resources.
     */
    private final Context context;

    /**
     * Reference to the parent HwGridView displaying the task items.
     */
    private final HwGridView gridView;

    /**
     * PackageManager used to resolve application information and icons.
     */
    private PackageManager packageManager;

    /**
     * Initializes a new TaskSwitchAdapter with the given parent grid view.
     *
     * <p>This constructor sets up the adapter with the context from the parent view and
     * prepares the task loader for loading task information.
     *
     * @param gridView The parent HwGridView instance from which the adapter retrieves its context
     *                 and other properties.
     */
    TaskSwitchAdapter(HwGridView gridView) {
        // The context comes from the grid, and the PackageManager is fetched once and reused for
        // every bind.
        this.gridView = gridView;
        this.context = gridView.getContext();
        this.packageManager = context.getPackageManager();
        this.taskLoader = new TaskLoader();
    }

    /**
     * Reloads the list of tasks from the system.
     *
     * <p>This method loads a fresh set of recent tasks and selects the first one.
     * It also updates the grid view layout if it exists to accommodate the new task list.
     */
    final void reloadTasks() {
        // The switcher shows only icons and titles, so thumbnails are turned off before loading
        // mode 0 for display 0.
        taskLoader.disableThumbnails();
        taskLoader.loadTasks(0, 0);
        if (!isEmpty()) {
            // Selecting the first task lets TaskSwitchDialog.show() advance to the second with
            // moveSelection(true).
            selectedIndex = 0;
            selectedTask = (TaskLoader.TaskEntry) getItem(0);
        }
        if (!isEmpty() && gridView != null) {
            DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
            if (gridView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                // set number of columns
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                // Width available to the columns is the screen width minus the grid padding and
                // margins.
                int screenWidth = disMetrics.widthPixels - gridView.getPaddingLeft() - gridView.getPaddingRight()
                        - layoutParams.leftMargin - layoutParams.rightMargin;
                // n columns fit when n*w + (n-1)*s <= W, so n = (W+s)/(w+s). Example: W=1800,
                // w=200, s=40 gives 1840/240 = 7.
                int numCol = (screenWidth + gridView.getRequestedHorizontalSpacing())
                        / (gridView.getRequestedHorizontalSpacing() + gridView.getRequestedColumnWidth());
                // Capped at the task count so the grid shrinks to its content. Example: 3 tasks
                // give width = padding + 3*200 + 2*40.
                numCol = numCol >= getCount() ? getCount() : numCol;
                gridView.setNumColumns(numCol);
                layoutParams.width = gridView.getPaddingLeft() + gridView.getPaddingRight()
                        + gridView.getRequestedColumnWidth() * numCol
                        + gridView.getRequestedHorizontalSpacing() * (numCol - 1);
                gridView.setLayoutParams(layoutParams);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Cleanup method called when the dialog is dismissed.
     *
     * <p>This method clears all loaded task information.
     */
    final void onDialogDismissed() {
        taskLoader.clearTasks();
    }

    /**
     * Moves the selection to the next or previous item in the list.
     *
     * <p>This method handles keyboard navigation in the task grid view. The selection
     * wraps around when reaching the end or beginning of the task list.
     *
     * @param next A boolean indicating whether to move to the next item (true)
     *             or the previous one (false).
     */
    final void moveSelection(boolean next) {
        // Nothing moves until a selection exists. Adding count-1 instead of subtracting 1 keeps
        // the value non-negative before the modulo. Example: with 5 tasks, previous from 0 gives
        // 4, and next from 4 gives 0.
        if (selectedIndex != -1 && !isEmpty()) {
            selectedIndex = next ? (selectedIndex + 1) : (selectedIndex + getCount() - 1);
            selectedIndex %= getCount();
            // getItem returns a plain Object for a bad index, hence the type check.
            if (getItem(selectedIndex) instanceof TaskLoader.TaskEntry) {
                selectedTask = (TaskLoader.TaskEntry) getItem(selectedIndex);
            }
        }
        // Always notifies so the activated highlight follows the selection.
        notifyDataSetChanged();
    }

    /**
     * Launches the task at the specified index.
     *
     * <p>This method brings the task at the given index to the foreground, effectively
     * switching to that task. It is typically called when the user clicks on a task
     * item in the grid view.
     *
     * @param index The index of the task to be launched.
     */
    final void launchTaskAt(int index) {
        // An out-of-range index does not clear the selection. The current selection is launched
        // instead.
        if (index >= 0 && index < getCount()) {
            selectedIndex = index;
            selectedTask = (TaskLoader.TaskEntry) getItem(index);
        }
        if (selectedIndex >= 0 && selectedIndex < getCount()) {
            ActivityManagerEx.moveTaskByType(context, selectedTask.taskInfo.id,
                    0, null, 1);
            if (context.getApplicationContext() instanceof SystemUIApplication) {
                SystemUIApplication application = (SystemUIApplication) context.getApplicationContext();
                application.removeActiveId(selectedTask.taskInfo.id);
            }
        }
    }

    /**
     * Returns the number of task items available.
     *
     * @return The number of items in the adapter's data set.
     */
    @Override
    public final int getCount() {
        return taskLoader.getTasks().size();
    }

    /**
     * Returns the TaskEntry for a given position.
     *
     * @param position The position of the item within the adapter's data set.
     * @return The data at the specified position.
     */
    @Override
    public final Object getItem(int position) {
        if (taskLoader == null || taskLoader.getTasks() == null) {
            SystemUiHelper.logError("TaskSwitchAdapter", "mTaskLoader is null.");
            // Returns a placeholder, never null. Callers must check the type or pass only indices
            // already validated against getCount.
            return new Object();
        }
        if (position < 0 || position >= taskLoader.getTasks().size()) {
            SystemUiHelper.logError("TaskSwitchAdapter", "position parameter is invalid.");
            return new Object();
        }
        return taskLoader.getTasks().get(position);
    }

    /**
     * Returns the row id of the item.
     *
     * @param position The position of the item within the adapter's data set.
     * @return The id of the item at the specified position, which is the position iteself.
     */
    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they are not stable across reloads.
        return position;
    }

    /**
     * Returns a single recycled view for each item.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to.
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout currentView;
        if (convertView != null) {
            // Only task_switch_item views are recycled into this adapter, so the cast holds.
            currentView = (RelativeLayout) convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            currentView = (RelativeLayout) inflater.inflate(R.layout.task_switch_item,
                    parent, false);
        }
        HwImageView icon = (HwImageView) currentView.findViewById(R.id.imageview_icon);
        HwTextView title = (HwTextView) currentView.findViewById(R.id.textview_title);
        HwImageView closeBtn = (HwImageView) currentView.findViewById(R.id.imagebutton_close);
        // Clears the recycled view first, so a task that fails to resolve does not show the
        // previous task's icon or title.
        icon.setImageDrawable(null);
        title.setText("");
        ArrayList recents = taskLoader.getTasks();
        // An out-of-range position returns a blank view with no click binding.
        if (recents == null || position > recents.size() - 1 || position < 0) {
            return currentView;
        }
        TaskLoader.TaskEntry entry = (TaskLoader.TaskEntry) recents.get(position);
        // If resolution fails, the icon and title stay blank but the close button is still bound.
        ResolveInfo resolveInfo = packageManager.resolveActivity(
                entry.getIntent(), PackageManager.GET_META_DATA);
        if (resolveInfo != null) {
            CharSequence name = entry.taskInfo.description;
            if (TextUtils.isEmpty(name)) {
                name = Utils.getOemName(context, resolveInfo.activityInfo, packageManager);
            }
            Drawable drawable = null;
            if ("com.hihonor.desktop.explorer".equals(resolveInfo.activityInfo.packageName)) {
                Utils.IconHolder iconHolder = Utils.getFileManagerIcon(context);
                if (iconHolder != null && iconHolder.getIcon() != null) {
                    drawable = iconHolder.getIcon();
                }
            }
            if (drawable == null) {
                drawable = Utils.loadAppIcon(context, resolveInfo, true, 0);
            }
            if (drawable != null) {
                icon.setImageDrawable(drawable);
            }
            if (!TextUtils.isEmpty(name)) {
                title.setText(name);
            }
        }
        // A new listener is built on each bind so a recycled view acts on the entry it now shows.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (closeListener != null) {
                    closeListener.moveTask(entry.taskInfo.id);
                }
            }
        });
        // Set on every bind so recycled views do not keep an old highlight.
        currentView.setActivated(selectedIndex == position);
        return currentView;
    }

    /**
     * Sets the listener for handling task close events.
     *
     * <p>This method allows the parent component to register a callback that will be
     * notified when the user interacts with the close button on a task item.
     *
     * @param closeListener The TaskCloseListener to be notified of task close events.
     */
    void setTaskCloseClickListener(TaskCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
