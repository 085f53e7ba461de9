/*
 * Caches activity labels in a process-wide map keyed by package and class name. loadLabels submits
 * one LabelLoadTask per ResolveInfo to the shared StartupExecutor and returns without waiting.
 * Each task resolves the label through Utils.getOemName, stores it with cacheLabel and then counts
 * down the caller's latch once. Callers await that latch before reading through getLabel. Every
 * read and write of the map holds the same static lock that getInstance uses.
 */
package com.hihonor.systemui.dock.startup;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class AppLabelCache {
    // volatile确保可见性和禁止指令重排序
    private static volatile AppLabelCache instance;

    /**
     * Static map shared by all callers; entries are only added or overwritten, never removed, and
     * a repeated key replaces the older label.
     */
    private static LinkedHashMap<String, String> labelCache = new LinkedHashMap<>();

    // 锁对象
    private static final Object lock = new Object();

    private AppLabelCache() {
    }

    // 双重检查
    public static AppLabelCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppLabelCache();
                }
            }
        }
        return instance;
    }

    static void cacheLabel(
            AppLabelCache appLabelCache,
            String pkgName, String clsName, String label) {
        // Empty package names and empty or null labels are not stored, so getLabel returns null
        // for them. Key example: package "a.b" and class "C" give "a.b+C"; a null class name gives
        // "a.b+null".
        if (!TextUtils.isEmpty(pkgName)) {
            if (!TextUtils.isEmpty(label)) {
                synchronized (lock) {
                    labelCache.put(pkgName + "+" + clsName, label);
                }
            }
        }
    }

    public static String getLabel(String pkgName, String clsName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        synchronized (lock) {
            return labelCache.get(pkgName + "+" + clsName);
        }
    }

    public static void loadLabels(List list, CountDownLatch countDownLatch,
                                  PackageManager manager) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            ResolveInfo info = (ResolveInfo) iter.next();
            StartupExecutor.getInstance().execute(new LabelLoadTask(info, manager, countDownLatch));
        }
    }

    private static final class LabelLoadTask implements Runnable {
        private ResolveInfo resolveInfo;

        private CountDownLatch latch;

        PackageManager packageManager;

        LabelLoadTask(
                ResolveInfo resolveInfo,
                PackageManager pm, CountDownLatch countDownLatch) {
            this.resolveInfo = resolveInfo;
            this.packageManager = pm;
            this.latch = countDownLatch;
        }

        @Override
        public final void run() {
            String label = Utils.getOemName(
                    SystemUIApplication.getAppContext().getApplicationContext(),
                    this.resolveInfo.activityInfo, this.packageManager);
            AppLabelCache appLabelCache = AppLabelCache.getInstance();
            ActivityInfo activityInfo = this.resolveInfo.activityInfo;
            AppLabelCache.cacheLabel(
                    appLabelCache,
                    activityInfo.packageName,
                    activityInfo.name, label);
            // Counted down after caching, so a latch sized to the list count reaches zero only
            // when every task has finished its store attempt.
            this.latch.countDown();
        }
    }
}
