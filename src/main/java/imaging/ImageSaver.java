package imaging;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to files.
 */
public final class ImageSaver {
    private static final int JPEG_QUALITY = 100;

    private ImageSaver() {
    }

    /**
     * Saves the bitmap as a JPEG at path, replacing any file there.
     */
    public static void save(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot encode " + path);
            }
        }
    }
}
