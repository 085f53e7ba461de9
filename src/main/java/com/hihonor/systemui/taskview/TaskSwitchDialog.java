package com.hihonor.systemui.taskview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.android.widget.HwGridView;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

/**
 * Dialog for displaying and switching between recently used tasks.
 *
 * <p>This dialog provides a visual interface for users to view and switch between
 * recently used applications. It displays a list of recent tasks in a grid view
 * and supports navigation through keyboard shortcuts and item clicks.
 *
 * <p>The dialog supports:
 *      - Displaying a list of recently used tasks in a grid layout
 *      - Navigating between tasks using Tab key (and Shift+Tab for reverse navigation)
 *      - Launching selected tasks to the foreground
 *      - Dismissing the dialog when it loses window focus
 */
public final class TaskSwitchDialog extends Dialog {
    /**
     * One dialog until clearInstance. It keeps the context of the first caller, and later
     * contexts are ignored.
     */
    private static TaskSwitchDialog instance = null;

    private HwGridView gridView;
    TaskSwitchAdapter taskAdapter;
    private StatusBarManagerEx statusBarManager;

    /**
     * Private constructor for TaskSwitchDialog.
     *
     * @param context the context in which the dialog is running
     */
    private TaskSwitchDialog(Context context) {
        // create() runs onCreate now, so taskAdapter is ready before the first show().
        super(context, Utils.getAndroidDialogStyleId());
        create();
    }

    /**
     * Returns the singleton instance of TaskSwitchDialog.
     *
     * <p>This method implements a singleton pattern to ensure only one instance
     * of the dialog exists. The instance is created lazily on first access.
     *
     * @param context the context in which the dialog is running
     * @return the singleton instance of TaskSwitchDialog
     */
    public static synchronized TaskSwitchDialog getInstance(Context context) {
        // Synchronized so concurrent first calls cannot build two dialogs.
        if (instance == null) {
            instance = new TaskSwitchDialog(context);
        }
        return instance;
    }

    /**
     * Drops the dialog of the old context, so the next getInstance builds one from the new context.
     */
    static synchronized void clearInstance() {
        instance = null;
    }

    /**
     * Switches to the task at the specified index.
     *
     * <p>This method delegates to the TaskSwitchAdapter to move the specified
     * task to the foreground, effectively switching to that task.
     *
     * @param index the index of the task to switch to in the task list
     */
    final void switchToTask(int index) {
        // The adapter is null when the window or grid was missing in onCreate.
        if (taskAdapter != null) {
            taskAdapter.launchTaskAt(index);
        }
    }

    /**
     * Called when the dialog is being created.
     *
     * <p>This method initializes the dialog's window properties and sets up the UI
     * components including the grid view and adapter.
     *
     * @param savedInstanceState if the dialog is being re-initialized after being
     *        previously shut down, this Bundle contains the data it most
     *        recently supplied in onSaveInstanceState(Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window nothing is set up and taskAdapter stays null, so show() skips
        // reloading.
        if (window != null) {
            // Must come before setContentView, or the framework throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setTitle("TaskSwitchDialog");
            setContentView(R.layout.task_switch_layout);
            gridView = (HwGridView) findViewById(R.id.gridview_tasks);
            if (gridView == null) {
                SystemUiHelper.logError("TaskSwitchDialog", "mTaskContainer is null.");
            } else {
                taskAdapter = new TaskSwitchAdapter(gridView);
                TaskMoveCallback moveCallback = new TaskMoveCallback(this);
                taskAdapter.setTaskCloseClickListener(moveCallback);
                gridView.setAdapter(taskAdapter);
                View emptyView = findViewById(R.id.gridview_empty);
                // The empty view is shown in place of the grid when the adapter has no tasks.
                gridView.setEmptyView(emptyView);
                ItemClickHandler clickHandler = new ItemClickHandler(this);
                gridView.setOnItemClickListener(clickHandler);
            }
            statusBarManager = new StatusBarManagerEx();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.setTitle("TaskSwitchDialog");
            window.setAttributes(layoutParams);
            // Clears the dim behind the switcher.
            window.setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Runs on every dismissal path, including the loss of focus handled below, so the task
        // list is dropped each time.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (taskAdapter != null) {
                    taskAdapter.onDialogDismissed();
                }
            }
        });
    }

    /**
     * Handles key press events, particularly for Tab navigation.
     *
     * <p>This method processes key presses to enable keyboard navigation through
     * the task list. The Tab key moves selection forward (or backward with Shift),
     * while other keys are passed to the default handler.
     *
     * @param keyCode the key code of the key that was pressed
     * @param event the KeyEvent object containing full information about the event
     * @return true if the event was handled, false otherwise
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tab is always consumed, even while hidden, so it never reaches default handling. Shift
        // reverses the direction.
        if (keyCode == KeyEvent.KEYCODE_TAB) {
            if (!isShowing()) {
                return true;
            }
            if (taskAdapter != null) {
                boolean flag = event.isShiftPressed();
                taskAdapter.moveSelection(!flag);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when the dialog is started.
     *
     * <p>This method applies a status bar disable flag while the dialog is displayed.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        // Paired with onStop, so the status bar flags are restored whenever the dialog stops.
        statusBarManager.disable(getContext(), 65536);
    }

    /**
     * Called when the dialog is stopped.
     *
     * <p>This method clears the status bar disable flags when the dialog is no longer
     * displayed.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        statusBarManager.disable(getContext(), StatusBarManagerEx.getDisableNoneFlag());
    }

    /**
     * Called when the window focus changes.
     *
     * <p>This method dismisses the dialog when it loses window focus.
     *
     * @param hasFocus whether the window has focus
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, such as a click on another window, closes the switcher.
        if (hasFocus) {
            return;
        }
        dismiss();
    }

    /**
     * Displays the dialog and reloads the task list.
     *
     * <p>This method refreshes the list of recent tasks, then selects the task
     * after the first one (ALT+Tab behavior) and shows the dialog.
     */
    @Override
    public final void show() {
        // Repeat calls would reload and move the selection under a visible dialog, so they are
        // ignored.
        if (isShowing()) {
            return;
        }
        if (taskAdapter != null && gridView != null) {
            taskAdapter.reloadTasks();
            gridView.setAdapter(taskAdapter);
            // reloadTasks selects index 0, so this preselects the second task. With a single task
            // the selection wraps back to 0, since (0+1)%1 = 0.
            taskAdapter.moveSelection(true);
        }
        super.show();
    }
}
