/*
 * Produces thumbnails for image and video files and shows them in HwImageView widgets, backed by
 * an in-memory LRU of bitmaps and a DiskLruCache of compressed copies. loadImage shows a memory
 * hit at once. On a miss it shows a default image through a TaskDrawable and runs a LoadBitmapTask
 * on the shared executor. The task decodes a scaled bitmap in the background and writes it to the
 * disk cache, then on the main thread stores it in memory and shows it if the view still wants
 * that path. The constructor hands the cache folder to a DiskCacheInitTask, and disk access is
 * serialized on diskCacheLock, where getBitmapFromDiskCache waits while diskCacheInitializing is
 * true. The loader is a process-wide singleton built from the application context.
 */
package com.hihonor.filemanager.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import hashing.CacheKeys;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Loads thumbnails with a memory cache and a disk cache.
 *
 */
public final class ImageLoader {
    /**
     * Bytes per kilobyte, so the heap-based capacity uses the same kilobyte units that
     * BitmapLruCache charges per entry.
     */
    private static final long MEMORY_UNIT = 1024L;
    private static final int MEMORY_CACHE_FACTOR = 8;
    private static final String DIR_NAME = "thumbnails";
    /**
     * Passed to Bitmap.compress; it affects JPEG output only, since PNG is lossless and ignores
     * quality.
     */
    private static final int BITMAP_QUALITY = 80;
    // 50 MB
    private static final long MAX_DECODE_FILE_SIZE = 52428800L;
    private static final Object instanceLock = new Object();
    /**
     * Volatile so the unsynchronized read in getInstance sees a fully built loader.
     */
    private static volatile ImageLoader instance;
    /**
     * Guards diskCache and diskCacheInitializing, and is the monitor that getBitmapFromDiskCache
     * waits on.
     */
    final Object diskCacheLock = new Object();
    private Context context;
    private LruCache<String, Bitmap> memoryCache = null;
    DiskLruCache diskCache = null;
    /**
     * Starts true; getBitmapFromDiskCache blocks while it stays true and only rechecks it after a
     * notify on diskCacheLock.
     */
    boolean diskCacheInitializing = true;

    private ImageLoader(Context context) {
        this.context = context;

        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / MEMORY_UNIT);
        // One eighth of the heap limit in KB: a 256 MB limit gives 262,144 / 8 = 32,768 KB of
        // bitmaps.
        int cacheSize = maxMemory / MEMORY_CACHE_FACTOR;
        memoryCache = new BitmapLruCache(cacheSize);

        String cachePath = FileUtils.getDiskCacheDir(context);
        File cacheDir = new File(cachePath + File.separator + DIR_NAME);
        // The disk cache is set up off the main thread, so diskCache can still be null when the
        // constructor returns.
        new DiskCacheInitTask(this, context).execute(cacheDir);
    }

    /**
     * Writes only when no entry exists for the hashed key; holding diskCacheLock keeps it from
     * overlapping clearDiskCache and disk reads.
     */
    static void writeBitmapToDisk(ImageLoader imageLoader, String key, Bitmap bitmap) {
        synchronized (imageLoader.diskCacheLock) {
            OutputStream outputStream = null;
            DiskLruCache.Editor editor = null;
            String hashUri = CacheKeys.toKey(key);
            try {
                // A cache closed by clearDiskCache is opened again in its folder.
                if (imageLoader.diskCache != null && imageLoader.diskCache.isClosed()) {
                    imageLoader.diskCache = DiskLruCache.open(imageLoader.diskCache.getDirectory(), 1, 1,
                            imageLoader.diskCache.getMaxSize());
                }
                if (imageLoader.diskCache != null && !imageLoader.diskCache.isClosed()) {
                    DiskLruCache.Snapshot snapshot = imageLoader.diskCache.get(hashUri);
                    if (snapshot != null) { // The bitmap already exists
                        snapshot.close();
                        return;
                    }
                    // edit returns null while another editor holds this entry, and then nothing is
                    // written.
                    editor = imageLoader.diskCache.edit(hashUri);
                    if (editor == null) {
                        return;
                    }
                    outputStream = editor.newOutputStream(0);

                    // The format follows the text after the last dot. "/a/b.JPG" gives ".JPG" and
                    // JPEG, while "/a/b.png" or a name without a dot gives PNG.
                    String fileSuffix = null;
                    if (!TextUtils.isEmpty(key)) {
                        int indexOfDot = key.lastIndexOf(".");
                        if (indexOfDot >= 0) {
                            fileSuffix = key.substring(indexOfDot);
                        }
                    }
                    boolean isJpeg = ".jpg".equalsIgnoreCase(fileSuffix)
                            || ".jpeg".equalsIgnoreCase(fileSuffix);
                    Bitmap.CompressFormat format = isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                    bitmap.compress(format, BITMAP_QUALITY, outputStream);
                }
            } catch (IOException e) {
                // DO NOTHING.
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // DO NOTHING.
                    }
                }
                // The stream is closed before commit so every compressed byte is in the file when
                // the entry is published; flush then forces buffered cache writes to the
                // filesystem.
                if (editor != null) {
                    try {
                        editor.commit();
                        imageLoader.diskCache.flush();
                    } catch (IOException e) {
                        LogUtils.logWarn("ImageLoader",
                                "addBitmapDiskToCache editor has IOException ");
                    }
                }
            }
        }
    }

    /**
     * Path keys and resource-id keys share this cache; put replaces any bitmap already stored
     * under the same key.
     */
    static void putBitmapToMemory(ImageLoader imageLoader, String key, Bitmap bitmap) {
        if (imageLoader.memoryCache != null) {
            imageLoader.memoryCache.put(key, bitmap);
        }
    }

    /**
     * get singleton instance
     *
     * @return instance
     */
    public static ImageLoader getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from building two loaders.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ImageLoader(SystemUIApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * clear disk cache
     */
    public void clearDiskCache() {
        // Deleting files blocks, so the call is rejected with an exception on the main looper's
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "The operation of clearing the Disk Cache can NOT be executed on UI thread!");
        }

        synchronized (diskCacheLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    // delete closes the cache and removes its files. The next writeBitmapToDisk
                    // reopens it, and until then getBitmapFromDiskCache skips the closed cache.
                    diskCache.delete();
                } catch (IOException e) {
                    // DO NOTHING.
                }
            }
        }
    }

    /**
     * clear memory cache
     */
    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * Waits for the disk cache and opens and closes the entry for the given key.
     *
     * @param key The unique identifier for the bitmap
     * @return always null
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        synchronized (diskCacheLock) {
            // Wait while disk cache is started from background thread
            while (diskCacheInitializing) {
                try {
                    // wait releases diskCacheLock while blocked; the while loop rechecks the flag
                    // after every wakeup, spurious ones included.
                    diskCacheLock.wait();
                } catch (InterruptedException e) {
                    LogUtils.logError("ImageLoader",
                            "getBitmapFromDiskCache has InterruptedException ");
                    // Restores the interrupt flag for the caller and gives up without touching the
                    // cache.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            if (diskCache != null && !diskCache.isClosed()) {
                DiskLruCache.Snapshot snapshot = null;
                try {
                    String keyRet = CacheKeys.toKey(key);
                    // A hit only opens and closes the entry's stream and decodes nothing, so the
                    // method returns null on a hit and a miss alike.
                    snapshot = diskCache.get(keyRet);
                    if (snapshot == null) {
                        return null;
                    }
                    InputStream inputStream = snapshot.getInputStream(0);
                    try {
                        snapshot.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        // DO NOTHING.
                    }
                    // Already closed, the finally block must not close it again
                    snapshot = null;
                } catch (IOException e) {
                    // DO NOTHING.
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
            return null;
        }
    }

    /**
     * load image
     *
     * @param context   Context
     * @param path      path
     * @param imageView ImageView
     * @param defaultIv resource id of the default image
     */
    public void loadImage(Context context, String path, HwImageView imageView, int defaultIv) {
        Bitmap defaultBitmap = null;
        try {
            // The default image is cached under its resource id as text, so id 7 becomes key "7".
            // LruCache.get throws on a null key, and the catch turns that into a miss.
            defaultBitmap = memoryCache.get(String.valueOf(defaultIv));
        } catch (Exception exception) {
            // DO NOTHING.
        }
        if (defaultBitmap == null && context != null) {
            // Decode the default image and keep it in memory
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultIv);
            putBitmapToMemory(this, String.valueOf(defaultIv), defaultBitmap);
        }
        Bitmap bitmap = null;
        try {
            bitmap = memoryCache.get(path);
        } catch (Exception exception) {
            // DO NOTHING.
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The view's current drawable tells whether a load was started for it; the task is
            // reached through the drawable's weak reference.
            Drawable drawable = imageView.getDrawable();
            LoadBitmapTask bitmapTask = null;
            if (drawable instanceof TaskDrawable) {
                bitmapTask = ((TaskDrawable) drawable).getTask();
            }
            // A task for another path is cancelled and replaced. A task for the same path is left
            // to finish, so repeated calls for the same view do not start duplicate loads.
            boolean isCancel = true;
            if (bitmapTask != null) {
                if (!bitmapTask.path.equals(path)) {
                    bitmapTask.cancel(true);
                } else {
                    isCancel = false;
                }
            }
            if (isCancel) {
                LoadBitmapTask loadBitmapTask = new LoadBitmapTask(path, imageView);
                // Without a context no placeholder is set, so a later call for this view cannot
                // find or cancel this task.
                if (context != null) {
                    imageView.setImageDrawable(
                            new TaskDrawable(context.getResources(), defaultBitmap,
                                    loadBitmapTask));
                }
                // Runs on the shared SystemUIApplication executor instead of AsyncTask's default
                // serial executor.
                loadBitmapTask.executeOnExecutor(SystemUIApplication.executor);
            } else {
                LogUtils.logWarn("ImageLoader", "No bitmap available: " + path);
            }
        }
    }

    /**
     * remove from memory
     *
     * @param key key of image
     */
    public void removeBitmapFromMemory(String key) {
        if (key == null) {
            return;
        }
        Bitmap bitmapFromMemory = null;
        try {
            bitmapFromMemory = memoryCache.get(key);
        } catch (Exception e) {
            // DO NOTHING.
        }
        if (bitmapFromMemory != null) {
            try {
                memoryCache.remove(key);
            } catch (Exception e) {
                LogUtils.logWarn("ImageLoader", "remove image from memorycache failed");
            }
        }
    }

    /**
     * Reads the first frame of a video, scaled down so that its longer side is at most maxSize.
     */
    private static Bitmap getVideoThumbnail(String path, int maxSize) {
        // Released in finally so the retriever's native resources are freed even when the source
        // cannot be read.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn("ImageDecoder", "getVideoThumbnail has IllegalArgumentException ");
        } catch (RuntimeException e) {
            LogUtils.logWarn("ImageDecoder", "getVideoThumbnail has RuntimeException ");
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtils.logWarn("ImageDecoder", "retriever.release has RuntimeException ");
            }
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // Both sides are scaled by the same factor: 1600x1200 with maxSize 400 gives scale 0.25
        // and a 400x300 bitmap. Frames already within maxSize are returned unchanged.
        if (max > maxSize && max != 0) {
            float scale = (float) maxSize / max;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
                    Math.round(scale * height), true);
        }
        return bitmap;
    }

    /**
     * Decodes an image with the largest power-of-two sample size that keeps it at least as big as requested.
     */
    private static Bitmap decodeSampledBitmapFromFile(LocalImageSource imageSource, int reqWidth, int reqHeight) {
        // The first pass reads only the dimensions and the second decodes pixels. The stream is
        // opened again because the first pass consumed it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream inputStream = imageSource.openInputStream()) {
            if (inputStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            LogUtils.logWarn("ImageDecoder", "decodeSampledBitmapFromFile has IOException");
        }

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // For example, a 4000x3000 image with 200x200 requested halves to 2000x1500. The loop
        // doubles the sample size to 2, 4 and 8, then stops because 1500/8 = 187 < 200, so the
        // image decodes at 500x375 with both sides still at least 200.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try (InputStream inputStream = imageSource.openInputStream()) {
            if (inputStream != null) {
                try {
                    // An OutOfMemoryError during the full decode leaves bitmap null instead of
                    // ending the worker thread.
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                } catch (OutOfMemoryError e) {
                    // DO NOTHING.
                }
            }
        } catch (IOException e) {
            LogUtils.logWarn("ImageDecoder", "is .close fialed IOException");
        }
        return bitmap;
    }

    /**
     * Loads one path for one view. The view is held weakly so a pending task does not keep a
     * discarded view alive.
     */
    final class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final WeakReference<HwImageView> viewRef;

        private final boolean isVideo;

        LoadBitmapTask(String path, HwImageView view) {
            this.viewRef = new WeakReference<>(view);
            this.path = path;
            // Videos are recognised from the R.id.view_tag_key tag, not from the file name.
            String tag = (String) view.getTag(R.id.view_tag_key);
            isVideo = tag != null && ("VIDEO".equals(tag) || "EXTRAVIDEO".equals(tag));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Blocks until diskCacheInitializing is cleared, so the disk write below runs after
            // startup is flagged finished; the returned value is not used.
            getBitmapFromDiskCache(path);

            // Target edge in pixels: 100 without a context, otherwise the grid_thumb_size
            // dimension.
            int maxSize = 100;
            if (context != null) {
                maxSize =
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.grid_thumb_size);
            }
            Bitmap bitmap = null;
            if (isVideo) {
                bitmap = getVideoThumbnail(path, maxSize);
            } else {
                LocalImageSource imageSource = new LocalImageSource(path);
                // Files whose length is 0 or above 50 MB are not decoded and yield no bitmap.
                if (imageSource.getLength() > 0L && imageSource.getLength() <= MAX_DECODE_FILE_SIZE) {
                    bitmap = decodeSampledBitmapFromFile(imageSource, maxSize, maxSize);
                }
            }
            if (bitmap != null) {
                // A failed disk write is logged, but the decoded bitmap is still returned for
                // display.
                try {
                    writeBitmapToDisk(ImageLoader.this, path, bitmap);
                } catch (Exception e) {
                    LogUtils.logError("ImageLoader", "Fail add bitmap to disk failed.");
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread; a null result leaves the default image in place.
            if (bitmap == null) {
                return;
            }

            // Cached before the view check, so the result is kept even when the view has moved on
            // to another path.
            putBitmapToMemory(ImageLoader.this, path, bitmap);

            if (!isCancelled() && viewRef != null) {
                HwImageView view = viewRef.get();
                // The view's plain tag must still equal this path, so a recycled view now tagged
                // with another file keeps its newer image.
                if (view != null && path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Placeholder that shows the default bitmap and lets loadImage find the view's task. getTask
     * returns null once the task has been garbage collected, and loadImage treats that as no task.
     */
    static final class TaskDrawable extends BitmapDrawable {
        private final WeakReference<LoadBitmapTask> taskRef;

        TaskDrawable(Resources resources, Bitmap bitmap, LoadBitmapTask task) {
            super(resources, bitmap);
            this.taskRef = new WeakReference<>(task);
        }

        public LoadBitmapTask getTask() {
            return taskRef.get();
        }
    }
}
