package com.hihonor.systemui.taskview;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.os.SystemProperties;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.hihonor.android.pc.HwPCManagerEx;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The device's part for the task jobs (not a test): running apps on the PC display, and the OS's
 * task service and input, which record what the program asks of them and keep a snapshot of each
 * task. Tests using it run with {@code @Config(shadows = {TaskHost.Tasks.class, TaskHost.Input.class,
 * TaskHost.Snapshots.class}, instrumentedPackages = "com.hihonor.android.pc")}.
 */
public final class TaskHost {
    private TaskHost() {
    }

    /** Before each test: the OS has done nothing yet and has forgotten the layouts of earlier tasks. */
    public static void reset() {
        Tasks.FRONT.clear();
        Tasks.REMOVED.clear();
        Input.KEYS.clear();
        ((SparseBooleanArray) ReflectionHelpers.getStaticField(HwPCManagerEx.class, "FULLSCREEN_TASKS")).clear();
        ((SparseIntArray) ReflectionHelpers.getStaticField(HwPCManagerEx.class, "SPLIT_TASKS")).clear();
    }

    /** A running, resizable task of an installed app (label = its package's last part). */
    public static ActivityManager.RunningTaskInfo task(int id, String pkg, int displayId) {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String label = pkg.substring(pkg.lastIndexOf('.') + 1);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = id;
        task.taskId = id;
        task.displayId = displayId;
        task.isResizeable = true;
        task.baseActivity = main;
        task.topActivity = main;
        task.realActivity = main;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(main);
        return task;
    }

    /** A task on the PC display. */
    public static ActivityManager.RunningTaskInfo pcTask(int id, String pkg) {
        return task(id, pkg, SystemProperties.getInt("mscw.pc.casting.displayid", -1));
    }

    /** The running tasks, the top one first. */
    public static void setTasks(ActivityManager.RunningTaskInfo... tasks) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(new ArrayList<>(Arrays.asList(tasks)));
    }

    /** Hands an event of the OS's PC-mode service to the program and lets the main looper run. */
    public static void os(Consumer<HwPCManagerEx.RemoteCallback> event) {
        HwPCManagerEx.deliverRemoteEvent(event);
        ShadowLooper.idleMainLooper();
    }

    /** Waits (at most 5 s) for the preview's thumbnail loads, then lets the main looper take their results. */
    public static void awaitThumbnails(TaskPreviewDialog preview) throws InterruptedException {
        ExecutorService pool = ReflectionHelpers.getField(preview, "executor");
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** The OS's task service: records the tasks moved to the front and the tasks removed. */
    @Implements(ActivityTaskManager.class)
    public static class Tasks {
        public static final List<Integer> FRONT = new CopyOnWriteArrayList<>();
        public static final List<Integer> REMOVED = new CopyOnWriteArrayList<>();

        @Implementation
        protected static IActivityTaskManager getService() {
            IActivityTaskManager rest = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("moveTaskToFront")) {
                        FRONT.add((Integer) args[2]);
                    } else if (method.getName().equals("removeTask")) {
                        synchronized (REMOVED) {
                            REMOVED.add((Integer) args[0]);
                            REMOVED.notifyAll();
                        }
                        return true;
                    }
                    return method.invoke(rest, args);
                });
        }

        /** Waits (at most 5 s) until the program has asked to remove this many tasks. */
        public static void awaitRemoved(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            synchronized (REMOVED) {
                while (REMOVED.size() < count && System.currentTimeMillis() < end) {
                    REMOVED.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        }

    }

    /** The OS's input: records the key events injected. */
    @Implements(InputManager.class)
    public static class Input extends ShadowInputManager {
        public static final List<KeyEvent> KEYS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            if (event instanceof KeyEvent) {
                KEYS.add((KeyEvent) event);
            }
            return true;
        }

    }

    /**
     * The snapshot the OS keeps of each task's window: a plain picture whose colour follows the id.
     */
    @Implements(HwPCManagerEx.class)
    public static class Snapshots {
        @Implementation
        protected static Bitmap getTaskThumbnailEx(int taskId) {
            Bitmap bitmap = Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(taskId * 20 % 256, 80, 160));
            return bitmap;
        }
    }
}
