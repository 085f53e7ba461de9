/*
 * Keeps a horizontal row of AppIcon views: one for each pinned app, and one for each
 * package-and-user pair that has a running task on a PC dynamic stack. Task events from
 * remoteTaskCallback become Messages on handler. Handler work adds and removes task entries on
 * icons, keeps taskPackageMap (stack id to package) in step with them, moves the focus mark and
 * works out the dock light state reported through DockLightListener. Receivers registered in
 * onAttachedToWindow and dropped in onDetachedFromWindow handle package and user changes, locale
 * changes and add-to-dock requests. Pinned icons are saved by saveDockPackages as "package" or
 * "package#userId" and read back in the constructor; mouse callbacks on the icons launch apps,
 * switch tasks or open a task list or context menu held in fields.
 */
package com.hihonor.systemui.dock;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.app.HwRecentTaskInfoEx;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.AppLabelMap;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.MouseViewTouchListener;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.mk.activity.ImitateActivity;
import com.hihonor.systemui.taskview.TaskSwitchDialog;
import com.hihonor.systemui.taskview.TaskViewManager;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import remote.AudioCallbackRegistry;
import remote.AudioRouteCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Listens to the context menus and task-list panels it creates, so onMenuClosed and onWindowClosed
 * can null the contextMenuWindow and taskListPanel fields; isShowing and the click handlers decide
 * what to do from whether those fields are null.
 */
public class AppPanel extends LinearLayout implements ContextMenuWindow.MenuClosedListener, TaskListPanel.WindowClosedListener {

    private static final String TAG = "AppPanel";

    /**
     * Message codes sent by remoteTaskCallback and handled in handler; arg1 always holds the stack
     * id, and obj holds a ComponentName for task creation or a package name for relaunch requests.
     */
    private static final int SHOW_LIGHT_LAUNCH_NOTE_MSG = 1;
    private static final int SHOW_LIGHT_FINISH_TASK_MSG = 2;
    private static final int SHOW_LIGHT_BRING_TO_FRONT_MSG = 3;
    private static final int SHOW_LIGHT_LAUNCH_WITH_MSG = 4;
    private static final int SHOW_RELAUNCH_DIALOG_MSG = 5;

    /**
     * Built when the class loads from a vendor-lowercase constant; a click on an icon with this
     * package and no tasks goes through launchApp rather than the icon's stored launch activity.
     */
    public static final String pcWorksPackage = "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".works";

    /**
     * Static, so one lock is shared by every AppPanel; it guards dockLightListener and the
     * read-compare-write of isDockLight in setDockLight.
     */
    private static final Object dockLightLock = new Object();

    /**
     * Set only for non-mouse long presses in onMouseLongPress; longPressRunnable reads it and
     * cancelLongPress clears it.
     */
    private View longPressView;

    /**
     * Position given to icons created without an explicit index; createAppIcon increments it for
     * every icon, and it is decremented when handleTaskFinished removes an unpinned icon or
     * removePinedAppIcon drops the hidden explorer icon.
     */
    private int nextIconPosition;
    TaskListPanel taskListPanel = null;
    private Context context;
    private ContextMenuWindow contextMenuWindow;
    /**
     * The hidden explorer icon from addPinedAppIcon; while it is non-null further calls add
     * nothing.
     */
    private AppIcon pinedAppIcon;
    private Dock dock;
    private SharedPrefsHelper preferences;
    private DragAppPanel dragAppPanel;
    private DockLightListener dockLightListener;

    /**
     * Starts null, so the first ACTION_CONFIGURATION_CHANGED always counts as a locale change
     * (Locale.equals(null) is false) and relabels every icon.
     */
    private Locale currentLocale;

    /**
     * Tracks whether userPackageReceiver is registered so ACTION_USER_ADDED does not register it a
     * second time; cleared when it is unregistered on user removal or detach.
     */
    private boolean isUserPackageReceiverRegistered = false;

    /**
     * Handles package broadcasts for the primary user; the bare package name it passes carries no
     * "#" suffix, so handleRemovePackage and handlePackageReplaced treat it as user 0.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SystemUiHelper.logWarn(TAG, "onReceive: intent is null");
                return;
            }
            // The shared app list is reloaded for every action, ADDED and CHANGED included, before
            // any icon is touched, so later lookups by updateAppIcon and addIconForPackage see the
            // new install state.
            AppListCache.getInstance().loadApps(AppPanel.this.context);
            String action = intent.getAction();
            // For a "package:" data URI the scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // EXTRA_REPLACING is true when the removal is part of an update; the icon is then
                // left in place and the following ACTION_PACKAGE_REPLACED updates it instead.
                boolean replacing = SystemUiHelper.getBooleanExtra(intent, Intent.EXTRA_REPLACING);
                if (!replacing)
                    handleRemovePackage(AppPanel.this, packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                handlePackageReplaced(AppPanel.this, packageName);
            } else {
                SystemUiHelper.logWarn(TAG, "onReceive: no match any condition");
            }
        }
    };

    /**
     * Registered for all users in onAttachedToWindow; it follows the lifecycle of the user id that
     * Utils.getPcWindowMode returns and re-scans profiles on every event.
     */
    BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SystemUiHelper.logWarn(TAG, "onReceive: intent is null");
                return;
            }
            String action = intent.getAction();
            // A missing EXTRA_USER_HANDLE gives 0, which then matches only work done for the
            // primary user.
            final int userId = SystemUiHelper.getIntExtra(intent, Intent.EXTRA_USER_HANDLE, 0);
            // Runs before the branches so Utils.getPcWindowMode and the grayscale flag already
            // reflect the user change they compare against.
            updateManagedUserState();
            // Icon removal for a removed user is delayed by 1000 ms. The per-user package receiver
            // is dropped now and marked as unregistered, so that a later added user registers it again.
            if (Intent.ACTION_USER_REMOVED.equals(action)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeIconsForUser(userId);
                    }
                }, 1000);
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered; that case is logged and ignored.
                    AppPanel.this.context.unregisterReceiver(userPackageReceiver);
                } catch (Exception e) {
                    SystemUiHelper.logWarn(TAG, "warning: Exception");
                }
                isUserPackageReceiverRegistered = false;
            } else if (Intent.ACTION_USER_ADDED.equals(action)) {
                int pcWindowMode = Utils.getPcWindowMode();
                // The per-user package receiver is registered only when a non-zero id is stored,
                // that id is not the user just added, and it is not registered yet.
                if (pcWindowMode != 0 && pcWindowMode != userId) {
                    if (!isUserPackageReceiverRegistered) {
                        registerPackageReceiver();
                    }
                }
            } else if (Intent.ACTION_USER_STOPPED.equals(action)) {
                // Stopping or starting the tracked user reloads every icon drawable after
                // updateManagedUserState has reset the grayscale flag from the user's running
                // state.
                if (Utils.getPcWindowMode() == userId) {
                    refreshAllIcons();
                }
            } else if (Intent.ACTION_USER_STARTED.equals(action)) {
                if (Utils.getPcWindowMode() == userId) {
                    refreshAllIcons();
                }
            } else {
                SystemUiHelper.logWarn(TAG, "onReceive: no match any condition");
            }
        }
    };

    /**
     * Registered for the single user returned by Utils.getPcWindowMode; it refreshes that user's
     * cached list and tags the package with "#userId" so the handlers touch only that user's
     * icons, e.g. "com.example.app#10" becomes package "com.example.app" and user 10.
     */
    BroadcastReceiver userPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either a null context or a null intent returns here, although the log text names
            // only the context.
            if (context == null || intent == null) {
                SystemUiHelper.logVerbose(TAG, "warning: context is null");
                return;
            }
            final int userId = Utils.getPcWindowMode();
            AppListCache.getInstance().refreshApps(AppPanel.this.context, userId);
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                boolean replacing = SystemUiHelper.getBooleanExtra(intent, Intent.EXTRA_REPLACING);
                if (!replacing) {
                    handleRemovePackage(AppPanel.this, packageName + "#" + String.valueOf(userId));
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                handlePackageReplaced(AppPanel.this, packageName + "#" + String.valueOf(userId));
            } else {
                SystemUiHelper.logWarn(TAG, "onReceive: no match any condition");
            }
        }
    };

    /**
     * Actions from the context menu of one AppIcon; onRelaunchApp, onAppToVerticalClick and
     * onApplyTabletClick do nothing.
     */
    ContextMenuWindow.MenuItemClickListener menuItemClickListener = new ContextMenuWindow.MenuItemClickListener() {
        @Override
        public void onExitClick(AppIcon appIcon) {
            if (appIcon == null) {
                SystemUiHelper.logWarn(TAG, "onExitClick: appIcon is null");
                return;
            }
            ArrayList<AppEntry> list = appIcon.getTaskList();
            // The kill flag is set before the empty check, so it is set even when the icon has no
            // tasks.
            appIcon.setCanKillProcess(true);
            if (list.size() == 0) {
                return;
            }
            int size = list.size();
            // On a desktop pad, call apps only have each task moved backwards by reflection; their
            // task list is kept and no exit event is reported.
            if (Utils.isDesktopPad() && AppLabelMap.CALL_APPS.contains(appIcon.getPackageName())) {
                for (int i = 0; i < size; i++) {
                    AppEntry appEntry = list.get(i);
                    SystemUiHelper.invokeStaticMethod("com.hihonor.android.app.HwActivityTaskManager", "moveTaskBackwards", new Class [] {int.class}, new Object[] {appEntry.getStackId()});
                }
                SystemUiHelper.logVerbose(TAG, "onExitClick : task" + appIcon.getPackageName());
                return;
            }
            for (int i = 0; i < size; i++) {
                AppEntry appEntry = list.get(i);
                // Each task is moved with type 2 and dropped from the application's active ids.
                ActivityManagerEx.moveTaskByType(context,
                        appEntry.getStackId(), 0,
                        null, 2);
                ((SystemUIApplication) (context.getApplicationContext())).removeActiveId(appEntry.getStackId());
            }
            // The icon's list is emptied at once; taskPackageMap still holds the stack ids, so
            // later finish messages still reach handleTaskFinished for this package.
            appIcon.getTaskList().clear();
            String kv = "{exitApp:%s}";
            kv = String.format(Locale.ROOT, kv, appIcon.getPackageName());
            Utils.reportHiViewEvent(16, context, kv);
        }

        @Override
        public void onFullscreenClick(AppIcon appIcon) {
            if (appIcon == null) {
                return;
            }
            // Only the first entry is used; setFullscreenState shows this item only when the icon
            // has exactly one task whose layout mode is fullscreenable, so the list is not empty
            // then.
            AppEntry appEntry = appIcon.getTaskList().get(0);
            int stackId = appEntry.getStackId();
            try {
                // The cached flag picks the direction: not fullscreen resizes with the all -1
                // rect, fullscreen restores with -1 arguments.
                if (!appEntry.isFullscreen()) {
                    HwPCManagerEx.hwResizeTask(stackId, new Rect(-1, -1, -1, -1));
                } else {
                    HwPCManagerEx.hwRestoreTask(stackId, -1f, -1f);
                }
                // The flag and the menu checkbox flip only after the remote call returned; on
                // RemoteException neither changes and the task is not moved to the front.
                appEntry.setFullscreen(! appEntry.isFullscreen());
                appIcon.setItemFullscreenChecked(appEntry.isFullscreen());
                ActivityManagerEx.moveTaskByType(context, stackId, 0, null, 1);
                ((SystemUIApplication) (context.getApplicationContext())).removeActiveId(stackId);
            } catch (RemoteException e) {
                SystemUiHelper.logWarn(TAG, "warning: RemoteException");
            }
        }

        @Override
        public void onRelaunchApp(AppIcon appIcon) {

        }

        @Override
        public void onAppToVerticalClick(AppIcon appIcon) {

        }
        @Override
        public void onLockUnlockClick(AppIcon appIcon) {
            if (appIcon == null) {
                return;
            }
            // Unpinning removes the icon only when it has no tasks, so a running app keeps an
            // unpinned icon; both paths save the pinned list afterwards.
            if (appIcon.isPinedApp()) {
                appIcon.setIsPinedApp(false);
                int taskCount = appIcon.getTaskCount();
                if (taskCount == 0)
                    removeView(appIcon);
            } else {
                // Pinning reports event 13 with the package name before the flag changes.
                String kv = "{pinedApp:%s}";
                kv = String.format(Locale.ROOT, kv, appIcon.getPackageName());
                Utils.reportHiViewEvent(13, context, kv);
                appIcon.setIsPinedApp(true);
            }
            saveDockPackages();
        }

        @Override
        public void onApplyTabletClick(AppIcon appIcon) {

        }

        @Override
        public void onNewWindow(AppIcon appIcon) {
            if (appIcon == null) {
                SystemUiHelper.logWarn(TAG, "warning: onNewWindow appIcon is null");
                return;
            }
            // FLAG_ACTIVITY_MULTIPLE_TASK together with FLAG_ACTIVITY_NEW_TASK starts the launch
            // activity in a new task even when one exists; it is started through getContext() with
            // no user handle, unlike the title and click paths.
            ComponentName cn = new ComponentName(appIcon.getPackageName(), appIcon.getAppLaunchActivityName());
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SystemUiHelper.logWarn(TAG, " fail to start activity.intent:" + intent);
            }
        }

        @Override
        public void onTitleClick(AppIcon appIcon) {
            if (appIcon == null) return;

            // Same launch choice as a click on an icon with no tasks: works package via launchApp,
            // the voice assistant via launchVoice, anything else as the icon's user; event 15
            // follows in all three cases.
            if (appIcon.getTaskCount() == 0) {
                if (AppPanel.pcWorksPackage.equals(appIcon.getPackageName())) {
                    launchApp(appIcon.getContext(), appIcon.getPackageName());
                } else if (ImitateActivity.voiceAssistantPackage.equals(appIcon.getPackageName())) {
                    launchVoice(appIcon.getContext());
                } else {
                    ComponentName cn = new ComponentName(appIcon.getPackageName(), appIcon.getAppLaunchActivityName());
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        ContextEx.startActivityAsUser(appIcon.getContext(), intent, null,
                                UserHandleEx.getUserHandle(appIcon.getUserId()));
                    } catch (ActivityNotFoundException e) {
                        SystemUiHelper.logWarn(TAG, " fail to start activity.intent:" + intent);
                    }
                }
                String kv = "{startApp:%s}";
                kv = String.format(Locale.ROOT, kv, appIcon.getPackageName());
                Utils.reportHiViewEvent(15, context, kv);
            } else {
                // With tasks, the first entry is brought to the front with type 1 and the task
                // list is closed.
                int taskId = appIcon.getTaskList().get(0).getStackId();
                ActivityManagerEx.moveTaskByType(context, taskId, 0, null, 1);
                dismissTaskList();
                ((SystemUIApplication) (context.getApplicationContext())).removeActiveId(taskId);
            }
        }
    };

    /**
     * Given to every AppIcon in createAppIcon; the implementation below drives the single
     * dockTipWindow.
     */
    public interface HoverListener {
        void onHoverEnter(AppIcon appIcon);

        void onHoverExit(AppIcon appIcon);
    }

    /**
     * Called from setDockLight only when the computed value differs from isDockLight, while
     * holding dockLightLock.
     */
    public interface DockLightListener {
        void onLight(boolean isLight);
    }

    /**
     * Set through setScroller; used by the mouse callbacks and handed to IconScrollRunnable. The
     * constructor creates only pinned icons, which post no scroll, so it may still be null then.
     */
    DockArrowController scroller;

    /**
     * Starts true; setDockLight returns early whenever the new value equals it, so the listener
     * hears only changes.
     */
    private boolean isDockLight = true;
    /**
     * -1 means no focused task; the handler writes -1 when it is told no task is in front.
     */
    private int focusedTaskId = -1;
    long lastClickTime = 0;
    /**
     * Stack id to package name for every task the dock holds; a key's presence decides whether a
     * front move adds a task or only refocuses, whether a finish is handled at all, and what
     * hasNoTasks returns. getRunningTask fills it by task id, addTask by the entry's stack id.
     */
    private HashMap<Integer, String> taskPackageMap = new HashMap<Integer, String>();

    /**
     * Created lazily on the first hover and removed on hover exit or in dismissPopups; hoveredIcon
     * is the icon it was last shown for.
     */
    private DockAppTipWindow dockTipWindow = null;
    private AppIcon hoveredIcon = null;
    /**
     * Set by a click so the hover-enter that follows on the same icon shows no tip; cleared by
     * that hover-enter.
     */
    private AppIcon clickedIcon = null;

    /**
     * Each callback only copies its arguments into a Message for handler, so every dock change
     * runs on the handler's thread whatever thread calls back.
     */
    private AudioRouteCallback remoteTaskCallback = new AudioRouteCallback() {
        @Override
        public final void onRelaunchRequested(int stackId, String packageName) {
            Message msg = Message.obtain();
            msg.what = SHOW_RELAUNCH_DIALOG_MSG;
            msg.arg1 = stackId;
            msg.obj = packageName;
            handler.sendMessage(msg);
        }

        @Override
        public final void onTaskCreated(int stackId, ComponentName cmp) {
            Message msg = Message.obtain();
            msg.what = SHOW_LIGHT_LAUNCH_NOTE_MSG;
            msg.arg1 = stackId;
            msg.obj = cmp;
            handler.sendMessage(msg);
        }

        @Override
        public final void onTaskRemoved(int stackId) {
            Message msg = Message.obtain();
            msg.what = SHOW_LIGHT_FINISH_TASK_MSG;
            msg.arg1 = stackId;
            handler.sendMessage(msg);
        }

        @Override
        public final void onTaskStateChanged(int stackId) {
            Message msg = Message.obtain();
            msg.what = SHOW_LIGHT_LAUNCH_WITH_MSG;
            msg.arg1 = stackId;
            handler.sendMessage(msg);
        }

        @Override
        public final void onTaskMovedToFront(int stackId) {
            Message msg = Message.obtain();
            msg.what = SHOW_LIGHT_BRING_TO_FRONT_MSG;
            msg.arg1 = stackId;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this view; all icon and map changes from task events run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int stackId = msg.arg1;
            SystemUiHelper.logDebug(TAG, "handleMessage what is:" + msg.what);
            switch (msg.what) {
                case SHOW_LIGHT_LAUNCH_NOTE_MSG:
                    try {
                        // A new task is added as in front, which also moves the focus; the note
                        // resize runs only when the top activity has a package, and the light is
                        // recomputed from the same info.
                        HwRecentTaskInfoEx mHwRecentTaskInfo = HwPCManagerEx.getHwRecentTaskInfo(stackId);
                        if (null != mHwRecentTaskInfo) {
                            addTask(mHwRecentTaskInfo, true);
                            if (mHwRecentTaskInfo.getTopActivity() != null
                                    && mHwRecentTaskInfo.getTopActivity().getPackageName() != null) {
                                launchNotepadScrawlFullscreenFirst(mHwRecentTaskInfo);
                            }
                            setDockLight(mHwRecentTaskInfo);
                        }
                        // The first-launch tip is checked from msg.obj even when no task info came
                        // back.
                        Object cmp_obj = msg.obj;
                        if (cmp_obj instanceof ComponentName) {
                            ComponentName cmp = (ComponentName) cmp_obj;
                            showTipWhenPart3AppFirstLaunch(cmp);
                        }
                    } catch (RemoteException e) {
                        SystemUiHelper.logWarn(TAG, "warning occur RemoteException");
                    } catch (BadParcelableException e1) {
                        SystemUiHelper.logError(TAG, "BadParcelableException !");
                    }
                    break;
                case SHOW_RELAUNCH_DIALOG_MSG:
                    // The stored flag means the user asked to skip the dialog, so true sends the
                    // move broadcast at once; a non-String obj becomes "".
                    boolean showAgain = preferences.getBoolean("is_relaunch_dialog_not_show_again", false);
                    if (showAgain) {
                        sendMoveTaskBroadcast(AppPanel.this, msg.obj instanceof String ? String.valueOf(msg.obj) : "", msg.arg1);
                    } else {
                        showRelaunchDialog(msg.obj instanceof String ? String.valueOf(msg.obj) : "", msg.arg1);
                    }
                    break;
                case SHOW_LIGHT_FINISH_TASK_MSG:
                    // Whether the task was focused is read before handleTaskFinished removes it;
                    // only the end of the focused task turns the light back on, because
                    // setDockLight(null) computes true.
                    boolean isFocusedTask = focusedTaskId == stackId;
                    handleTaskFinished(stackId);
                    if (isFocusedTask) {
                        setDockLight(null);
                    }
                    break;
                case SHOW_LIGHT_BRING_TO_FRONT_MSG:
                    // -1 means no task is in front: every icon's focus mark is cleared and the
                    // light is turned on. On a desktop pad this is skipped when the running top
                    // task is one the dock tracks.
                    if (stackId == -1) {
                        ActivityManager.RunningTaskInfo topTaskInfo = Utils.getTopTaskInfo();
                        if (!Utils.isDesktopPad() || topTaskInfo == null || !taskPackageMap.containsKey(topTaskInfo.id)) {
                            setFocusedTask(stackId);
                            focusedTaskId = stackId;
                            setDockLight(null);
                        }
                    } else {
                        // A real stack id goes through handleTaskMoveToFront, which adds unknown
                        // tasks and refocuses known ones.
                        handleTaskMoveToFront(stackId);
                    }
                    break;
                case SHOW_LIGHT_LAUNCH_WITH_MSG:
                    try {
                        // A state change only recomputes the light; icons and taskPackageMap are
                        // left as they are.
                        HwRecentTaskInfoEx mHwRecentTaskInfo = HwPCManagerEx.getHwRecentTaskInfo(stackId);
                        if (mHwRecentTaskInfo != null && !mHwRecentTaskInfo.isEmpty()) {
                            setDockLight(mHwRecentTaskInfo);
                        }
                    } catch (RemoteException e) {
                        SystemUiHelper.logWarn(TAG, "warning: RemoteException!");
                    }
                default:
                    break;
            }
        }
    };

    private HoverListener hoverListener = new HoverListener() {
        @Override
        public void onHoverEnter(AppIcon view) {
            // The first hover-enter on the icon just clicked is swallowed and clears clickedIcon,
            // so the tip does not appear under the pointer right after a click.
            if (clickedIcon == view) {
                clickedIcon = null;
                return;
            }
            // Tips show only while no context menu is showing and no task list is open.
            if ((null == contextMenuWindow || !contextMenuWindow.isShowing()) && null == taskListPanel) {
                if (dockTipWindow == null) {
                    dockTipWindow =new DockAppTipWindow(view);
                }
                hoveredIcon = view;
                dockTipWindow.showTip(view);
            }
        }

        @Override
        public void onHoverExit(AppIcon view) {
            // With a popup open the tip is only hidden and its window kept; otherwise the window
            // is removed and forgotten only when the pointer leaves the icon it was shown for.
            if ((null != contextMenuWindow && contextMenuWindow.isShowing()) || null != taskListPanel) {
                if (dockTipWindow != null) {
                    dockTipWindow.hideTip();
                }
            } else {
                if (dockTipWindow != null && hoveredIcon != null && hoveredIcon==view) {
                    dockTipWindow.removeWindow();
                    dockTipWindow = null;
                }
            }
        }
    };

    private final BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SystemUiHelper.logVerbose(TAG, "warning: intent is null");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                SystemUiHelper.logVerbose(TAG, "warning: action is null");
                return;
            }
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                // Only a locale change relabels icons; other configuration changes end here.
                final Locale newLocale = AppPanel.this.getResources().getConfiguration().locale;
                if (!newLocale.equals(currentLocale)) {
                    currentLocale = newLocale;
                    // The child count is read now, and the relabel loop runs later from the view's
                    // message queue.
                    final int childCount = getChildCount();
                    AppPanel.this.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < childCount; i++) {
                                View view = AppPanel.this.getChildAt(i);
                                if (view instanceof AppIcon) {
                                    AppIcon icon = (AppIcon) view;
                                    updateAppLabel(icon);
                                }
                            }
                        }
                    });

                }
            }
        }
    };

    /**
     * Opens the context menu for a touch long press after the icon drag has started, then clears
     * longPressView through cancelLongPress.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressView != null) {
                showContextMenu(AppPanel.this, longPressView);
                cancelLongPress();
            }
        }
    };

    public void setDragAppPanel(DragAppPanel dragAppPanel) {
        this.dragAppPanel = dragAppPanel;
    }

    public void setDockLightListener(DockLightListener dockLightListener) {
        // Holds the same lock as setDockLight so the listener cannot change in the middle of a
        // notification.
        synchronized ((dockLightLock)) {
            this.dockLightListener = dockLightListener;
        }
    }

    /**
     * Shared by the MouseViewTouchListener of every icon; clicks and the plain OnClickListener
     * both end in onMouseScroll.
     */
    private MouseViewCallback touchListener = new MouseViewCallback() {
        @Override
        public boolean onMouseDown(MotionEvent event, View view) {
            return false;
        }

        @Override
        public boolean onMouseUp(MotionEvent event, View view) {
            // Closes startup, notification center and task views first; a second mouse-up on the
            // icon whose menu is open closes all popups instead of reopening it.
            dock.cancelStartup();
            dock.getNotifyEntry().hideNotificationCenter();
            TaskViewManager.getInstance().dismissAll();
            if (contextMenuWindow != null && contextMenuWindow.getTag() == view) {
                dismissAll();
                return true;
            }
            showContextMenu(AppPanel.this, view);
            return true;
        }

        @Override
        public boolean onMouseFling(MotionEvent event, MotionEvent event0, float v, float v1, View view) {
            return false;
        }

        @Override
        public boolean onMouseScroll(MotionEvent event, View view) {
            // The main click handler despite its name: after closing the other dock popups it
            // picks an action by task count, 0 launches, 1 switches the task, and more toggles the
            // task list. The event argument is not read, which the null event from the icon's
            // OnClickListener relies on.
            dock.cancelStartup();
            dock.getNotifyEntry().hideNotificationCenter();
            TaskViewManager.getInstance().dismissAll();
            DockAudioWindow.getInstance(context).dismissDialog();
            scroller.hideArrowsIfFits();
            if (!(view instanceof AppIcon)) {
                return false;
            }
            AppIcon appIcon = (AppIcon) view;
            // Remembered so the next hover-enter on this icon shows no tip.
            clickedIcon = appIcon;
            int taskCount = appIcon.getTaskCount();
            switch (taskCount) {
                case 0:
                    dismissAll();
                    if (AppPanel.pcWorksPackage.equals(appIcon.getPackageName())) {
                        launchApp(view.getContext(), appIcon.getPackageName());
                    } else if (ImitateActivity.voiceAssistantPackage.equals(appIcon.getPackageName())) {
                        launchVoice(view.getContext());
                    } else {
                        ComponentName app = new ComponentName(appIcon.getPackageName(), appIcon.getAppLaunchActivityName());
                        Intent intent = new Intent();
                        intent.setComponent(app);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            ContextEx.startActivityAsUser(view.getContext(), intent, null,
                                    UserHandleEx.getUserHandle(appIcon.getUserId()));
                        } catch (ActivityNotFoundException e) {
                            SystemUiHelper.logWarn(TAG, " fail to start activity.intent:" + intent);
                        }
                    }
                            // A launch from the dock reports two events, 14 as a dock start and 15
                            // as a generic start.
                            String kv = "{startAppFromDock:%s}";
                    kv = String.format(Locale.ROOT, kv, appIcon.getPackageName());
                    Utils.reportHiViewEvent(14, context, kv);
                    kv = "{startApp:%s}";
                    kv = String.format(Locale.ROOT, kv, appIcon.getPackageName());
                    Utils.reportHiViewEvent(15, context, kv);
                    break;
                case 1:
                    int taskId = appIcon.getTaskList().get(0).getStackId();

                    // With one task: if a popup is open it is closed and the task brought forward;
                    // an unfocused task is brought forward; the already focused task is moved
                    // backwards, so repeated clicks alternate.
                    if (taskListPanel != null || contextMenuWindow != null) {
                        dismissAll();
                        ActivityManagerEx.moveTaskByType(context, taskId, 0, null, 1);
                        ((SystemUIApplication) (context.getApplicationContext())).removeActiveId(taskId);
                    } else if (focusedTaskId != taskId) {
                        ActivityManagerEx.moveTaskByType(context, taskId, 0, null, 1);
                        ((SystemUIApplication) (context.getApplicationContext())).removeActiveId(taskId);
                    } else {
                        SystemUiHelper.invokeStaticMethod("com.hihonor.android.app.HwActivityTaskManager", "moveTaskBackwards", new Class[] { int.class }, new Object[] { taskId });
                    }
                    break;
                default:
                    // Clicking the icon whose task list or menu is open closes it; any other icon
                    // replaces the open popup with a new task list tagged with that icon.
                    if ((taskListPanel != null && view.equals(taskListPanel.getTag())) ||
                            (contextMenuWindow != null && view.equals(contextMenuWindow.getTag()))) {
                        dismissAll();
                    } else {
                        if (taskListPanel != null || contextMenuWindow != null) {
                            dismissAll();
                        }
                        taskListPanel = new TaskListPanel(view.getContext(), appIcon.getTaskList(),
                                AppPanel.this);
                        taskListPanel.setTag(view);
                        taskListPanel.showAtView(view);
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean onMouseClick(MotionEvent event, View view) {
            return onMouseScroll(event, view);
        }

        @Override
        public void onMouseLongPress(MotionEvent event, View view) {
            // Every long press closes popups; only AppIcon views start a drag, which needs
            // setDragAppPanel to have run.
            if (event == null || view == null) {
                SystemUiHelper.logWarn(TAG, "onLongPress: event or view is null");
                return;
            }
            scroller.hideArrowsIfFits();
            dismissAll();
            if (view instanceof AppIcon) {
                dragAppPanel.init(AppPanel.this);
                dragAppPanel.startIconDrag(event, view);
                dragAppPanel.resetDragViewScale();
                // Mouse long presses only drag; other tool types also open the context menu
                // through longPressRunnable, posted so it runs after this callback returns.
                if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
                    longPressView = view;
                    AppPanel.this.postDelayed(longPressRunnable, 0L);
                }
            }
        }
    };

    /**
     * Handles the local "action_add_to_dock" broadcast carrying pkg_name, screen coordinates
     * point_x and point_y, and user_id; an existing icon for that package and user is moved to the
     * drop point and pinned, otherwise a pinned icon is created there.
     */
    private BroadcastReceiver addToDockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SystemUiHelper.logWarn(TAG, "onReceive: intent is null");
                return;
            }
            String packageName = SystemUiHelper.getStringExtra(intent, "pkg_name");
            int touchPointX = SystemUiHelper.getIntExtra(intent, "point_x", -1);
            int touchPointY = SystemUiHelper.getIntExtra(intent, "point_y", -1);
            int userId = SystemUiHelper.getIntExtra(intent, "user_id", 0);
            int[] location = new int[2];
            AppPanel.this.getLocationOnScreen(location);
            // Screen coordinates become panel coordinates: point_x 500 with the panel at screen x
            // 100 gives 400, which is tested against each child's hit rect.
            touchPointX = touchPointX - location[0];
            touchPointY = touchPointY - location[1];
            AppIcon findIcon = null;
            Rect bounds = new Rect();
            // -1 stays when no icon's rect holds the point, and addView then appends at the end.
            int dropPos = -1;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof AppIcon) {
                    AppIcon icon = (AppIcon) view;
                    // The last matching icon wins both searches; a missing pkg_name never matches
                    // an icon with a package name.
                    if (TextUtils.equals(icon.getPackageName(), packageName)
                            && icon.getUserId() == userId) {
                        findIcon = icon;
                    }
                    view.getHitRect(bounds);
                    if (bounds.contains(touchPointX, touchPointY)) {
                        dropPos = i;
                    }
                }
            }
            String kv = "{pinedApp:%s}";
            kv = String.format(Locale.ROOT, kv, packageName);
            Utils.reportHiViewEvent(13, AppPanel.this.context, kv);
            List<ResolveInfo> allapps = AppListCache.getInstance().getApps(context);
            List<ResolveInfo> infoList = AppListCache.getInstance().getAppsForUser(AppPanel.this.context, userId);
            if (null != findIcon) {
                // The index was found before removal, so moving an icon rightward lands one slot
                // further than the rect under the point.
                removeView(findIcon);
                if (Utils.isDesktopPad()) {
                    LayoutParams addParams = new LayoutParams(AppPanel.this.context.getResources()
                            .getDimensionPixelSize(R.dimen.app_icon_container_width),
                            LayoutParams.MATCH_PARENT);
                    addView(findIcon, dropPos, addParams);
                } else {
                    addView(findIcon, dropPos,
                            new LinearLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                }
                findIcon.setIsPinedApp(true);
            } else {
                // User 0 looks the package up in the full app list; any other user uses that
                // user's cached list.
                if (0 != userId) {
                    findIcon = addIconForPackageUser(packageName, dropPos, userId, infoList);
                } else {
                    findIcon = addIconForPackage(dropPos, packageName, allapps);
                }
            }
            // Saved before scrolling, so the new pinned order is stored even if no icon was
            // created.
            saveDockPackages();
            if (null != findIcon) {
                new Handler().post(new IconScrollRunnable(scroller, findIcon));
            }
        }
    };

    public AppPanel(Context context) {
        this(context, null);
    }

    public AppPanel(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Builds the pinned icons from the saved list, in saved order, before the view is attached;
     * running tasks are added later in onAttachedToWindow.
     */
    public AppPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, -1);
        this.context = context;
        preferences = SharedPrefsHelper.getInstance(context);
        // Registered once per panel here; all callbacks arrive through handler.
        AudioCallbackRegistry.getInstance().registRemoteCallback(remoteTaskCallback);
        ArrayList<String> pinedAppList = PinnedAppStore.getInstance().loadPinedApps(this.context);
        AppIcon icon;
        // Runs before the per-user list is fetched so Utils.getPcWindowMode already names the
        // current managed profile.
        updateManagedUserState();
        List<ResolveInfo> infoList = AppListCache.getInstance().getAppsForUser(this.context, Utils.getPcWindowMode());
        List<ResolveInfo> allapps = AppListCache.getInstance().getApps(this.context);
        List<String> trustedPackages = Utils.getTrustedPackages();
        if (pinedAppList.size() > 0) {
            for (int i = 0, n = pinedAppList.size(); i < n; i++) {
                String pkg = pinedAppList.get(i);
                String[] split = pkg.split("#");
                // Entries in the trusted list and the explorer package are skipped; the explorer
                // icon is managed by addPinedAppIcon instead.
                if (!trustedPackages.contains(pkg) && !"com.hihonor.desktop.explorer".equals(pkg)) {
                    if (split.length == 2) {
                        // For "package#user" entries the icon is created for the current
                        // Utils.getPcWindowMode id; the stored suffix is not read.
                        String packageName = split[0];
                        icon = addIconForPackageUser(packageName, -1, Utils.getPcWindowMode(), infoList);
                        if (null == icon) {
                            // When the saved package no longer resolves, one retry is made with
                            // its replacement name from REPLACED_PACKAGES.
                            if (AppLabelMap.REPLACED_PACKAGES.containsKey(packageName)) {
                                packageName = (String) AppLabelMap.REPLACED_PACKAGES.get(packageName);
                                addIconForPackageUser(packageName, -1, Utils.getPcWindowMode(), infoList);
                            }
                        }
                    } else {
                        icon = addIconForPackage(-1, pkg, allapps);
                        if (null == icon) {
                            if (AppLabelMap.REPLACED_PACKAGES.containsKey(pkg)) {
                                pkg = (String) AppLabelMap.REPLACED_PACKAGES.get(pkg);
                                addIconForPackage(-1, pkg, allapps);
                            }
                        }
                    }
                }
            }
        }
        setOnGenericMotionListener(new ScrollWheelListener(this));
    }

    /**
     * Scans the profiles of user 0; each managed profile's id is stored through
     * Utils.setPcWindowMode, and the loop stops at the first one whose reflective isUserRunning
     * call returns a Boolean, setting grayscale on when that user is not running. With no managed
     * profile, nothing is changed.
     */
    private void updateManagedUserState() {
        UserManager userManager = context.getSystemService(UserManager.class);
        List<UserInfoEx> profiles = UserManagerEx.getProfiles(userManager, 0);
        for (UserInfoEx profile : profiles) {
            if (profile.isManagedProfile()) {
                int userId = profile.getUserInfoId();
                Utils.setPcWindowMode(userId);
                Object result = SystemUiHelper.invokeMethod(userManager, "isUserRunning", new Class[]{int.class},
                        new Object[]{Utils.getPcWindowMode()});
                if (result instanceof Boolean) {
                    Utils.setGrayscaleEnabled(!((Boolean) result));
                    break;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Seeds taskPackageMap and returns only dynamic-stack tasks; they are added with isfront
        // false so attaching does not move the focus mark.
        List<HwRecentTaskInfoEx> list = getRunningTask();
        if (null != list && !list.isEmpty()) {
            for (HwRecentTaskInfoEx info : list) {
                addTask(info, false);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // The package-scheme filter is needed because package broadcasts carry a "package:" data
        // URI.
        context.registerReceiver(packageReceiver, filter, Context.RECEIVER_EXPORTED);

        // also watch package changes of the other user, if there is one
        if (Utils.getPcWindowMode() != 0) {
            registerPackageReceiver();
        }
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(Intent.ACTION_USER_STOPPED);
        userFilter.addAction(Intent.ACTION_USER_ADDED);
        userFilter.addAction(Intent.ACTION_USER_REMOVED);
        userFilter.addAction(Intent.ACTION_USER_STARTED);
        ContextEx.registerReceiverAsUser(context, userReceiver,
                UserHandleEx.ALL, userFilter, null, null, Context.RECEIVER_EXPORTED);

        // The add-to-dock request arrives as a local broadcast, so it goes through
        // LocalBroadcastManager rather than the context.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(addToDockReceiver,
                new IntentFilter("action_add_to_dock"));

        getContext().registerReceiver(configChangeReceiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED), Context.RECEIVER_EXPORTED);
    }

    /**
     * Each receiver is unregistered in its own try so one missing registration does not stop the
     * others; configChangeReceiver is unregistered without a try.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            context.unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            SystemUiHelper.logWarn(TAG, "warning: Exception");
        }
        try {
            context.unregisterReceiver(userPackageReceiver);
        } catch (Exception e) {
            SystemUiHelper.logWarn(TAG, "warning: Exception");
        }
        isUserPackageReceiverRegistered = false;
        try {
            context.unregisterReceiver(userReceiver);
        } catch (Exception e) {
            SystemUiHelper.logWarn(TAG, "warning: Exception");
        }
        try {
            LocalBroadcastManager.getInstance(AppPanel.this.context).unregisterReceiver(addToDockReceiver);
        } catch (Exception e) {
            SystemUiHelper.logWarn(TAG, "warning: Exception");
        }
        getContext().unregisterReceiver(configChangeReceiver);
    }

    /**
     * Closes the context menu and the tip window, but leaves an open task list.
     */
    public void dismissPopups() {
        if (null != contextMenuWindow && contextMenuWindow.isShowing()) {
            contextMenuWindow.dismiss();
        }
        if (dockTipWindow != null && hoveredIcon != null && dockTipWindow.isShown()) {
            dockTipWindow.removeWindow();
            dockTipWindow = null;
        }
    }

    @Override
    public void onMenuClosed(ContextMenuWindow menu) {
        contextMenuWindow = null;
    }

    /**
     * Closes every dock popup: task list, context menu, task views, audio window and task switch
     * dialog; the menu field is cleared here as well as in onMenuClosed.
     */
    public void dismissAll() {
        dismissTaskList();
        if (null != contextMenuWindow) {
            contextMenuWindow.dismiss();
            contextMenuWindow = null;
        }
        TaskViewManager.getInstance().dismissAll();
        DockAudioWindow.getInstance(context).dismissDialog();
        TaskSwitchDialog.getInstance(context).dismiss();
    }

    public void dismissTaskList() {
        if (null != taskListPanel) {
            taskListPanel.dismiss();
            taskListPanel = null;
        }
    }

    public void setDock(Dock dock) {
        this.dock = dock;
    }

    public void setScroller(DockArrowController scroller) {
        this.scroller = scroller;
    }

    /**
     * Whether a task list or context menu of the dock is open.
     */
    public boolean isShowing() {
        return taskListPanel != null || contextMenuWindow != null;
    }

    /**
     * True when taskPackageMap holds no stack ids, regardless of how many pinned icons exist.
     */
    public boolean hasNoTasks() {
        return taskPackageMap.isEmpty();
    }

    @Override
    public void cancelLongPress() {
        // Removes a pending longPressRunnable so no context menu opens after the press ends.
        this.removeCallbacks(longPressRunnable);
        longPressView = null;
    }

    public void resetHoverState() {
        if (hoveredIcon != null) {
            hoveredIcon.updateAnchorView();
        }
        if (clickedIcon != null) {
            clickedIcon.updateAnchorView();
        }
    }

    /**
     * Static helper that opens a context menu for an AppIcon; dismissAll runs first so only one
     * popup exists, and setFullscreenState runs before the menu is built so it reads fresh
     * fullscreen state. The view must be an AppIcon.
     */
    static void showContextMenu(AppPanel panel, View view) {
        panel.dismissAll();
        AppIcon appIcon = (AppIcon) view;
        panel.setFullscreenState(appIcon);
        panel.contextMenuWindow = new ContextMenuWindow(view.getContext(), appIcon);
        panel.contextMenuWindow.setTag(appIcon);
        panel.contextMenuWindow.setOnMenuListener(panel);
        panel.contextMenuWindow.setOnMenuItemClickListener(panel.menuItemClickListener);
        panel.contextMenuWindow.showAtView(view);
    }

    /**
     * Creates a pinned icon for user 0 from the first ResolveInfo of the package; returns null
     * when the package is blocked or not in allApps.
     */
    private AppIcon addIconForPackage(int position, String packageName,
                                      List<ResolveInfo> allApps) {
        // blocked system apps are not added, except the exempt package
        if (!AppLabelMap.EXEMPT_PACKAGE.equals(packageName)) {
            if (isPackageBlocked(packageName))
                return null;
        }

        AppIcon icon;
        for (ResolveInfo info : allApps) {
            if (info.activityInfo.packageName.equals(packageName)) {
                icon = createAppIcon(info, true, position, 0);
                return icon;
            }
        }
        return null;
    }

    /**
     * Same lookup as addIconForPackage, but the icon is created for userId; callers pass that
     * user's own list.
     */
    private AppIcon addIconForPackageUser(String packageName, int position, int userId,
            List<ResolveInfo> allApps) {
        // blocked system apps are not added, except the exempt package
        if (!AppLabelMap.EXEMPT_PACKAGE.equals(packageName)) {
            if (isPackageBlocked(packageName))
                return null;
        }

        AppIcon icon;
        for (ResolveInfo info : allApps) {
            if (info.activityInfo.packageName.equals(packageName)) {
                icon = createAppIcon(info, true, position, userId);
                return icon;
            }
        }
        return null;
    }

    /**
     * A package is blocked only when it is a system app missing from the whitelist. On a desktop
     * pad an entry counts if it contains the name as a substring, so entry "com.a.bc" admits
     * "com.a.b"; elsewhere the check applies only while pcWhitelistEnabled and also accepts the
     * third-party whitelist.
     */
    private boolean isPackageBlocked(String packageName) {
        List<String> whiteList = WhiteListUtils.getWhiteList(context);
        if (Utils.isDesktopPad()) {
            boolean contains = false;
            for (String name : whiteList) {
                if (name.contains(packageName)) {
                    contains = true;
                }
            }
            if (!contains && WhiteListUtils.isSystemApp(context, packageName)) {
                SystemUiHelper.logWarn(TAG, "The app is system application and not in pad white list, packageName:" + packageName);
                return true;
            }
        } else if (WhiteListUtils.pcWhitelistEnabled
                && !whiteList.contains(packageName)
                && WhiteListUtils.isSystemApp(context, packageName)
                && !ThirdPartyWhiteList.getInstance(context).isAllowed(packageName)) {
            SystemUiHelper.logWarn(TAG, "The app is system application and not in pc white list, packageName:" + packageName);
            return true;
        }
        return false;
    }

    /**
     * Builds an AppIcon from info, wires its mouse and click handling to touchListener and inserts
     * it, with width from a dimension resource on a desktop pad and wrap-content otherwise.
     */
    private AppIcon createAppIcon(ResolveInfo info, boolean isPinedApp, int position, int userId) {
        AppIcon icon = new AppIcon(context, hoverListener);
        icon.setPackageName(info.activityInfo.packageName);
        icon.setUserId(userId);
        Drawable drawable = Utils.loadAppIcon(context, info, true, userId);
        icon.setImageIcon(drawable);
        icon.setAppLaunchActivityName(info.activityInfo.name);
        String fullLabel = Utils.getOemName(context, info.activityInfo, context.getPackageManager());
        String mainActivityName = "";
        // The main activity name is taken from the first entry of the user's cached list with the
        // same package, which may be a different activity than info; it stays "" when none
        // matches.
        List<ResolveInfo> resolveInfoList = AppListCache.getInstance().getAppsForUser(context, userId);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (info.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName)) {
                mainActivityName = resolveInfo.activityInfo.name;
                break;
            }
        }
        icon.setMainActivityName(mainActivityName);
        icon.setLabelName(fullLabel);
        icon.setContentDescription(fullLabel);
        MouseViewTouchListener touchListener2 = new MouseViewTouchListener(icon);
        touchListener2.init(touchListener);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchListener.onMouseScroll(null, v);
            }
        });
        // An explicit position is used both as the icon's pos and as the child index; otherwise
        // the pos is nextIconPosition and the icon is appended. nextIconPosition grows in both
        // cases.
        icon.setPos(position >= 0 ? position : nextIconPosition);
        icon.setIsPinedApp(isPinedApp);
        nextIconPosition ++;
        if (Utils.isDesktopPad()) {
            LayoutParams addParams = new LayoutParams(AppPanel.this.context
                    .getResources().getDimensionPixelSize(R.dimen.app_icon_container_width),
                    LayoutParams.MATCH_PARENT);
            addView(icon, position < 0 ? -1 : position, addParams);
        } else {
            addView(icon, position < 0 ? -1 : position, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Only unpinned icons, which come from new tasks, are scrolled into view, and only after
        // the posted runnable runs once layout has the new child.
        if (!isPinedApp) {
            new Handler().post(new IconScrollRunnable(scroller, icon));
        }
        return icon;
    }

    /**
     * Adds the explorer icon at position, pinned and invisible, keeping its slot reserved; nothing
     * happens when the explorer package name is empty or the icon already exists.
     */
    public void addPinedAppIcon(int position) {
        if (null == pinedAppIcon) {
            String file = Utils.getExplorerPackageName(context);
            if (TextUtils.isEmpty(file)) {
                return;
            }
            AppIcon icon = addIconForPackage(position, file, AppListCache.getInstance().getApps(getContext()));
            if (null != icon) {
                pinedAppIcon = icon;
                icon.setVisibility(View.INVISIBLE);
            } else {
                SystemUiHelper.logVerbose(TAG, "warning: addPinedAppIcon is null");
            }
        }
    }

    public void removePinedAppIcon() {
        if (null != pinedAppIcon) {
            nextIconPosition--;
            removeView(pinedAppIcon);
            pinedAppIcon = null;
        }
    }

    /**
     * Registers userPackageReceiver for the user from Utils.getPcWindowMode with the same package
     * actions as packageReceiver.
     */
    private void registerPackageReceiver() {
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        userFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        userFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        userFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        userFilter.addDataScheme("package");
        ContextEx.registerReceiverAsUser(context, userPackageReceiver,
                UserHandleEx.getUserHandle(Utils.getPcWindowMode()), userFilter,
                null, null, Context.RECEIVER_EXPORTED);
        isUserPackageReceiverRegistered = true;
    }

    /**
     * Removes every icon of userId, walking from the last child so removeViewAt does not shift
     * indexes not yet visited; the pinned list is saved only if a pinned icon was among them.
     */
    private void removeIconsForUser(int userId) {
        int childCount = getChildCount();
        boolean hasChanged = false;
        for (int i = childCount - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof AppIcon) {
                AppIcon icon = (AppIcon) view;
                if (icon.getUserId() == userId) {
                    if (icon.isPinedApp()) {
                        icon.setIsPinedApp(false);
                        hasChanged = true;
                    }
                    icon.clearTasks();
                    removeViewAt(i);
                }
            }
        }
        if (hasChanged) {
            saveDockPackages();
        }
    }

    /**
     * For "package#user" the suffix selects the user; an unparsable suffix keeps user 0. Pinned
     * icons of that user get a fresh launch activity and drawable and lose their tasks; unpinned
     * ones are removed.
     */
    static void handlePackageReplaced(final AppPanel panel, String packageName) {

        int childCount = panel.getChildCount();
        String[] split = packageName.split("#");
        int userId = 0;
        if (split.length == 2) {
            packageName = split[0];
            try {
                userId = Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                SystemUiHelper.logWarn(TAG, "warning: handlePackageReplaced NumberFormatException");
            }
        }

        for (int i = 0; i < childCount; i++) {
            View view = panel.getChildAt(i);
            if (view instanceof AppIcon) {
                AppIcon icon = (AppIcon) panel.getChildAt(i);
                String iconPkg = icon.getPackageName();
                if (iconPkg != null && iconPkg.equals(packageName)) {
                    if (icon.getUserId() != userId) {
                        continue;
                    }
                    if (icon.isPinedApp()) {
                        // The launch intent comes from the panel's package manager, and its class
                        // name replaces the stored launch activity only when it has a component.
                        Intent launchIntent = panel.context.getPackageManager().getLaunchIntentForPackage(iconPkg);
                        if (launchIntent != null && launchIntent.getComponent() != null) {
                            icon.setAppLaunchActivityName(launchIntent.getComponent().getClassName());
                        }
                        panel.updateAppIcon(icon);
                        icon.clearTasks();
                    } else {
                        icon.clearTasks();
                        panel.removeViewAt(i);
                    }
                }
            }
        }
    }

    /**
     * Splits "package#user" as in handlePackageReplaced, then removes the first icon of that
     * package and user and stops; the pinned list is saved only when that icon was pinned.
     */
    static void handleRemovePackage(final AppPanel panel, String packageName) {
        int childCount = panel.getChildCount();
        int userId = 0;
        String[] split = packageName.split("#");
        if (split.length == 2) {
            packageName = split[0];
            try {
                userId = Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                SystemUiHelper.logWarn(TAG, "warning: handleRemovePackage NumberFormatException");
            }
        }
        boolean removed = false;
        for (int i = 0; i < childCount; i++) {
            // Every child is cast to AppIcon, so this relies on the panel holding AppIcon children
            // only.
            AppIcon icon = (AppIcon) panel.getChildAt(i);
            if (icon.getPackageName().equals(packageName)) {
                if (icon.getUserId() != userId) {
                    continue;
                }
                if (icon.isPinedApp()) {
                    icon.setIsPinedApp(false);
                    removed = true;
                }
                icon.clearTasks();
                panel.removeViewAt(i);
                break;
            }
        }
        if (removed) panel.saveDockPackages();
    }

    /**
     * Writes the pinned icons in child order, so the constructor restores them in the same order;
     * user 0 is saved as "pkg" and user 10 as "pkg#10".
     */
    private void saveDockPackages() {
        ArrayList<String> packagesList = new ArrayList<>();
        for (int i = 0, n = getChildCount();i < n;i++) {
            if (getChildAt(i) instanceof AppIcon) {
                AppIcon icon = (AppIcon) getChildAt(i);
                if (icon.isPinedApp()) {
                    if (icon.getUserId() != 0) {
                        packagesList.add(icon.getPackageName() + "#" + icon.getUserId());
                    } else {
                        packagesList.add(icon.getPackageName());
                    }
                }
            }
        }
        PinnedAppStore.getInstance().savePinedApps(context, packagesList);
    }

    /**
     * Reloads the drawable of every AppIcon child; labels and task lists are not touched.
     */
    public void refreshAllIcons() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof AppIcon) {
                updateAppIcon((AppIcon) child);
            }
        }
    }

    /**
     * Finds the icon's package in the full list for user 0, or in the Utils.getPcWindowMode list
     * for other users, and sets the drawable for every matching entry, so the last match wins.
     */
    private void updateAppIcon(AppIcon icon) {
        String packageName = icon.getPackageName();
        boolean isExplorer = false;
        List<ResolveInfo> infoList;
        if (icon.getUserId() == 0) {
            infoList = AppListCache.getInstance().getApps(context);
        } else {
            infoList = AppListCache.getInstance().getAppsForUser(context, Utils.getPcWindowMode());
        }
        for (ResolveInfo info: infoList) {
            if (info.activityInfo.packageName.equals(packageName)) {
                // The Dialtacts activity entry is skipped, so it never supplies the drawable.
                if (info.activityInfo.name != null
                        && info.activityInfo.name.equals("com.android.contacts.activities.DialtactsActivity")) {
                    continue;
                }
                Drawable drawable = null;
                // The explorer package uses the file-manager icon when one is available and falls
                // back to the normal loader otherwise.
                if (info.activityInfo.packageName.equals("com.hihonor.desktop.explorer")) {
                    Utils.IconHolder holder = Utils.getFileManagerIcon(context);
                    if (holder != null && holder.getIcon() != null) {
                        isExplorer = true;
                        drawable = holder.getIcon();
                    } else {
                        isExplorer = false;
                    }
                }
                if (!isExplorer) {
                    drawable = Utils.loadAppIcon(context, info, false, icon.getUserId());
                }
                icon.setImageIcon(drawable);
            }
        }
    }

    /**
     * Sets the label from every matching entry of the user's list, so the last match wins; used
     * after a locale change.
     */
    private void updateAppLabel(AppIcon icon) {
        String packageName = icon.getPackageName();
        List<ResolveInfo> infoList;
        if (icon.getUserId() == 0) {
            infoList = AppListCache.getInstance().getApps(context);
        } else {
            infoList = AppListCache.getInstance().getAppsForUser(context, Utils.getPcWindowMode());
        }
        for (ResolveInfo info: infoList) {
            if (info.activityInfo.packageName.equals(packageName)) {
                String fullLabel = Utils.getOemName(context, info.activityInfo, context.getPackageManager());
                icon.setLabelName(fullLabel);
            }
        }
    }

    /**
     * Iterates over a copy because removeTaskById changes the icon's own list; entries with stack
     * id -1 are kept, all others leave the icon and taskPackageMap.
     */
    private void removeExtraTaskId(AppIcon appIcon) {
        ArrayList<AppEntry> list = new ArrayList<>(appIcon.getTaskList());
        for (AppEntry entry : list) {
            if (entry == null || entry.getStackId() == -1)
                continue;
            appIcon.removeTaskById(entry.getStackId());
            taskPackageMap.remove(entry.getStackId());
        }
    }

    /**
     * Turns task info into an AppEntry and attaches it to the icon of its package and user,
     * creating an unpinned icon when none exists; only tasks on PC dynamic stacks are kept.
     */
    private void addTask(HwRecentTaskInfoEx hwRecentTaskInfo, boolean isfront) {
        if (null == hwRecentTaskInfo || hwRecentTaskInfo.isEmpty()) {
            return;
        }
        AppEntry item = null;
        ComponentName origActivity;
        Intent baseIntent = hwRecentTaskInfo.getBaseIntent();
        if (null != baseIntent) {
            int taskId = hwRecentTaskInfo.getId();
            int userId = SystemUiHelper.getSuperSuperUserId(SystemUiHelper.getRecentTaskInfo(hwRecentTaskInfo));
            int mStackId = hwRecentTaskInfo.getRootTaskId();
            origActivity = hwRecentTaskInfo.getOrigActivity();
            hwRecentTaskInfo.getDescription();
            int windowState = hwRecentTaskInfo.getWindowState();
            Intent newIntent = new Intent(baseIntent);
            if (null != origActivity) {
                newIntent.setComponent(origActivity);
            }
            PackageManager pm = context.getPackageManager();
            // & binds tighter than |, so this is (flags & ~RESET_TASK_IF_NEEDED) | NEW_TASK: flags
            // 0x00200000 become 0x10000000.
            newIntent.setFlags(newIntent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is resolved as the task's user; tasks that resolve to no activity or to
            // an empty label produce no entry and are dropped.
            ResolveInfo info = PackageManagerEx.resolveActivityAsUser(pm, newIntent, 128, userId);
            if (null != info) {
                ActivityInfo aInfo = info.activityInfo;
                CharSequence labelName = Utils.getOemName(context, aInfo, pm);
                if (null != labelName && labelName.length() > 0) {
                    item = new AppEntry(taskId, mStackId, info, aInfo.packageName, windowState, userId);
                }
            }
        }
        if (item == null) {
            SystemUiHelper.logVerbose(TAG, "warning: item is null");
            return;
        }
        // On a desktop pad the shield apps never get a dock icon or task entry.
        if (Utils.isDesktopPad() && AppLabelMap.DOCK_SHIELD_APPS.contains(item.getPackageName())) {
            SystemUiHelper.logVerbose(TAG, "warning: item is dock shield app, can not be added : " + item.getPackageName());
            return;
        }
        String mComponentName = item.getPackageName();
        boolean isPcDynamicStack = HwPCUtilsEx.isPcDynamicStack(item.getTaskId());
        boolean isNew = false;
        if (isPcDynamicStack) {
            isNew = true;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                AppIcon appIcon = (AppIcon) getChildAt(i);
                if (appIcon.getPackageName().equals(mComponentName)
                        && item.getUserId() == appIcon.getUserId()) {
                    // For call apps every earlier real task is dropped before the new one is
                    // added, so the icon holds at most one such task.
                    if (AppLabelMap.CALL_APPS.contains(mComponentName)) {
                        SystemUiHelper.logVerbose(TAG, "addtask,remove extra incallui or meetime taskId");
                        removeExtraTaskId(appIcon);
                    }
                    // Entries with stack id -1 are not recorded as tasks on an existing icon or in
                    // taskPackageMap.
                    if (item.getStackId() != -1) {
                        appIcon.addTask(item);
                        taskPackageMap.put(item.getStackId(), mComponentName);
                    }
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                ResolveInfo info = item.getResolveInfo();
                if (null == info) {
                    return;
                }
                // A task with no matching icon creates an unpinned icon appended at the end, with
                // the fullscreen check set from the entry, and reports event 17 with the new map
                // size.
                AppIcon icon = createAppIcon(info, false, -1, item.getUserId());
                icon.setItemFullscreenChecked(item.isFullscreen());
                icon.addTask(item);
                taskPackageMap.put(item.getStackId(), mComponentName);
                int size = taskPackageMap.size();
                String kv = "{CurrentRunningTaskSize:%d}";
                kv = String.format(Locale.ROOT, kv, size);
                Utils.reportHiViewEvent(17, context, kv);
            }
        }
        // Only front additions on dynamic stacks move the focus mark.
        if (isPcDynamicStack && isfront) {
            onTaskFocuseChange(hwRecentTaskInfo);
        }
    }

    /**
     * Returns task info for up to 50 running tasks whose root task is a PC dynamic stack and whose
     * real activity is known, recording each in taskPackageMap by task id on the way; returns null
     * if the system list is null or a remote call fails.
     */
    public List<HwRecentTaskInfoEx> getRunningTask() {
        ActivityManager manger = context.getSystemService(ActivityManager.class);
        try {
            List<ActivityManager.RunningTaskInfo> runList = manger.getRunningTasks(50);
            if (null == runList) {
                return null;
            }
            List<HwRecentTaskInfoEx> lists = new ArrayList<HwRecentTaskInfoEx>();
            for (Iterator<ActivityManager.RunningTaskInfo> iterator = runList.iterator(); iterator.hasNext(); ) {
                ActivityManager.RunningTaskInfo info = iterator.next();
                int rootTaskId = ActivityManagerEx.getRootTaskId(info);
                if (!HwPCUtilsEx.isPcDynamicStack(rootTaskId)) {
                    iterator.remove();
                    continue;
                }
                HwRecentTaskInfoEx taskInfo = HwPCManagerEx.getHwRecentTaskInfo(info.id);
                if (null != taskInfo) {
                    ComponentName realCmp = taskInfo.getRealActivity();
                    if (null != realCmp && info.id != -1) {
                        taskPackageMap.put(taskInfo.getId(), realCmp.getPackageName());
                        lists.add(taskInfo);
                    }
                }
            }
            return lists;
        } catch (RemoteException e) {
            SystemUiHelper.logWarn(TAG, "getRunningTask failed");
            return null;
        }
    }

    /**
     * Marks exactly the icons that hold stackId as focused and clears the mark on all others.
     */
    private void setFocusedTask(int stackId) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof AppIcon) {
                AppIcon icon = (AppIcon) view;
                if (icon.hasTaskById(stackId)) {
                    icon.setFocus(true);
                } else {
                    icon.setFocus(false);
                }
            }
        }
    }

    /**
     * Starts the first launcher activity that the query finds for pkg as a new task; a null
     * context or empty pkg only logs.
     */
    public static void launchApp(Context context, String pkg) {
        if (null == context || TextUtils.isEmpty(pkg)) {
            SystemUiHelper.logWarn(TAG, "openApp context or packageName is null");
            return;
        }
        Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        queryIntent.setPackage(pkg);
        List<ResolveInfo> dockApps = context.getPackageManager().queryIntentActivities(queryIntent, 0);
        ResolveInfo info = dockApps.iterator().next();
        if (null != info) {
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SystemUiHelper.logWarn(TAG, " fail to start activity.intent:" + intent);
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK starts the assistant with its task cleared; event 60 is reported
     * even when the start fails.
     */
    private void launchVoice(Context context) {
        if (null == context) {
            SystemUiHelper.logWarn(TAG, "launchVoice context or packageName is null");
            return;
        }
        SystemUiHelper.logVerbose(TAG, "apppanel_launche_voice");
        try {
            Intent intent = new Intent();
            intent.setAction(ImitateActivity.voiceAssistantAction);
            intent.setPackage(ImitateActivity.voiceAssistantPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SystemUiHelper.logWarn(TAG, "startActivity VOICE_ASSISTANT error");
        }
        Utils.reportHiViewEvent(60, context, "");
    }

    /**
     * For the two notepad packages, a task started with the fromDock extra is resized with an
     * empty rect the first time only; the preference flag is cleared after that first resize.
     */
    private void launchNotepadScrawlFullscreenFirst(HwRecentTaskInfoEx hwRecentTaskInfo) {
        try {
            boolean isFirstClick = this.preferences.getBoolean("scrawl_first_click",
                    true);
            String packageName = hwRecentTaskInfo.getTopActivity().getPackageName();
            if ("com.hihonor.notepad".equals(packageName) || "com.example.android.notepad".equals(packageName)) {
                boolean fromDock = false;
                try {
                    fromDock = SystemUiHelper.getBooleanExtra(hwRecentTaskInfo.getBaseIntent(), "fromDock");
                } catch (BadParcelableException e) {
                    SystemUiHelper.logWarn(TAG, "BadParcelableException warning: BadParcelableException");
                }
                if (fromDock && isFirstClick) {
                    HwPCManagerEx.hwResizeTask(hwRecentTaskInfo.getId(), new Rect(0, 0, 0, 0));
                    this.preferences.putBoolean("scrawl_first_click", false);
                }
            }
        } catch (RemoteException e2) {
            SystemUiHelper.logWarn(TAG, "warning: RemoteException");
        }
    }

    private void setLaunchStatus(ComponentName cmp) {
        SharedPreferences standAlone3AppPreferences = this.context.getSharedPreferences(
                "key_launched_app_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = standAlone3AppPreferences.edit();
        // Any stored value other than 0 marks the package as launched for
        // showTipWhenPart3AppFirstLaunch.
        editor.putInt(cmp.getPackageName() + "", 1); //1Represents you have started the corresponding app
        editor.apply();
    }

    /**
     * For packages whose name and lowercased class name are both absent from the PC whitelist,
     * shows a long toast 500 ms after the first launch recorded in "key_launched_app_list", then
     * marks the package as launched.
     */
    private void showTipWhenPart3AppFirstLaunch(final ComponentName cmp) {
        List<String> apkList = WhiteListUtils.getPcWhiteList();
        if (!apkList.contains(cmp.getPackageName()) && !apkList.contains(cmp.getClassName().toLowerCase(Locale.getDefault()))) {
            SharedPreferences spLaunch = this.context.getSharedPreferences("key_launched_app_list", Context.MODE_PRIVATE);
            boolean isFirstLaunch = spLaunch.getInt(cmp.getPackageName() + "", 0) == 0;
            if (isFirstLaunch) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 60 dp in pixels: density 2.0 gives a bottom margin of 120 px.
                        int marginBottom = (int) (60 * (context.getResources().getDisplayMetrics().density));
                        Toast toast = Toast.makeText(new ContextThemeWrapper(context, 0x02060008), R.string.app_run_adapter_screen_message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, marginBottom);
                        View view = toast.getView();
                        if (view != null) {
                            TextView toastView = view.findViewById(Utils.getAndroidResourceId("id", "message"));
                            if (toastView != null) {
                                toastView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            }
                        }
                        toast.show();
                        setLaunchStatus(cmp);
                    }
                }, 500);
            }
        }
    }

    /**
     * Works out the dock light from the task info: null or empty means on, otherwise isLightOn
     * decides. Unchanged values return early; changes are stored in isDockLight and sent to the
     * listener under dockLightLock.
     */
    private void setDockLight(HwRecentTaskInfoEx hwRecentTaskInfoEx) {
        SystemUiHelper.logDebug(TAG, "setDockLight:" + hwRecentTaskInfoEx);
        boolean islight;
        synchronized (dockLightLock) {
            if (null == hwRecentTaskInfoEx || hwRecentTaskInfoEx.isEmpty()) {
                islight = true;
            } else {
                SystemUiHelper.logDebug(TAG, "isLightOn");
                islight = isLightOn(hwRecentTaskInfoEx);
            }
            if (isDockLight == islight) {
                SystemUiHelper.logWarn(TAG, "mIsLight == list and return");
                return;
            }
            SystemUiHelper.logWarn(TAG, "light is :" + islight);
            boolean newLight;
            // An off result sticks only when some icon holds focusedTaskId; otherwise the light
            // stays on. With focusedTaskId 42 held by an icon and a fullscreen state, the result
            // is off.
            if (!islight) {
                boolean temp = true;
                int n = getChildCount();
                for (int i = 0; i < n; i++) {
                    View view = getChildAt(i);
                    if (view instanceof AppIcon) {
                        AppIcon appIcon = (AppIcon) view;
                        if (appIcon.hasTaskById(focusedTaskId)) {
                            temp = false;
                            break;
                        }
                    }
                }
                newLight = temp;
            } else {
                newLight = islight;
            }
            SystemUiHelper.logDebug(TAG, "mIsLight:" + isDockLight + " ,mDockLightListener:" + this.dockLightListener);
            isDockLight = newLight;
            if (this.dockLightListener != null) {
                this.dockLightListener.onLight(newLight);
            }
        }
    }

    /**
     * Ignores null or empty info; otherwise moves the focus mark to the task id and records it as
     * focusedTaskId.
     */
    private void onTaskFocuseChange(HwRecentTaskInfoEx taskInfo) {
        if (null != taskInfo && !taskInfo.isEmpty()) {
            setFocusedTask(taskInfo.getId());
            focusedTaskId = taskInfo.getId();
        }
    }

    /**
     * Returns false only when the window state is both fullscreenable and laid out fullscreen; any
     * other state keeps the light on.
     */
    private boolean isLightOn(HwRecentTaskInfoEx taskInfo) {
        if (taskInfo.isEmpty()) {
            SystemUiHelper.logDebug(TAG, "isLightOn true");
            return true;
        }
        int state = taskInfo.getWindowState();
        if (!HwPCUtilsEx.isFullscreenable(state) || !HwPCUtilsEx.isLayoutFullscreen(state)) {
            return true;
        }
        return false;
    }

    /**
     * Sends the local move broadcast with displayId and, when the dialog's checkbox is ticked,
     * stores the preference that makes the handler skip the dialog next time.
     */
    public static void confirmRelaunch(AppPanel panel, String packageName, int displayId, HwCheckBox checkBox) {
        Intent intent = new Intent();
        intent.setAction("com.hihonor.android.pc.move_any_task_across_display");
        intent.putExtra("pkg_name", packageName);
        intent.putExtra("display_id", displayId);
        LocalBroadcasts.sendLocalBroadcast(intent);
        // remember the choice so the dialog is skipped next time
        if (checkBox.isChecked()) {
            panel.preferences.putBoolean("is_relaunch_dialog_not_show_again", true);
        }
    }

    /**
     * Same broadcast as confirmRelaunch without touching preferences; the handler passes the
     * message's stack id, which travels as display_id.
     */
    static void sendMoveTaskBroadcast(AppPanel panel, String packageName, int stackId) {
        Intent intent = new Intent();
        intent.setAction("com.hihonor.android.pc.move_any_task_across_display");
        intent.putExtra("pkg_name", packageName);
        intent.putExtra("display_id", stackId);
        LocalBroadcasts.sendLocalBroadcast(intent);
    }

    /**
     * onlyHaveMarkTask is computed before the removal. It is true when the icon has at least one
     * entry and every entry has stack id -1. Such an icon is treated as empty after the finished
     * task is removed.
     */
    private void handleTaskFinished(int stackId) {
        // Stack ids not in taskPackageMap are ignored; a "pkg#user" value is cut to the package,
        // and icons are matched by package alone.
        if(taskPackageMap.containsKey(stackId)){
            String pkg = taskPackageMap.get(stackId);
            String[] split = pkg.split("#");
            if (split.length == 2) {
                pkg = split[0];
            }
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Every child is cast to AppIcon here too.
                AppIcon icon = (AppIcon) getChildAt(i);
                if (icon.getPackageName().equals(pkg)) {
                    int size = icon.tasks.size();
                    boolean onlyHaveMarkTask = size > 0;
                    for (int j = 0; j < size; j++) {
                        if (icon.tasks.get(j).getStackId() != -1) {
                            onlyHaveMarkTask = false;
                            break;
                        }
                    }
                    icon.removeTaskById(stackId);
                    taskPackageMap.remove(stackId);

                    // Except for the explorer and works packages, the finished stack is also moved
                    // with type 2 and dropped from the active ids.
                    if (!TextUtils.equals(Utils.getExplorerPackageName(this.context), icon.getPackageName())
                            && !Utils.WORKS_PACKAGE_NAME.equals(icon.getPackageName())) {
                        ActivityManagerEx.moveTaskByType(context, stackId,
                                0, null, 2);
                        if (context.getApplicationContext() instanceof SystemUIApplication) {
                            ((SystemUIApplication) context.getApplicationContext()).removeActiveId(stackId);
                        }
                    }
                    // An emptied pinned icon keeps its slot with tasks cleared, an unpinned one is
                    // removed; the method returns after the first icon that empties, otherwise it
                    // goes on to other icons of the same package.
                    if (icon.getTaskCount() == 0 || onlyHaveMarkTask) {
                        if (icon.isPinedApp()) {
                            icon.clearTasks();
                        } else {
                            nextIconPosition--;
                            removeView(icon);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * A task not yet in taskPackageMap is added as in front, which also moves focus; a known one
     * is refocused and dropped from the active ids. The light is recomputed in both cases.
     */
    private void handleTaskMoveToFront(int stackId) {
        try {
            HwRecentTaskInfoEx mHwRecentTaskInfo = HwPCManagerEx.getHwRecentTaskInfo(stackId);
            if (mHwRecentTaskInfo != null && !mHwRecentTaskInfo.isEmpty()) {
                if (!taskPackageMap.containsKey(stackId)) {
                    addTask(mHwRecentTaskInfo, true);
                } else {
                    onTaskFocuseChange(mHwRecentTaskInfo);
                    if (getContext().getApplicationContext() instanceof SystemUIApplication) {
                        ((SystemUIApplication) getContext().getApplicationContext()).removeActiveId(mHwRecentTaskInfo.getId());
                    }
                }
                setDockLight(mHwRecentTaskInfo);
            }
        } catch (RemoteException e) {
            SystemUiHelper.logWarn(TAG, "handleMessageTaskMovetToFront has RemoteException");
        }
    }
    
    /**
     * Clears the field only for the panel it still holds, so a late close of a replaced task list
     * leaves the new one alone.
     */
    @Override
    public void onWindowClosed(TaskListPanel window) {
        if (null != taskListPanel && taskListPanel == window) {
            taskListPanel = null;
        }
    }

    /**
     * Builds the relaunch dialog on the display returned by Utils.getPcDisplay for stackId,
     * returning when there is none; the themes are looked up by resource name at run time.
     */
    private void showRelaunchDialog(String packageName, final int stackId) {
        Display mPcDisplay = Utils.getPcDisplay(this.context, stackId);
        if (mPcDisplay == null) {
            SystemUiHelper.logWarn(TAG, "showRelaunchDialog: display is null, return");
            return;
        }
        Context displayContext = this.context.createDisplayContext(mPcDisplay);

        displayContext.setTheme(displayContext.getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null));

        int alertDialogId = displayContext.getResources()
                .getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);

        final ContextThemeWrapper themeContext = new ContextThemeWrapper(displayContext, alertDialogId);
        AlertDialog.Builder builder = new AlertDialog.Builder(themeContext, alertDialogId);
        View view = View.inflate(displayContext, R.layout.relaunch_dialog_content, null);
        TextView content = (HwTextView) view.findViewById(R.id.relaunch_content);
        // A stackId of 0 switches the text to the phone variant; any other value keeps the
        // layout's text.
        if (stackId == 0) {
            content.setText(R.string.relaunch_app_dialog_content_phone);
        }
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        HwCheckBox relaunchCheckBox = (HwCheckBox) view.findViewById(R.id.relaunch_checkbox);
        final String packageNameString = packageName;
        builder.setPositiveButton(getResources().getString(R.string.relaunch_app_dialog_button_relaunch), new ConfirmClickListener(this, packageNameString, stackId, relaunchCheckBox));
        AlertDialog dlg = builder.create();
        if (dlg.getWindow() != null) {
            // TYPE_SYSTEM_DIALOG lets the dialog show from this view's context outside an
            // activity; it is shown only when a window exists.
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dlg.show();
            // For Slovak the positive button is given two lines.
            if ("sk".equals(Locale.getDefault().getLanguage())) {
                Button button = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setLines(2);
           }
        }
    }

    /**
     * Refreshes the first entry's layout mode and fullscreen flag from the remote task info; on
     * failure the cached values stay. The fullscreen item is shown only for exactly one task whose
     * layout mode is fullscreenable, checked from that entry's flag.
     */
    private void setFullscreenState(AppIcon icon) {
        final ArrayList<AppEntry> taskList = icon.getTaskList();
        if (null != taskList && taskList.size() > 0) {
            try {
                HwRecentTaskInfoEx taskInfo = HwPCManagerEx.getHwRecentTaskInfo(taskList.get(0).getStackId());
                if (null != taskInfo && !taskInfo.isEmpty()) {
                    taskList.get(0).setLayoutMode(taskInfo.getWindowState());
                    taskList.get(0).setFullscreen(HwPCUtilsEx.isLayoutFullscreen(taskInfo.getWindowState()));
                }
            } catch (RemoteException e) {
                SystemUiHelper.logWarn(TAG, "warning: RemoteException");
            }
        }

        AppEntry firstTaskEntry = (null != taskList && taskList.size() > 0) ? taskList.get(0) : null;

        if (icon.getTaskCount() == 1 && null != firstTaskEntry
                && HwPCUtilsEx.isFullscreenable(firstTaskEntry.getLayoutMode())) {
            icon.setItemFullscreenShow(true);
            icon.setItemFullscreenChecked(firstTaskEntry.isFullscreen());
            SystemUiHelper.logVerbose(TAG, "info: setItemFullscreenShow true");
        } else {
            icon.setItemFullscreenShow(false);
            SystemUiHelper.logVerbose(TAG, "info: setItemFullscreenShow false");
        }
    }
}
