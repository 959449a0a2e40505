package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's wallpaper shadow names in its
 * method signatures. The Android 15 framework the tests run on lacks it, and without it the
 * shadow cannot load, so WallpaperManager fails in every test.
 */
public final class WallpaperDescription {
}
