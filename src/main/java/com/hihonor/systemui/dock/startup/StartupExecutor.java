/*
 * Holds one lazily created, process-wide fixed thread pool and hands Runnables to it; the
 * label-loading tasks from AppLabelCache are submitted here.
 */
package com.hihonor.systemui.dock.startup;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StartupExecutor {
    // 默认线程池最大线程数
    private static final int poolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;

    // volatile确保可见性和禁止指令重排序
    private static volatile StartupExecutor instance;

    // 锁对象
    private static final Object lock = new Object();

    // Executor线程池
    private ExecutorService executor;

    // 构造方法
    private StartupExecutor() {
        // Created once in the constructor and never shut down in this class.
        executor = Executors.newFixedThreadPool(poolSize);
    }

    // 双重检查
    public static StartupExecutor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StartupExecutor();
                }
            }
        }
        return instance;
    }

    public final void execute(Runnable command) {
        Executor pool = this.executor;
        if (pool != null) {
            pool.execute(command);
        }
    }
}
