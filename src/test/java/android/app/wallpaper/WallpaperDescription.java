// Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
// method signatures, so WallpaperManager can't load on SDK 35 without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
