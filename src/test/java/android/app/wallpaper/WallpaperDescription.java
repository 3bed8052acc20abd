package android.app.wallpaper;

/**
 * Android's part in the tests: Robolectric 4.18.1's wallpaper shadow refers to this class of
 * Android 16, which Android 15's android-all lacks; without it WallpaperManager cannot load.
 */
public final class WallpaperDescription {
}
