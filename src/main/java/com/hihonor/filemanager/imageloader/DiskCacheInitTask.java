package com.hihonor.filemanager.imageloader;

import android.content.Context;
import android.os.AsyncTask;

import com.hihonor.filemanager.helpers.LogUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * Opens the thumbnail disk cache off the main thread and wakes the readers waiting on
 * diskCacheLock. If the cache cannot be opened, diskCache stays null and thumbnails are decoded
 * without it.
 */
final class DiskCacheInitTask extends AsyncTask<File, Void, Void> {
    // 10 MB
    private static final long DISK_CACHE_SIZE = 10485760L;

    private final ImageLoader loader;
    private final Context context;

    DiskCacheInitTask(ImageLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    protected Void doInBackground(File... dirs) {
        synchronized (loader.diskCacheLock) {
            try {
                File dir = dirs[0];
                // Without a usable cache path the app's internal cache directory is used.
                if (!dir.isDirectory() && !dir.mkdirs() && context != null) {
                    dir = new File(context.getCacheDir(), dir.getName());
                }
                loader.diskCache = DiskLruCache.open(dir, 1, 1, DISK_CACHE_SIZE);
            } catch (IOException e) {
                LogUtils.logWarn("ImageLoader", "open disk cache has IOException");
            } finally {
                loader.diskCacheInitializing = false;
                loader.diskCacheLock.notifyAll();
            }
        }
        return null;
    }
}
