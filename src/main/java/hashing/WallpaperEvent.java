package hashing;

import android.net.Uri;

/**
 * Bus event: the user picked the image at uri as the desktop wallpaper.
 */
public final class WallpaperEvent {
    private final Uri uri;

    public WallpaperEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
