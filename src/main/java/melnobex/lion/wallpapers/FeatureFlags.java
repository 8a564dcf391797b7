/*
 * Holds build-time switches; isWallpaperDisabled always returns false, so wallpaper features stay
 * on.
 */
package melnobex.lion.wallpapers;

/** The app's build-time switches. */
public final class FeatureFlags {
  private static final boolean WALLPAPER_DISABLED = false;

  private FeatureFlags() {
  }

  public static boolean isWallpaperDisabled() {
    return WALLPAPER_DISABLED;
  }
}
