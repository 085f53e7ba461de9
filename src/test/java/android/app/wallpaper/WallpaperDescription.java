package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a method signature, and the
 * Android 15 jar it runs on lacks it, so WallpaperManager could not load. Nothing uses it.
 */
public final class WallpaperDescription {
}
