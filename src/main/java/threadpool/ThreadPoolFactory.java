package threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the background executors of the desktop and its dialogs.
 */
public final class ThreadPoolFactory {
    private static final long KEEP_ALIVE_SECONDS = 30;

    private ThreadPoolFactory() {
    }

    /**
     * One worker that runs the submitted tasks in order; its threads are named after the owner and
     * end when idle.
     */
    public static ThreadPoolExecutor create(String name) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
