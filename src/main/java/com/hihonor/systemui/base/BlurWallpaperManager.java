/*
 * Produces a blurred, screen-sized copy of the current wallpaper in the background and hands it to
 * a single listener. A public method or a local broadcast calls updateBlur, which cancels any
 * running BlurWallpaperTask and starts a new one. That task's background step calls blurWallpaper,
 * which loads a cropped wallpaper file or falls back to the system wallpaper, center-crops it to
 * the display's aspect ratio, scales it and runs a two-pass stack blur. On the main thread the
 * result replaces and recycles the previous bitmap, then goes to the OnBlurReadyListener. The
 * blurTask and blurredBitmap fields are the state shared between these steps.
 */
package com.hihonor.systemui.base;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.WindowManager;

import com.hihonor.filemanager.services.ExplorerService;

import java.io.File;
import java.lang.reflect.Array;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BlurWallpaperManager {
    /**
     * Preferred source image; when it is absent or fails to decode, blurWallpaper falls back to
     * the system wallpaper from WallpaperManager.
     */
    private static final String cropWallpaperPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/hw_wallpaper/" + "current_wallpaper_crop.jpg";
    /**
     * Only one listener is kept and setCallback replaces it. It is told only when a task completes
     * uncancelled with a non-null, unrecycled bitmap.
     */
    private OnBlurReadyListener callback;
    private Context context;
    /**
     * Downscale factor used only for displays of 256000 pixels or more. For example, a 1920x1080
     * display is blurred at 480x270.
     */
    private float blurScale = 0.25f;
    /**
     * Latest result, owned by this manager. It is recycled when the next result arrives, so
     * holders of an older reference must stop drawing it once onBlurReady fires again.
     */
    private Bitmap blurredBitmap = null;
    /**
     * Running task, or null; updateBlur and cancelBlur cancel it and onPostExecute clears it.
     */
    private BlurWallpaperTask blurTask = null;
    /**
     * Registered only through registerWallpaperReceiver on the LocalBroadcastManager, so it hears
     * in-process broadcasts only.
     */
    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SystemUiHelper.logError("HwPcBlurWallpaper", "warning: intent is null");
                return;
            }
            String action = intent.getAction();
            SystemUiHelper.logDebug("HwPcBlurWallpaper", "WallpaperReceiver act:" + action);
            if (action == null) {
                SystemUiHelper.logVerbose("HwPcBlurWallpaper", "warning: getAction is null");
            } else if ("com.hihonor.pcfilemanager.change_wallpaper".equals(action)) {
                // Starts a fresh blur and records in shared preferences that the wallpaper
                // changed.
                BlurWallpaperManager.this.updateBlur();
                SharedPrefsHelper.getInstance(BlurWallpaperManager.this.context).putBoolean("isChangeWall", true);
            }
        }
    };

    public interface OnBlurReadyListener {
        void onBlurReady(Bitmap bitmap);
    }

    private void updateBlur() {
        SystemUiHelper.logDebug("HwPcBlurWallpaper", "updateBlur");
        // Cancelling the previous task first leaves at most one task able to deliver a result, so
        // an older, slower blur cannot overwrite a newer one.
        BlurWallpaperTask blurWallpaperTask = this.blurTask;
        if (blurWallpaperTask != null) {
            blurWallpaperTask.cancel(true);
        }
        BlurWallpaperTask blurWallpaperTask2 = new BlurWallpaperTask(0);
        this.blurTask = blurWallpaperTask2;
        // The string argument is not read by doInBackground.
        blurWallpaperTask2.execute("");
    }

    /**
     * Runs on the task's background thread. Returns a blurred bitmap about the size of the
     * display, or blurScale of it on large displays, or null when no bitmap wallpaper can be read.
     */
    static Bitmap blurWallpaper(BlurWallpaperManager manager) {
        Bitmap wallpaperBmp;
        boolean largeScreen;
        Point point = new Point();
        WindowManager windowManager = (WindowManager) manager.context.getSystemService("window");
        if (windowManager != null) {
            // getRealSize includes the system bars, so the blur covers the whole physical display.
            windowManager.getDefaultDisplay().getRealSize(point);
        }
        int width = point.x;
        int height = point.y;
        File file = new File(cropWallpaperPath);
        Bitmap scaled = null;
        if (!file.exists()) {
            wallpaperBmp = null;
        } else {
            wallpaperBmp = BitmapFactory.decodeFile(cropWallpaperPath);
        }
        if (wallpaperBmp == null) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(manager.context);
            if (wallpaperManager == null) {
                SystemUiHelper.logVerbose("HwPcBlurWallpaper", "warning: wallpaperManager is null");
                return null;
            }
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            // Live or other non-bitmap wallpapers yield null, so no blur is delivered for them.
            if (!(wallpaperDrawable instanceof BitmapDrawable)) {
                return null;
            }
            wallpaperBmp = ((BitmapDrawable) wallpaperDrawable).getBitmap();
        }
        if (wallpaperBmp == null) {
            SystemUiHelper.logVerbose("HwPcBlurWallpaper", "warning: wallpaper is null");
            return null;
        }
        wallpaperBmp.setDensity(Utils.getDensityDpi(manager.context));
        float sx = ((float) width) / ((float) wallpaperBmp.getWidth());
        float sy = ((float) height) / ((float) wallpaperBmp.getHeight());
        // The larger ratio makes the scaled wallpaper cover the display in both directions.
        // Clamping it to 1 means a wallpaper bigger than the display is cropped, not shrunk.
        float scale = sx > sy ? sx : sy;
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        // Center-crop origin; the float difference is truncated to int before halving. Example:
        // display 1920x1080 and wallpaper 1080x1920 give sx 1.78, sy 0.5625 and scale 1.78, so x =
        // (1080 - 1080) / 2 = 0 and y = (int)(1920 - 607.5) / 2 = 656. A 1080x607 band around the
        // middle is used.
        int x = (int) (((float) wallpaperBmp.getWidth()) - (((float) width) / scale)) / 2;
        int y = (int) (((float) wallpaperBmp.getHeight()) - (((float) height) / scale)) / 2;
        // 256000 pixels is the cutoff between the two paths below. At or above it, the crop is
        // drawn into a smaller canvas, which leaves fewer pixels for the blur.
        if (width * height < 256000) {
            largeScreen = false;
        } else {
            largeScreen = true;
        }
        if (!largeScreen) {
            // Small displays: crop the source region and scale it by scale, giving about width x
            // height. For example, display 800x300 with a 1600x1200 wallpaper clamps scale to 1
            // and cuts the 800x300 region at (400, 450).
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            scaled = Bitmap.createBitmap(wallpaperBmp, x, y, (int) (((float) width) / scale), (int) (((float) height) / scale), matrix, true);
            if (scaled != null) {
                scaled.setDensity(Utils.getDensityDpi(manager.context));
            }
        } else {
            // Large displays: an ARGB_8888 bitmap at blurScale of the display size receives the
            // same crop rectangle, stretched to fill it.
            scaled = Bitmap.createBitmap((int) (((float) width) * manager.blurScale), (int) (((float) height) * manager.blurScale), Bitmap.Config.ARGB_8888);
            if (scaled != null) {
                scaled.setDensity(Utils.getDensityDpi(manager.context));
                Canvas canvas = new Canvas(scaled);
                canvas.setDensity(Utils.getDensityDpi(manager.context));
                canvas.drawBitmap(wallpaperBmp, new Rect(x, y, x + ((int) (((float) width) / scale)), y + ((int) (((float) height) / scale))), new RectF(0.0f, 0.0f, ((float) width) * manager.blurScale, ((float) height) * manager.blurScale), null);
            }
        }
        if (scaled != null) {
            // Stack blur with radius 50: a horizontal pass into r/g/b, then a vertical pass back into pix.
            int w = scaled.getWidth();
            int h = scaled.getHeight();
            // Pixels are packed ARGB ints. r, g and b hold the horizontally blurred channels per
            // pixel in row-major order.
            int[] pix = new int[(w * h)];
            scaled.getPixels(pix, 0, w, 0, 0, w, h);
            int[] r = new int[(w * h)];
            int[] g = new int[(w * h)];
            int[] b = new int[(w * h)];
            // Caches the clamped index of the pixel entering the window: column indexes in the
            // horizontal pass, then row offsets times w in the vertical pass. It is therefore
            // sized to the larger dimension.
            int[] vmin = new int[(w > h ? w : h)];
            // Lookup table dividing a weighted channel sum by 51 * 51.
            int[] dv = new int[665856];
            // 665856 is 256 * 2601, and a weighted sum is at most 255 * 2601 = 663255, so every
            // valid sum has an entry. For example, dv[2601 * 128] = 128.
            for (int i2 = 0; i2 < 665856; i2++) {
                dv[i2] = i2 / 2601;
            }
            // 101-slot ring buffer holding the r, g and b of the pixels currently in the window,
            // offsets -50 through 50.
            int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, 101, 3);
            int wMax = w - 1;
            int hMax = h - 1;
            int yi = 0;
            int yw = 0;
            // Each row starts its sums from scratch and then slides the window one column per
            // step.
            for (int row = 0; row < h; row++) {
                int rinsum = 0;
                int rsum = 0;
                int ginsum = 0;
                int gsum = 0;
                int binsum = 0;
                int bsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                // Offsets before column 0 or past wMax repeat the edge pixel. Weights run 1, 2 ...
                // 51 ... 2, 1 and sum to 2601. Pixels at offsets 1..50 go into insum, those at
                // -50..0 into outsum.
                for (int i0 = -50; i0 <= 50; i0++) {
                    int p = pix[yi + Math.min(wMax, Math.max(i0, 0))];
                    int[] sir = stack[i0 + 50];
                    sir[0] = (16711680 & p) >> 16;
                    sir[1] = (65280 & p) >> 8;
                    sir[2] = p & 255;
                    int rbs = 51 - Math.abs(i0);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    if (i0 > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }
                // Ring index 50 holds the center pixel, the current column.
                int stackPointer = 50;
                for (int col = 0; col < w; col++) {
                    // A sum outside the table skips the write, leaving that channel at 0 from
                    // array creation.
                    if (rsum >= 0 && rsum < 665856) {
                        r[yi] = dv[rsum];
                    }
                    if (gsum >= 0 && gsum < 665856) {
                        g[yi] = dv[gsum];
                    }
                    if (bsum >= 0 && bsum < 665856) {
                        b[yi] = dv[bsum];
                    }
                    // Sliding step: subtracting outsum lowers every left-half weight by one. The
                    // oldest slot is then dropped from outsum and reused for the incoming pixel.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    // (stackPointer - 50 + 101) % 101 is the slot 50 positions behind the center,
                    // i.e. the leftmost pixel of the window.
                    int stackstart = (stackPointer - 50) + 101;
                    int[] sir2 = stack[stackstart % 101];
                    int routoutc = routsum - sir2[0];
                    int goutoutc = goutsum - sir2[1];
                    int boutoutc = boutsum - sir2[2];
                    if (row == 0) {
                        // Computed once on the first row and reused by all rows: the incoming
                        // column col + 51, clamped to wMax. For example, w = 480 and col = 460
                        // give 479.
                        vmin[col] = Math.min(col + 50 + 1, wMax);
                    }
                    int p2 = pix[yw + vmin[col]];
                    sir2[0] = (p2 & 16711680) >> 16;
                    sir2[1] = (p2 & 65280) >> 8;
                    sir2[2] = p2 & 255;
                    int rinsum2 = rinsum + sir2[0];
                    int ginsum2 = ginsum + sir2[1];
                    int binsum2 = binsum + sir2[2];
                    // Adding insum, which now includes the incoming pixel, raises each right-half
                    // weight by one and completes the shift of the triangle.
                    rsum += rinsum2;
                    gsum += ginsum2;
                    bsum += binsum2;
                    // After advancing, the slot at the new center moves from insum to outsum,
                    // since it now sits on the left half.
                    stackPointer = (stackPointer + 1) % 101;
                    int[] sir3 = stack[stackPointer % 101];
                    routsum = routoutc + sir3[0];
                    goutsum = goutoutc + sir3[1];
                    boutsum = boutoutc + sir3[2];
                    rinsum = rinsum2 - sir3[0];
                    ginsum = ginsum2 - sir3[1];
                    binsum = binsum2 - sir3[2];
                    yi++;
                }
                // yw is the first index of the next row in pix; yi has already advanced by w in
                // the inner loop.
                yw += w;
            }
            // The vertical pass reads the horizontal results from r, g and b and writes the final
            // pixels back into pix, column by column.
            for (int col = 0; col < w; col++) {
                int rinsum = 0;
                int rsum = 0;
                int ginsum = 0;
                int gsum = 0;
                int binsum = 0;
                int bsum = 0;
                // yp starts 50 rows above the top, and Math.max clamps those rows to row 0. yp
                // stops growing once i5 reaches hMax, so rows past the bottom repeat the last row.
                int yp = (-50) * w;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                for (int i5 = -50; i5 <= 50; i5++) {
                    int index = Math.max(0, yp) + col;
                    int[] sir4 = stack[i5 + 50];
                    sir4[0] = r[index];
                    sir4[1] = g[index];
                    sir4[2] = b[index];
                    int rbs2 = 51 - Math.abs(i5);
                    rsum += r[index] * rbs2;
                    gsum += g[index] * rbs2;
                    bsum += b[index] * rbs2;
                    if (i5 > 0) {
                        rinsum += sir4[0];
                        ginsum += sir4[1];
                        binsum += sir4[2];
                    } else {
                        routsum += sir4[0];
                        goutsum += sir4[1];
                        boutsum += sir4[2];
                    }
                    if (i5 < hMax) {
                        yp += w;
                    }
                }
                int stackPointer2 = 50;
                int yi2 = col;
                for (int y2 = 0; y2 < h; y2++) {
                    // Writes only when all three sums are in range and keeps the original alpha
                    // byte through the 0xFF000000 mask.
                    if (rsum >= 0 && rsum < 665856 && gsum >= 0 && gsum < 665856 && bsum >= 0 && bsum < 665856) {
                        pix[yi2] = (pix[yi2] & -16777216) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                    }
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int stackstart2 = (stackPointer2 - 50) + 101;
                    int[] sir5 = stack[stackstart2 % 101];
                    int routoutc2 = routsum - sir5[0];
                    int goutoutc2 = goutsum - sir5[1];
                    int boutoutc2 = boutsum - sir5[2];
                    if (col == 0) {
                        // Filled on column 0 and reused: the row offset of the incoming row, y2 +
                        // 51 clamped to hMax, times w.
                        vmin[y2] = Math.min(y2 + 51, hMax) * w;
                    }
                    int p3 = vmin[y2] + col;
                    sir5[0] = r[p3];
                    sir5[1] = g[p3];
                    sir5[2] = b[p3];
                    int rinsum3 = rinsum + sir5[0];
                    int ginsum3 = ginsum + sir5[1];
                    int binsum3 = binsum + sir5[2];
                    rsum += rinsum3;
                    gsum += ginsum3;
                    bsum += binsum3;
                    stackPointer2 = (stackPointer2 + 1) % 101;
                    int[] sir6 = stack[stackPointer2];
                    routsum = routoutc2 + sir6[0];
                    goutsum = goutoutc2 + sir6[1];
                    boutsum = boutoutc2 + sir6[2];
                    rinsum = rinsum3 - sir6[0];
                    ginsum = ginsum3 - sir6[1];
                    binsum = binsum3 - sir6[2];
                    yi2 += w;
                }
            }
            // Writes the blurred pixels back into the same bitmap that is returned.
            scaled.setPixels(pix, 0, w, 0, 0, w, h);
        }
        if (scaled != null) {
            scaled.setDensity(Utils.getDensityDpi(manager.context));
        }
        return scaled;
    }

    /**
     * Wraps blurWallpaper: doInBackground runs on a worker thread and onPostExecute on the main
     * thread, where the shared fields are updated.
     */
    private final class BlurWallpaperTask extends AsyncTask<String, Integer, Bitmap> {
        private BlurWallpaperTask() {
        }

        @Override
        protected final Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            // A task cancelled before it starts skips all work and returns null.
            boolean cancelled = isCancelled();
            if (!cancelled) {
                if (BlurWallpaperManager.this.context == null) {
                    SystemUiHelper.logWarn("HwPcBlurWallpaper", "context is null, return null.");
                } else if (!ExplorerService.hasReadStoragePermission(BlurWallpaperManager.this.context)) {
                    SystemUiHelper.logWarn("HwPcBlurWallpaper", "no read external storage permission.");
                } else {
                    bitmap = BlurWallpaperManager.blurWallpaper(BlurWallpaperManager.this);
                }
            }
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            // A cancelled task leaves blurredBitmap untouched.
            if (isCancelled()) {
                BlurWallpaperManager.this.blurTask = null;
                return;
            }
            // A null or already recycled result changes nothing except clearing blurTask.
            if (bitmap != null && !bitmap.isRecycled()) {
                // The previous bitmap is recycled before it is replaced, so any view still drawing
                // it must switch to the new one passed to onBlurReady.
                if (BlurWallpaperManager.this.blurredBitmap != null && !BlurWallpaperManager.this.blurredBitmap.isRecycled()) {
                    BlurWallpaperManager.this.blurredBitmap.recycle();
                    BlurWallpaperManager.this.blurredBitmap = null;
                }
                BlurWallpaperManager.this.blurredBitmap = bitmap;
                if (isCancelled()) {
                    BlurWallpaperManager.this.blurTask = null;
                    return;
                }
                if (BlurWallpaperManager.this.callback != null) {
                    BlurWallpaperManager.this.callback.onBlurReady(BlurWallpaperManager.this.blurredBitmap);
                }
            }
            // Clearing blurTask lets cancelBlur and updateBlur see that nothing is running.
            BlurWallpaperManager.this.blurTask = null;
        }

        BlurWallpaperTask(int i) {
            this();
        }
    }

    public BlurWallpaperManager(Context context) {
        this.context = context;
    }

    /**
     * Cancels with interruption allowed and forgets the task; blurredBitmap keeps its last value.
     */
    public final void cancelBlur() {
        BlurWallpaperTask blurWallpaperTask = this.blurTask;
        if (blurWallpaperTask != null) {
            blurWallpaperTask.cancel(true);
            this.blurTask = null;
        }
    }

    /**
     * May be null before the first blur completes. The returned bitmap is recycled when a newer
     * blur arrives.
     */
    public final Bitmap getBlurredBitmap() {
        return this.blurredBitmap;
    }

    /**
     * forceUpdate always reblurs. Otherwise a blur starts only when no result exists yet, so
     * repeated calls reuse the cached bitmap.
     */
    public final void setBlurEffectBackground(boolean forceUpdate) {
        SystemUiHelper.logDebug("HwPcBlurWallpaper", "setBlurEffectBackground:" + forceUpdate);
        if (forceUpdate) {
            updateBlur();
        } else if (this.blurredBitmap == null) {
            updateBlur();
        }
    }

    /**
     * Pair with unRegisterWallpaperReceiver; a null argument skips registration.
     */
    public void registerWallpaperReceiver(Context context) {
        if (context != null) {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this.wallpaperReceiver, new IntentFilter("com.hihonor.pcfilemanager.change_wallpaper"));
        }
    }

    /**
     * Setting the listener does not replay an existing blurredBitmap; it hears only later results.
     */
    public void setCallback(OnBlurReadyListener callback) {
        this.callback = callback;
    }

    public void unRegisterWallpaperReceiver(Context context) {
        if (context != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.wallpaperReceiver);
        }
    }
}
