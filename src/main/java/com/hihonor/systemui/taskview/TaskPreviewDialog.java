/*
 * Full-screen system dialog that lists recent tasks as thumbnails and lets the user switch to or
 * close them. getInstance keeps one shared dialog; show loads tasks into the TaskLoader cache,
 * uses a LinearLayout container for fewer than four tasks or the grid adapter otherwise, and
 * queues a thumbnail load per task on a five-thread pool. Results come back through the handler,
 * which finds each task again by id and redraws the active view. The listener classes here call
 * back into removeTask, removeFromList, addThumbnails and onTaskItemClicked, several of which
 * change the shared taskCache list, and dismiss shuts the pool down.
 */
package com.hihonor.systemui.taskview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.taskview.TaskLoader.TaskEntry;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TaskPreviewDialog
 *
 */
public final class TaskPreviewDialog extends Dialog {
    private static final String TAG = "TaskPreviewDialog";

    /**
     * The single dialog handed out by getInstance. It is created on the first call and cleared
     * only by clearInstance, so the context passed to later calls is ignored.
     */
    private static TaskPreviewDialog instance;

    private RelativeLayout rootLayout;

    /**
     * Holds up to four inflated thumbnail items and is shown instead of the grid while fewer than
     * four tasks are listed.
     */
    private LinearLayout thumbnailContainer;

    private ThumbnailGridView thumbnailGrid;

    /**
     * Package-visible because the listener classes read and change its task list directly; it is
     * set in onCreate only when a window exists.
     */
    TaskLoader taskCache;

    private TaskThumbnailAdapter adapter;

    /**
     * Visible only when more than eight tasks are listed, drawn at 0.8 alpha.
     */
    private HwImageView maskImage;

    private HwTextView emptyText;

    /**
     * Created fresh by each show and shut down and cleared by dismiss; refreshViews queues
     * thumbnail loads only while it is non-null.
     */
    private ExecutorService executor = null;
    /**
     * Last locale seen by configReceiver; it starts null, so the first configuration change after
     * creation always counts as a locale change.
     */
    private Locale locale;

    /**
     * Acts on configuration changes only when the locale differs from the stored one, so a change
     * that keeps the locale does nothing here.
     */
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || null == intent) {
                SystemUiHelper.logVerbose(TAG, "warning: intent is null");
                return;
            }
            String action = intent.getAction();
            if (null == action) {
                SystemUiHelper.logVerbose(TAG, "warning: action is null");
                return;
            }
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                Locale newLocale = context.getResources().getConfiguration().locale;
                if (!newLocale.equals(locale)) {
                    locale = newLocale;
                    // The empty-state text is set again from its resource so it picks up the
                    // string for the new locale.
                    emptyText.setText(com.hihonor.desktop.systemui.R.string.no_recent_task);
                    refreshViews();
                }
            }
        }
    };

    /**
     * create() runs onCreate right away, so the views and the receiver exist before getInstance
     * returns the dialog.
     */
    private TaskPreviewDialog(Context context) {
        super(context, Utils.getAndroidDialogStyleId());
        create();
    }

    /**
     * get instance
     *
     * @param context context
     * @return TaskPreviewDialog
     */
    public static synchronized TaskPreviewDialog getInstance(Context context) {
        if (instance == null) {
            instance = new TaskPreviewDialog(context);
        }
        return instance;
    }

    /**
     * Drops the dialog of the old context, so the next getInstance builds one from the new context.
     */
    static synchronized void clearInstance() {
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView below, or the platform throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            CharSequence ct = getContext().getResources().getString(com.hihonor.desktop.systemui.R.string.accessibility_recent);
            window.setTitle(ct);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.rootLayout = (RelativeLayout) View.inflate(getContext(),
                    com.hihonor.desktop.systemui.R.layout.recent_preview_dialog, null);
            this.thumbnailContainer = rootLayout.findViewById(com.hihonor.desktop.systemui.R.id.layout_thumbnail);
            this.thumbnailGrid = rootLayout.findViewById(com.hihonor.desktop.systemui.R.id.grid_thumbnail);
            // On desktop pads the grid margins and spacing are recomputed from the screen size.
            if (Utils.isDesktopPad()) {
                adjustGridViewSizeInPad(thumbnailGrid);
            }
            this.maskImage = rootLayout.findViewById(com.hihonor.desktop.systemui.R.id.image_mask);
            this.emptyText = rootLayout.findViewById(com.hihonor.desktop.systemui.R.id.no_recent_text);
            maskImage.setAlpha(0.8f);
            taskCache = new TaskLoader();
            taskCache.disableThumbnails();

            adapter = new TaskThumbnailAdapter();
            thumbnailGrid.setAdapter(adapter);
            // Both adapter listeners and the touch listener hold this dialog: grid close taps go
            // through removeTask and grid item taps through onTaskItemClicked.
            adapter.setOnItemCloseClickListener(new ItemCloseListener(this));
            adapter.setOnTaskItemClickListener(new TaskItemClickListener(this));
            thumbnailGrid.setTouchInvalidPositionListener(new TouchInvalidListener(this));

            HwImageView trash = rootLayout.findViewById(com.hihonor.desktop.systemui.R.id.image_trash);
            // The trash icon and the root layout each get a DialogDismissListener that differs
            // only in its second argument.
            trash.setOnClickListener(new DialogDismissListener(this, 0));
            rootLayout.setOnClickListener(new DialogDismissListener(this, 1));
            setContentView(rootLayout);

            // The full-screen size is applied through the window attributes after setContentView,
            // then the dim flag is cleared so only the background set by updateBackground covers
            // what is behind.
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attr.setTitle("TaskPreviewDialog");
            window.setAttributes(attr);
            window.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Registered once per created dialog; unregisterConfigReceiver undoes it, and a second
        // unregister makes unregisterReceiver throw IllegalArgumentException.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        getContext().registerReceiver(configReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void show() {
        // Returning while already showing keeps a second show from creating another pool and
        // reloading the list.
        if (isShowing()) {
            return;
        }
        // The pool has to exist before refreshViews, because refreshViews queues thumbnail loads
        // only when executor is non-null.
        executor = Executors.newFixedThreadPool(5);
        refreshViews();
        updateBackground();
        super.show();
    }

    /**
     * Sets the side margins to 8% of the screen width and the row spacing to 4% of its height; a
     * 2560x1600 screen gives 204 px on each side and 64 px between rows. It leaves the grid
     * unchanged when its layout params are not RelativeLayout ones.
     */
    private void adjustGridViewSizeInPad(ThumbnailGridView gridView) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        if (!(gridView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.leftMargin = (int) (dm.widthPixels * 0.08f);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.topMargin = 0;
        gridView.setLayoutParams(layoutParams);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing((int) (dm.heightPixels * 0.04f));
    }

    /**
     * Switches to a task only if indexOf still finds it in the cache list, moving it with type
     * argument 1, then asks TaskViewManager to dismiss its menu and removes the task's active id.
     */
    public static void moveTaskToFront(TaskPreviewDialog taskPreviewDialog, TaskEntry task) {
        if (task != null) {
            int indexInCurrentTaskList = taskPreviewDialog.taskCache.getTasks().indexOf(task);
            if (indexInCurrentTaskList == -1) {
                return;
            }
            ActivityManagerEx.moveTaskByType((SystemUIApplication) taskPreviewDialog.getContext().getApplicationContext(),
                    task.taskInfo.id, 0, null, 1);
            TaskViewManager.getInstance().dismissMenu();
            if (taskPreviewDialog.getContext().getApplicationContext() instanceof SystemUIApplication) {
                ((SystemUIApplication) taskPreviewDialog.getContext().getApplicationContext()).removeActiveId(task.taskInfo.id);
            }
        }
    }

    /**
     * Reloads the task list for user 0 and lays the views out for its size, then hands the list to
     * the adapter and queues one thumbnail load per task.
     */
    private void refreshViews() {
        int userId = 0;
        taskCache.loadTasks(userId, 0);
        ArrayList<TaskEntry> taskList = taskCache.getTasks();
        // With 9 tasks the mask shows and the grid loses its padding; with 8 the mask is hidden
        // and pads get 8% of screen height on top while other devices restore both XML paddings.
        if (taskList.size() > 8) {
            maskImage.setVisibility(View.VISIBLE);
            thumbnailGrid.setPadding(0, 0, 0, 0);
        } else {
            maskImage.setVisibility(View.GONE);
            if (Utils.isDesktopPad()) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                int paddingTop = (int) (dm.heightPixels * 0.08F);
                int bottomPadding = thumbnailGrid.getXmlPaddingBottom();
                thumbnailGrid.setPadding(0, paddingTop, 0, bottomPadding);
            } else {
                thumbnailGrid.setPadding(0, thumbnailGrid.getXmlPaddingTop(),
                        0, thumbnailGrid.getXmlPaddingBottom());
            }
        }
        if (taskList.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.INVISIBLE);
        }
        // force to use container view when there less than 4 thumbnails
        if (taskList.size() < 4) {
            thumbnailContainer.setVisibility(View.VISIBLE);
            thumbnailGrid.setVisibility(View.INVISIBLE);
            addThumbnails(taskList);
        } else {
            thumbnailContainer.setVisibility(View.INVISIBLE);
            thumbnailGrid.setVisibility(View.VISIBLE);
        }
        adapter.updateTasks(taskList, 0);
        thumbnailGrid.setAdapter(adapter);
        // The copy keeps each load's index pointing at the right entry even if a close removes
        // entries from the cache list before the load runs.
        ArrayList<TaskEntry> loadList = new ArrayList<>(taskList);
        for (int i = 0, size = loadList.size(); i < size; i++) {
            // When a locale change refreshes the views while the dialog is dismissed, the pool is
            // null and no loads are queued.
            if (executor != null) {
                // Each load gets a copy of the list and its index. The result returns through
                // handler with what=1, arg1 set to the index and arg2 set to the task id.
                executor.execute(new ThumbnailLoadTask(this, loadList, i));
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor during construction, so it runs on the
     * looper of the thread that builds the dialog. Results are matched back by the task id in arg2
     * rather than by arg1, because closes may have removed entries since the load was queued; a
     * task no longer listed gives -1 and its result is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                int index = indexOfTask(message.arg2);
                Object obj = message.obj;
                // A null bitmap fails the instanceof check, so a failed load changes nothing.
                if (obj instanceof Bitmap) {
                    Bitmap thumbnail = (Bitmap) obj;
                    if (taskCache.getTasks().size() > index && index >= 0) {
                        taskCache.getTasks().get(index).setThumbnail(thumbnail);
                        // While hidden the bitmap is only stored on the entry, and addThumbnails
                        // reads it back from there on the next rebuild.
                        if (isShowing()) {
                            // Under four tasks the whole container is rebuilt for each arriving
                            // bitmap; otherwise the adapter gets the list again and is told to
                            // redraw.
                            if (taskCache.getTasks().size() < 4) {
                                thumbnailGrid.setVisibility(View.INVISIBLE);
                                thumbnailContainer.setVisibility(View.VISIBLE);
                                addThumbnails(taskCache.getTasks());
                            } else {
                                adapter.updateTasks(taskCache.getTasks(), 0);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * loadThumbnail
     *
     * @param position thumbnail position
     */
    public static void loadThumbnail(TaskPreviewDialog taskPreviewDialog, List<TaskEntry> taskList, int position) {
        // Only the bitmap is fetched here; no view is touched, and the handler applies the result
        // on its own thread using the task id in arg2.
        Bitmap thumbnail = TaskLoader.loadThumbnail(taskList.get(position).taskInfo.id);
        Message message = Message.obtain(taskPreviewDialog.handler, 1);
        message.obj = thumbnail;
        message.arg1 = position;
        message.arg2 = taskList.get(position).taskInfo.id;
        taskPreviewDialog.handler.sendMessage(message);
    }

    /**
     * Linear search by task id over the current cache list, returning the first match or -1; ids
     * [12, 7, 30] with id 7 give 1.
     */
    private int indexOfTask(int taskId) {
        ArrayList<TaskEntry> tasks = taskCache.getTasks();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).taskInfo.id == taskId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes the task by id with the same type argument as the close-icon path, removes its active
     * id, then drops every cache entry with that id. If fewer than four remain, the container is
     * rebuilt and shown instead of the grid, so going from 4 tasks to 3 switches views; otherwise
     * the adapter gets the shortened list.
     */
    static void removeTask(TaskPreviewDialog taskPreviewDialog, int taskId) {
        SystemUIApplication systemUIApplication = (SystemUIApplication) taskPreviewDialog.getContext().getApplicationContext();
        ActivityManagerEx.moveTaskByType(systemUIApplication, taskId, 0, null, 2);
        systemUIApplication.removeActiveId(taskId);
        // Iterator.remove avoids the ConcurrentModificationException that removing through the
        // list during a for-each loop would raise.
        for (final Iterator<TaskEntry> iterator = taskPreviewDialog.taskCache.getTasks().iterator(); iterator.hasNext(); ) {
            if (iterator.next().taskInfo.id == taskId) {
                iterator.remove();
            }
        }
        if (taskPreviewDialog.taskCache.getTasks().size() < 4) {
            taskPreviewDialog.thumbnailGrid.setVisibility(View.INVISIBLE);
            taskPreviewDialog.thumbnailContainer.setVisibility(View.VISIBLE);
            taskPreviewDialog.addThumbnails(taskPreviewDialog.taskCache.getTasks());
        } else {
            taskPreviewDialog.adapter.setTasks(taskPreviewDialog.taskCache.getTasks());
            taskPreviewDialog.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops every entry with the id from the given list; TaskCloseClickListener passes the cache
     * list itself, so taskCache shrinks in place.
     */
    static void removeFromList(TaskPreviewDialog taskPreviewDialog, ArrayList<TaskEntry> taskList, int taskId) {
        for (final Iterator<TaskEntry> iterator = taskList.iterator(); iterator.hasNext(); ) {
            if (iterator.next().taskInfo.id == taskId) {
                iterator.remove();
            }
        }
    }

    /**
     * add thumbnail
     *
     * @param taskList tasks to show
     */
    void addThumbnails(ArrayList<TaskEntry> taskList) {
        thumbnailContainer.removeAllViewsInLayout();
        int num = taskList.size();
        for (int i = 0; (i < num) && (i < 4); i++) {
            final TaskEntry task = taskList.get(i);
            ViewGroup item = (ViewGroup) View.inflate(getContext(),
                    com.hihonor.desktop.systemui.R.layout.task_preview_thumbnail_item, null);
            item.setOnClickListener(new DialogActionListener(this, task, 0));
            PackageManager pm = getContext().getPackageManager();
            // Without a PackageManager the item is still added, but with no icon, title, close
            // listener or thumbnail.
            if (pm == null) {
                SystemUiHelper.logWarn(TAG, "package manager is null, return.");
            } else {
                ResolveInfo info = pm.resolveActivity(task.getIntent(), 0);
                CharSequence title = task.taskInfo.description;
                Drawable img = null;
                // When the intent does not resolve, the item gets no icon and keeps only the task
                // description as its title.
                if (info != null) {
                    if ("com.hihonor.desktop.explorer".equals(info.activityInfo.packageName)) {
                        Utils.IconHolder iconHolder = Utils.getFileManagerIcon(getContext());
                        if (iconHolder != null && iconHolder.getIcon() != null) {
                            img = iconHolder.getIcon();
                        }
                    }
                    // Also covers the special package when its icon lookup returns nothing.
                    if (img == null) {
                        img = Utils.loadAppIcon(getContext(), info, false, 0);
                    }
                    HwImageView icon = item.findViewById(com.hihonor.uikit.hwseekbar.R.id.icon);
                    icon.setImageDrawable(img);
                    // For an empty or null description, a second resolve with GET_META_DATA feeds
                    // Utils.getOemName, and the resolved activity's own label is used only when
                    // that resolve fails.
                    if (TextUtils.isEmpty(title)) {
                        ResolveInfo componentInfo =
                                pm.resolveActivity(task.getIntent(), PackageManager.GET_META_DATA);
                        if (componentInfo != null) {
                            title = Utils.getOemName(getContext(), componentInfo.activityInfo, pm);
                        } else {
                            title = info.activityInfo.loadLabel(pm);
                        }
                    }
                }
                HwTextView appName = item.findViewById(com.hihonor.uikit.hwseekbar.R.id.title);
                HwImageView closeIcon = item.findViewById(com.hihonor.desktop.systemui.R.id.close);
                appName.setText(title);
                closeIcon.setOnClickListener(new TaskCloseClickListener(this, task));
                // The thumbnail can still be null here; while showing with fewer than four tasks,
                // the handler calls this method again once the bitmap arrives.
                Bitmap thumbnail = task.getThumbnail();
                HwImageView thumbnailView = item.findViewById(com.hihonor.desktop.systemui.R.id.thumbnail);
                thumbnailView.setImageBitmap(thumbnail);
            }
            LinearLayout.LayoutParams containerParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            thumbnailContainer.addView(item, containerParams);
        }
        // Set here as well because the close paths rebuild the container without refreshViews, so
        // removing the last task must still show the empty text.
        if (taskList.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dismiss() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.dismiss();
    }

    /**
     * Switches to the tapped task only if it is still in the cache list, moving it with type
     * argument 1 as moveTaskToFront does, then asks TaskViewManager to dismiss its menu and
     * removes the task's active id.
     */
    void onTaskItemClicked(TaskEntry task) {
        if (task == null || taskCache == null || taskCache.getTasks() == null) {
            return;
        }
        int indexInCurrentTaskList = taskCache.getTasks().indexOf(task);
        if (indexInCurrentTaskList == -1) {
            return;
        }
        ActivityManagerEx.moveTaskByType((SystemUIApplication) getContext().getApplicationContext(),
                task.taskInfo.id, 0, null, 1);
        TaskViewManager.getInstance().dismissMenu();
        ((SystemUIApplication) getContext().getApplicationContext()).removeActiveId(task.taskInfo.id);
    }

    /**
     * Pairs with the registration in onCreate and should run before the dialog is dropped with
     * clearInstance.
     */
    public void unregisterConfigReceiver() {
        getContext().unregisterReceiver(configReceiver);
    }

    /**
     * Draws the screenshot held by TaskViewManager as the root background, cropped to the display
     * size and overlaid with a fill color; with no screenshot a plain fill color is used instead.
     * It returns leaving the background unchanged when the metrics are unusable or no
     * WindowManager is found.
     */
    void updateBackground() {
        if (rootLayout == null) {
            return;
        }
        Bitmap screenShot = TaskViewManager.getInstance().getThumbnail();
        if (screenShot == null) {
            rootLayout.setBackgroundColor(0xb3000000);
            return;
        }

        // The metrics come from the PC display context, while the real size comes from the cached
        // PC display when there is one, or else the default display.
        Context pcDisplayContext = Utils.getPcDisplayContext(getContext());
        DisplayMetrics dm = pcDisplayContext.getResources().getDisplayMetrics();
        if (dm == null || dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            SystemUiHelper.logVerbose(TAG, "get display metrics is null");
            return;
        }
        Point point = new Point();
        WindowManager systemService = getContext().getSystemService(WindowManager.class);
        if (systemService == null) {
            SystemUiHelper.logError(TAG, "windowManager is null.");
            return;
        }
        Display display = Utils.getCachedPcDisplay(getContext());
        if (display == null) {
            display = systemService.getDefaultDisplay();
        }
        display.getRealSize(point);
        // The screenshot-to-display width ratio is applied to both axes; a 1280-wide screenshot of
        // a 2560-wide display gives 0.5, so a 2560x1600 area reads the top-left 1280x800 of the
        // screenshot and stretches it over the whole background.
        float scaleX = screenShot.getWidth() / (float) (point.x);
        Rect outRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap targetBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Rect srcRect = new Rect(0, 0, (int) (dm.widthPixels * scaleX), (int) (dm.heightPixels * scaleX));
        canvas.drawBitmap(screenShot, srcRect, outRect, null);
        canvas.drawColor(0x44000000);
        Drawable background = new BitmapDrawable(getContext().getResources(), targetBitmap);
        rootLayout.setBackground(background);
    }
}
