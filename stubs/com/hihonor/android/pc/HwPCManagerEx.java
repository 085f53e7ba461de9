// Stands in for the device framework's PC-mode manager (the OS's PC-mode service), done plainly over
// stock Android: tasks come from the stock ActivityManager, the PC display is the one the system
// property mscw.pc.casting.displayid names, and the service's events reach the callbacks kept here.
package com.hihonor.android.pc;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.InputEvent;
import android.view.PointerIcon;
import android.window.TaskSnapshot;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.HwRecentTaskInfoEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class HwPCManagerEx {
    /** Window state bits of a task, as HwPCUtilsEx reads them. */
    private static final int STATE_FULLSCREENABLE = 2;
    private static final int STATE_LAYOUT_FULLSCREEN = 4;
    /** Window state bits that HwPCMultiWindowCompatibility reads: resizable; in the left or right half. */
    private static final int STATE_RESIZABLE = 1;
    private static final int STATE_LAYOUT_SPLIT_LEFT = 8;
    private static final int STATE_LAYOUT_SPLIT_RIGHT = 16;

    /** Tasks whose layout was set here: true for fullscreen, false for a window. */
    private static final SparseBooleanArray FULLSCREEN_TASKS = new SparseBooleanArray();
    /** Tasks put in a half here: their split bit (0 once restored or resized otherwise). */
    private static final SparseIntArray SPLIT_TASKS = new SparseIntArray();
    private static final Map<RemoteCallback, Handler> CALLBACKS = new ConcurrentHashMap<>();
    private static final List<InputEvent> INJECTED = new CopyOnWriteArrayList<>();
    private static volatile boolean dockHidden;
    private static volatile int overScanMode = -1;

    /**
     * The events of the PC-mode service (keys pressed on the PC, task and lock changes). Each does
     * nothing unless the receiver overrides it.
     */
    public interface RemoteCallback {
        default void onClickHome() { }
        default void onClickNotification() { }
        default void onShowTaskView() { }
        default void onHideAppPanel() { }
        default void onShowHalfMask(int position, int state) { }
        default void onShowSplitPreview(int direction, int displayId) { }
        default void onStartAssist() { }
        default void onShowImeStatusIcon(int iconId, String text) { }
        default void onHideImeStatusIcon() { }
        default void onLockScreenChanged(boolean lock) { }
        default void onUserActivity() { }
        default void onLockStateChanged(boolean lock) { }
        default void onFullscreenChanged(boolean fullscreen) { }
        default void onPcModeChanged() { }
        default void onRelaunchRequested(int taskId, String packageName) { }
        default void onTaskCreated(int taskId, ComponentName component) { }
        default void onTaskRemoved(int taskId) { }
        default void onTaskStateChanged(int taskId) { }
        default void onTaskMovedToFront(int taskId) { }
        default void onRequestHide() { }
        default void onRequestShow() { }
        default void showStartupMenu() { }
        default void switchToDpOutput() { }
        default void switchToPrimaryOutput() { }
    }

    private HwPCManagerEx() {
    }

    /** Keeps the callback; each event is posted to it on the given handler. */
    public static void registerRemoteCallback(RemoteCallback callback, Handler handler) {
        CALLBACKS.put(callback, handler);
    }

    public static void unregisterRemoteCallback(RemoteCallback callback) {
        CALLBACKS.remove(callback);
    }

    /**
     * The service's part: hands one event to every registered callback, e.g.
     * {@code deliverRemoteEvent(RemoteCallback::onClickHome)} or
     * {@code deliverRemoteEvent(cb -> cb.onTaskCreated(id, component))}.
     */
    public static void deliverRemoteEvent(Consumer<RemoteCallback> event) {
        for (Map.Entry<RemoteCallback, Handler> entry : CALLBACKS.entrySet()) {
            entry.getValue().post(() -> event.accept(entry.getKey()));
        }
    }

    /** Records whether the app has hidden its dock. */
    public static void setDockHidden(boolean hidden) {
        dockHidden = hidden;
    }

    /** Whether the app last said its dock is hidden; a run or a test reads it here. */
    public static boolean isDockHidden() {
        return dockHidden;
    }

    public static int getPCDisplayId() throws RemoteException {
        return SystemProperties.getInt("mscw.pc.casting.displayid", -1);
    }

    /** Starts the home screen on the PC display. */
    public static void toggleHome() throws RemoteException {
        Application app = ActivityThread.currentApplication();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int displayId = getPCDisplayId();
        app.startActivity(home, displayId == -1 ? null
                : ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle());
    }

    /** The running task with this id, or an empty record when there is none. */
    public static HwRecentTaskInfoEx getHwRecentTaskInfo(int taskId) throws RemoteException {
        for (ActivityManager.RunningTaskInfo info : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
            if (info.id == taskId) {
                return new HwRecentTaskInfoEx(info, ActivityManagerEx.getRootTaskId(info),
                        getWindowState(info));
            }
        }
        return new HwRecentTaskInfoEx(null, -1, 0);
    }

    private static int getWindowState(ActivityManager.RunningTaskInfo info) {
        boolean fullscreen;
        int split;
        synchronized (FULLSCREEN_TASKS) {
            // A task that cannot be resized fills the display.
            fullscreen = FULLSCREEN_TASKS.get(info.id, !info.isResizeable);
            split = SPLIT_TASKS.get(info.id);
        }
        return (info.isResizeable ? STATE_RESIZABLE | STATE_FULLSCREENABLE : 0)
                | (fullscreen ? STATE_LAYOUT_FULLSCREEN : 0) | split;
    }

    /**
     * An empty rect (such as -1,-1,-1,-1) makes the task fill the display; -2 and -3 put it in the
     * left or right half, any other rect in a window. The service then reports the change.
     */
    public static void hwResizeTask(int taskId, Rect bounds) throws RemoteException {
        synchronized (FULLSCREEN_TASKS) {
            SPLIT_TASKS.put(taskId, bounds.left == -2 ? STATE_LAYOUT_SPLIT_LEFT
                    : bounds.left == -3 ? STATE_LAYOUT_SPLIT_RIGHT : 0);
        }
        setFullscreen(taskId, bounds.left > -2 && bounds.isEmpty());
    }

    /** Puts the task back in a window (at x, y; -1 keeps its place). */
    public static void hwRestoreTask(int taskId, float x, float y) throws RemoteException {
        synchronized (FULLSCREEN_TASKS) {
            SPLIT_TASKS.delete(taskId);
        }
        setFullscreen(taskId, false);
    }

    private static void setFullscreen(int taskId, boolean fullscreen) {
        synchronized (FULLSCREEN_TASKS) {
            FULLSCREEN_TASKS.put(taskId, fullscreen);
        }
        deliverRemoteEvent(cb -> cb.onTaskStateChanged(taskId));
        deliverRemoteEvent(cb -> cb.onFullscreenChanged(fullscreen));
    }

    /** The packages with a launcher activity, the apps that may run on the PC display. */
    public static List<String> getAllSupportPcAppList() throws RemoteException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : ActivityThread.currentApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    /** 1 when the package may run on the PC display, else 0. */
    public static int getPackageSupportPcState(String packageName) throws RemoteException {
        return getAllSupportPcAppList().contains(packageName) ? 1 : 0;
    }

    /** Records the screen-size mode of the PC display; returns the mode it replaced (-1 if none). */
    public static int setPCOverScanMode(int mode) throws RemoteException {
        int previous = overScanMode;
        overScanMode = mode;
        return previous;
    }

    /** The task's last snapshot, or null when the system keeps none. */
    public static Bitmap getTaskThumbnailEx(int taskId) throws RemoteException {
        TaskSnapshot snapshot = ActivityTaskManager.getService().getTaskSnapshot(taskId, false);
        if (snapshot == null || snapshot.getHardwareBuffer() == null) {
            return null;
        }
        return Bitmap.wrapHardwareBuffer(snapshot.getHardwareBuffer(), snapshot.getColorSpace());
    }

    /**
     * Injects the event on the PC display; mode is the input manager's inject mode (0 async, 1 wait
     * for the result, 2 wait for the finish). Each injected event is kept in {@link #injectedEvents()}.
     */
    public static void injectInputEventExternal(InputEvent event, int mode) throws RemoteException {
        event.setDisplayId(getPCDisplayId());
        INJECTED.add(event);
        ActivityThread.currentApplication().getSystemService(InputManager.class).injectInputEvent(event, mode);
    }

    /** The events injected so far, oldest first; a run or a test reads (and may clear) them here. */
    public static List<InputEvent> injectedEvents() {
        return INJECTED;
    }

    public static void setPointerIconType(int iconType, boolean keep) throws RemoteException {
        ActivityThread.currentApplication().getSystemService(InputManager.class).setPointerIconType(iconType);
    }

    /**
     * Stock Android sets a custom pointer icon only on a view (the caller does that as well), so
     * the display-wide icon is left to it.
     */
    public static void setCustomPointerIcon(PointerIcon icon, boolean keep) throws RemoteException {
    }
}
