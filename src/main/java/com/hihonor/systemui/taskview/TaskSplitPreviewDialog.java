package com.hihonor.systemui.taskview;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.ClickDispatcher;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

/**
 * Dialog for displaying task thumbnails and allowing users to select and manage tasks in split-screen mode.
 *
 * <p>This dialog provides functionality for:
 *      - Displaying a grid of task thumbnails for selection in split-screen mode
 *      - Handling task selection for left/right split screen positions
 *      - Loading task thumbnails and applying them through a handler
 *      - Dynamically adjusting UI layout based on the number and type of tasks
 *      - Managing multi-window split screen transitions
 *      - Supporting both small and large task layouts
 */
public final class TaskSplitPreviewDialog extends Dialog {
    /**
     * Package-private so TaskPreviewItemClickListener and the static selectTask can read the task
     * list. It is assigned in onCreate, and the constructor forces onCreate through create(), so
     * it is set once construction returns.
     */
    TaskLoader taskLoader;
    private ThumbnailGridView thumbnailGrid;
    private RelativeLayout contentLayout;
    private HwImageView maskImage;
    private LinearLayout smallTaskLayout;
    private TaskThumbnailAdapter adapter;
    /**
     * Mode 1 anchors the window top-left in onCreate. Every other value, 0 and 2 included, anchors
     * it top-right.
     */
    private int splitMode = 0; // split mode, 0 means default mode: displaying recent tasks.
    private int displayId;

    /**
     * Handler for processing thumbnail messages and updating the dialog UI.
     *
     * <p>This handler receives the loaded thumbnail of a task, stores it in the
     * matching task entry and refreshes the dialog UI if it is showing.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            String logTag = "TaskSplitPreviewDialog";
            if (msg.what == 1) {
                int taskIndex = msg.arg1;
                // The list can be reloaded between posting and handling, so the index is checked
                // against the current size. Only the upper bound is checked because show() posts
                // indices from 0 upward.
                if (taskIndex >= taskLoader.getTasks().size()) {
                    SystemUiHelper.logDebug(logTag, "invalid task index.");
                    return;
                }
                Object obj = msg.obj;
                // A null thumbnail fails this test, so the entry keeps its previous thumbnail and
                // nothing is redrawn.
                if (!(obj instanceof Bitmap)) {
                    return;
                }
                Bitmap thumbnail = (Bitmap)obj;
                TaskLoader.TaskEntry taskData = (TaskLoader.TaskEntry) taskLoader.getTasks().get(taskIndex);
                // The entry is updated even while hidden; only the redraw below depends on the
                // dialog showing.
                taskData.setThumbnail(thumbnail);
                if (isShowing()) { // refresh ui
                    // Uses the same threshold of 3 as show(), so the small layout and the grid are
                    // never both chosen for one list size. The small layout is rebuilt for every
                    // message, so two tasks mean two full rebuilds.
                    if (taskLoader.getTasks().size() < 3) {
                        thumbnailGrid.setVisibility(View.INVISIBLE);
                        smallTaskLayout.setVisibility(View.VISIBLE);
                        populateSmallLayout(taskLoader.getTasks());
                    } else {
                        adapter.updateTasks(taskLoader.getTasks(), splitMode);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Creates a new TaskSplitPreviewDialog for the specified display and split mode.
     *
     * <p>The dialog will be configured to display task thumbnails for selection
     * in split-screen mode. The splitMode parameter determines whether this dialog
     * is for the left or right side of the split screen.
     *
     * @param context the context in which the dialog is created
     * @param splitMode the split mode (0 for default recent tasks, 1 for left side, 2 for right side)
     * @param displayId the display ID where the dialog should be shown
     */
    public TaskSplitPreviewDialog(Context context, int splitMode, int displayId) {
        // create() runs onCreate now, so taskLoader, the views and the adapter exist before show()
        // is ever called.
        super(context, Utils.getAndroidDialogStyleId()); // setTheme
        this.splitMode = splitMode;
        this.displayId = displayId;
        create();
    }

    /**
     * Selects a task for the split screen and moves it to the specified position.
     *
     * <p>This method handles task selection for split-screen mode, moving the
     * selected task to either the left or right side based on the current
     * split mode. After selection, the dialog is dismissed and appropriate
     * cleanup is performed.
     *
     * @param dialog the TaskSplitPreviewDialog instance
     * @param taskEntry the TaskEntry to select and move
     */
    public static void selectTask(TaskSplitPreviewDialog dialog, TaskLoader.TaskEntry taskEntry) {
        // Static counterpart of onTaskItemClicked. It goes through dialog.dismiss() and leaves the
        // TaskViewManager menu alone.
        if (taskEntry == null) {
            return;
        }
        // Ignores entries that are not in this dialog's current list, so only a task that was
        // offered here is moved.
        int index = dialog.taskLoader.getTasks().indexOf(taskEntry);
        if (index == -1) {
            return;
        }
        // set task bounds
        try {
            // Only modes 1 and 2 resize the task, and mode 0 just moves it. A failed resize is
            // only logged, and the task is still brought forward below.
            if (dialog.splitMode == 1) {
                // move task to left
                HwPCManagerEx.hwResizeTask(taskEntry.taskInfo.id, new Rect(-2, -2, -2, -2));
            }
            if (dialog.splitMode == 2) {
                // move task to right
                HwPCManagerEx.hwResizeTask(taskEntry.taskInfo.id, new Rect(-3, -3, -3, -3));
            }
        } catch (RemoteException e) {
            SystemUiHelper.logWarn("TaskSplitPreviewDialog", "ResizeTask failed");
        }
        ActivityManagerEx.moveTaskByType(dialog.getContext(), taskEntry.taskInfo.id,
                0, null, 1);
        dialog.dismiss();
        // Active-id tracking is cleared only when the application context is a
        // SystemUIApplication.
        Context context = dialog.getContext().getApplicationContext();
        if (context instanceof SystemUIApplication) {
            SystemUIApplication application = (SystemUIApplication) context;
            application.removeActiveId(taskEntry.taskInfo.id);
        }
    }

    /**
     * Adjusts the size and layout of the thumbnail grid view.
     *
     * <p>This method configures the grid view's margins and spacing based on
     * the display size to ensure proper layout in split-screen mode.
     *
     * @param gridView the ThumbnailGridView to adjust
     */
    private void adjustGridViewSize(ThumbnailGridView gridView) {
        // Margins and spacing are 4% of the display. Example: 1920x1080 gives side margins of 76
        // px (76.8 truncated) and a vertical spacing of 43 px. Any other layout params type leaves
        // the grid unchanged.
        Context context = getContext();
        DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
        if (gridView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams parp = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            parp.leftMargin = (int) (disMetrics.widthPixels * 0.04F);
            parp.rightMargin = parp.leftMargin;
            parp.topMargin = 0;
            gridView.setLayoutParams(parp);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing((int) (disMetrics.heightPixels * 0.04F));
        }
    }

    /**
     * Dismisses the task split preview dialog.
     *
     * @param dialog the TaskSplitPreviewDialog to dismiss
     */
    public static void dismissDialog(TaskSplitPreviewDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Populates the small layout with task thumbnails when there are fewer than 3 tasks.
     *
     * <p>This method creates and configures individual views for each task in the
     * small layout, including thumbnails, labels, and click handlers. It limits
     * the display to a maximum of 3 tasks for this layout variant.
     *
     * @param tasks the list of TaskEntry objects to display
     */
    private void populateSmallLayout(ArrayList tasks) {
        // Clears views left from the previous show or thumbnail update. Each later addView
        // requests a new layout.
        smallTaskLayout.removeAllViewsInLayout();
        int count = tasks.size();
        // Callers only pass lists shorter than 3, and the cap keeps a longer list from overflowing
        // the row.
        for (int i = 0; i < count && i < 3; ++i) {
            TaskLoader.TaskEntry taskEntry = (TaskLoader.TaskEntry) tasks.get(i);
            View inflatedView = View.inflate(getContext(), R.layout.task_preview_thumbnail_item, null);
            inflatedView.setOnClickListener(
                    new DialogActionListener(this, taskEntry, 1));
            // Items in this layout only select a task, so the close button is hidden.
            inflatedView.findViewById(R.id.close).setVisibility(View.GONE);
            PackageManager pm = getContext().getPackageManager();
            // Without a PackageManager the item is still added and clickable, but it gets no
            // title, icon or thumbnail.
            if (pm == null) {
                SystemUiHelper.logWarn("TaskSplitPreviewDialog", "package manager is null, return.");
            } else {
                // The first lookup, with no flags, is for the icon. A second lookup with
                // GET_META_DATA happens only when the task has no description.
                ResolveInfo app = pm.resolveActivity(taskEntry.getIntent(), 0);
                CharSequence title = taskEntry.taskInfo.description;
                Drawable icon = null;
                if (app != null) {
                    // The explorer package takes its icon from getFileManagerIcon and falls back
                    // to loadAppIcon when the holder or its icon is null.
                    if ("com.hihonor.desktop.explorer".equals(app.activityInfo.packageName)) {
                        Utils.IconHolder iconHolder = Utils.getFileManagerIcon(getContext());
                        if (iconHolder != null && iconHolder.getIcon() != null) {
                            icon = iconHolder.getIcon();
                        }
                    }

                    if (icon == null) {
                        icon = Utils.loadAppIcon(getContext(), app, false, 0);
                    }

                    HwImageView imageView = (HwImageView) inflatedView.findViewById(R.id.icon);
                    imageView.setImageDrawable(icon);

                    // Title fallback order is task description, then getOemName from metadata,
                    // then the activity label. If the activity does not resolve, the description
                    // is used as it is, even when empty.
                    if (TextUtils.isEmpty(title)) {
                        ResolveInfo metaApp = pm.resolveActivity(taskEntry.getIntent(),
                                PackageManager.GET_META_DATA);
                        if (metaApp != null) {
                            title = Utils.getOemName(getContext(), metaApp.activityInfo, pm);
                        } else {
                            title = app.activityInfo.loadLabel(pm);
                        }
                    }
                }
                HwTextView textView = (HwTextView) inflatedView.findViewById(R.id.title);
                textView.setText(title);
                // The thumbnail may still be null until the handler delivers it. FIT_XY stretches
                // it to fill the view whatever its aspect ratio.
                Bitmap thumbnail = taskEntry.getThumbnail();
                HwImageView thumbView = (HwImageView) inflatedView.findViewById(R.id.thumbnail);
                thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                thumbView.setImageBitmap(thumbnail);
            }
            LinearLayout.LayoutParams layouttParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            smallTaskLayout.addView(inflatedView, layouttParams);
        }
    }

    /**
     * Handles task item click events.
     *
     * <p>This method processes task selection, moves the selected task to the
     * appropriate position for split-screen mode, and dismisses the dialog.
     * It also handles cleanup of task tracking state.
     *
     * @param taskEntry the TaskEntry that was clicked
     */
    final void onTaskItemClicked(TaskLoader.TaskEntry taskEntry) {
        // Same flow as selectTask, with extra null checks on the loader. It also dismisses the
        // TaskViewManager menu.
        String logTag = "TaskSplitPreviewDialog";
        if (taskEntry == null) {
            return;
        }
        if (taskLoader == null || taskLoader.getTasks() == null) {
            return;
        }
        int index = taskLoader.getTasks().indexOf(taskEntry);
        if (index == -1) {
            return;
        }
        // set task bounds
        try {
            if (splitMode == 1) {
                // move task to left
                HwPCManagerEx.hwResizeTask(taskEntry.taskInfo.id, new Rect(-2, -2, -2, -2));
            }
            if (splitMode == 2) {
                // move task to right
                HwPCManagerEx.hwResizeTask(taskEntry.taskInfo.id, new Rect(-3, -3, -3, -3));
            }
        } catch (RemoteException e) {
            SystemUiHelper.logWarn(logTag, "ResizeTask failed");
        }
        ActivityManagerEx.moveTaskByType(getContext(), taskEntry.taskInfo.id,
                0, null, 1);
        // Order here: hide the dialog, close the menu, then drop the active id.
        super.dismiss();
        TaskViewManager.getInstance().dismissMenu();
        Context context = getContext().getApplicationContext();
        if (context instanceof SystemUIApplication) {
            SystemUIApplication application = (SystemUIApplication) context;
            application.removeActiveId(taskEntry.taskInfo.id);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With no window, only cancel-on-touch-outside is set. The content view and all view
        // fields stay unset.
        if (window == null) {
            setCanceledOnTouchOutside(true);
            return;
        }
        // requestFeature must come before setContentView, or the framework throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A system dialog type lets the window be shown from system UI without an activity token.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        // Set without FLAG_NOT_FOCUSABLE, this flag keeps the window from interacting with the
        // input method and lets it sit above it.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setTitle(getContext().getResources().getString(R.string.accessibility_recent));
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        View contentView = View.inflate(getContext(), R.layout.recent_preview_dialog, null);
        // The findViewById calls below dereference contentLayout, so the layout root is expected
        // to be a RelativeLayout.
        if (contentView instanceof RelativeLayout) {
            contentLayout = (RelativeLayout) contentView;
        }
        smallTaskLayout = (LinearLayout) contentLayout.findViewById(R.id.layout_thumbnail);
        ThumbnailGridView gridView = (ThumbnailGridView) contentLayout.findViewById(R.id.grid_thumbnail);
        thumbnailGrid = gridView;
        // Three columns matches the threshold of 3. Lists shorter than that use smallTaskLayout
        // instead of a partly filled grid row.
        gridView.setNumColumns(3);
        adjustGridViewSize(thumbnailGrid);
        maskImage = (HwImageView) contentLayout.findViewById(R.id.image_mask);
        // The mask is drawn at 80% opacity and is shown only when there are more than 6 tasks.
        maskImage.setAlpha(0.8f);
        taskLoader = new TaskLoader();
        // Thumbnails are not loaded with the list. show() fetches each one separately and hands it
        // to the handler.
        taskLoader.disableThumbnails();
        adapter = new TaskThumbnailAdapter();
        thumbnailGrid.setAdapter(adapter);
        TaskPreviewItemClickListener itemClickListener = new TaskPreviewItemClickListener(this);
        adapter.setOnTaskItemClickListener(itemClickListener);
        OutsideTouchDismissListener touchDismissListener = new OutsideTouchDismissListener(this);
        thumbnailGrid.setTouchInvalidPositionListener(touchDismissListener);
        // The trash target is not used in split preview.
        HwImageView trash = (HwImageView) contentLayout.findViewById(R.id.image_trash);
        trash.setVisibility(View.INVISIBLE);
        ClickDispatcher outsideClickListener = new ClickDispatcher(2, this);
        contentLayout.setOnClickListener(outsideClickListener);
        trash.setVisibility(View.INVISIBLE);
        setContentView(contentLayout);
        // Window attributes are read after setContentView and changed as a whole before
        // setAttributes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int width = Utils.getDisplayWidth(getContext());
        Context context = getContext();
        // The height stays 0 if the context or cached PC display is missing, or if the display is
        // no taller than the dock. Example: 1080 real height with a 48 px dock gives 1032.
        int pcDisplayHeight = 0;
        if (context != null) {
            int bottomDistance = context.getResources().getDimensionPixelSize(R.dimen.dock_height);
            Display display = Utils.getCachedPcDisplay(context);
            if (display != null) {
                Point outPoint = new Point();
                display.getRealSize(outPoint);
                // Height of the display above the dock.
                if (outPoint.y > bottomDistance) {
                    pcDisplayHeight = outPoint.y - bottomDistance;
                }
            }
        }
        // The dialog covers half the display width. Example: 1920 gives 960.
        layoutParams.width = width / 2;
        layoutParams.height = pcDisplayHeight;
        if (splitMode == 1) {
            layoutParams.gravity = Gravity.START | Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
        }
        layoutParams.setTitle("TaskSplitPreviewDialog");
        window.setAttributes(layoutParams);
        // Clears the dim so the windows behind stay undarkened.
        window.setFlags(
                0,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Displays the dialog and loads task thumbnails.
     *
     * <p>This method loads the list of recent tasks, configures the layout
     * based on the number of tasks, loads the thumbnail of each task and
     * posts it to the handler, then shows the dialog. If there are no tasks
     * in a split mode, the dialog is dismissed instead.
     */
    @Override
    public final void show() {
        // Showing again would reload the list under a visible dialog, so repeat calls are ignored.
        if (isShowing()) {
            return;
        }
        taskLoader.loadTasks(splitMode, displayId);
        ArrayList taskList = taskLoader.getTasks();
        boolean showDialog = true;
        // Mode 0 shows even with no tasks. A split mode with none dismisses instead of opening
        // empty.
        if (splitMode != 0 && taskList.size() <= 0) {
            showDialog = false;
        } else {
            // More than 6 tasks, which fills two rows of 3, shows the mask and drops the grid
            // padding.
            if (taskList.size() > 6) {
                maskImage.setVisibility(View.VISIBLE);
                thumbnailGrid.setPadding(0, 0, 0, 0);
            } else {
                maskImage.setVisibility(View.GONE);
                if (Utils.isDesktopPad()) {
                    Resources res = getContext().getResources();
                    DisplayMetrics disMetrics = res.getDisplayMetrics();
                    // On a desktop pad the top padding is 8% of the height. Example: 1600 px gives
                    // 128.
                    int topMargin = (int) (disMetrics.heightPixels * 0.08F);
                    int bottomMargin = thumbnailGrid.getXmlPaddingBottom();
                    thumbnailGrid.setPadding(0, topMargin, 0, bottomMargin);
                } else {
                    thumbnailGrid.setPadding(0, thumbnailGrid.getXmlPaddingTop(),
                            0, thumbnailGrid.getXmlPaddingBottom());
                }
            }
            // The adapter is updated below even when the small layout is used, so the grid is
            // ready if more thumbnails arrive.
            if (taskList.size() < 3) {
                smallTaskLayout.setVisibility(View.VISIBLE);
                thumbnailGrid.setVisibility(View.INVISIBLE);
                populateSmallLayout(taskList);
            } else {
                smallTaskLayout.setVisibility(View.INVISIBLE);
                thumbnailGrid.setVisibility(View.VISIBLE);
            }
            adapter.updateTasks(taskList, splitMode);
            // Setting the adapter again makes the grid rebuild every item for the new list.
            thumbnailGrid.setAdapter(adapter);
            int count = taskList.size();
            // Thumbnails are fetched here one by one. Each message carries its list index so the
            // handler matches it to the same entry.
            for (int i = 0; i < count; ++i) {
                Bitmap thumbnail = TaskLoader.loadThumbnail(
                        ((TaskLoader.TaskEntry) taskList.get(i)).taskInfo.id);
                Message msg = Message.obtain(handler, 1);
                msg.obj = thumbnail;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        }
        // Dismisses without showing when a split mode has no tasks.
        if (!showDialog) {
            super.dismiss();
            return;
        }
        if (contentLayout != null) {
            Bitmap bitmap = TaskViewManager.getInstance().getThumbnail();
            if (bitmap == null) {
                // With no captured screenshot, a fixed color is used as the background.
                contentLayout.setBackgroundColor(-1291845632);
            } else {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                if (dm != null && dm.widthPixels > 0 && dm.heightPixels > 0) {
                    Point point = new Point();
                    WindowManager wm = getContext().getSystemService(WindowManager.class);
                    if (wm != null) {
                        wm.getDefaultDisplay().getRealSize(point);
                    }

                    // The scale maps screen pixels onto bitmap pixels. Example: a 960 px wide
                    // bitmap on a 1920 px real width gives 0.5, so the top-left (w*0.5, h*0.5)
                    // region of the bitmap is stretched over the full display size.
                    float scale = (float) bitmap.getWidth() / (float) (point.x);
                    Rect src = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
                    // A new full-screen bitmap is allocated on each show.
                    Bitmap out = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(out);
                    canvas.drawBitmap(bitmap, new Rect(0, 0, (int) (dm.widthPixels * scale),
                            (int) (dm.heightPixels * scale)), src, null);
                    BitmapDrawable background = new BitmapDrawable(getContext().getResources(), out);
                    contentLayout.setBackground(background);
                } else {
                    SystemUiHelper.logVerbose("TaskSplitPreviewDialog", "get display metrics is null");
                }
            }
        }
        super.show();
    }
}
