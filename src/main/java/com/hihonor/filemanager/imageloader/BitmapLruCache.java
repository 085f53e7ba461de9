/*
 * Memory cache of bitmaps keyed by string paths, with both capacity and entry sizes in kilobytes.
 * A 40,960-byte bitmap costs 40 units, and one under 1,024 bytes costs 0.
 */
package com.hihonor.filemanager.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.hihonor.filemanager.helpers.LogUtils;

final class BitmapLruCache extends LruCache {
    BitmapLruCache(int i) {
        super(i);
    }

    @Override
    protected final int sizeOf(Object obj, Object obj2) {
        String str = (String) obj;
        Bitmap bitmap = (Bitmap) obj2;
        if (bitmap == null) {
            LogUtils.logWarn("ImageLoader", "sizeof bitmap is null, return 0.");
            return 0;
        }
        return bitmap.getByteCount() / 1024;
    }
}
