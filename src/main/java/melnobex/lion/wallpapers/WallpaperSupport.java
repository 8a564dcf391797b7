/*
 * Answers fixed build choices about setting a wallpaper: prefer a chooser, and report that no
 * alternate chooser exists.
 */
package melnobex.lion.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** How this build sets a wallpaper: through a chooser, with no alternate one. */
public final class WallpaperSupport {
  private WallpaperSupport() {
  }

  public static boolean prefersChooser() {
    return true;
  }

  public static boolean hasAlternateChooser() {
    return false;
  }

  /** Opens the system's own wallpaper picker. */
  public static void showAlternateChooser(Activity activity) {
    // Always wraps ACTION_SET_WALLPAPER in a chooser, so a picker list shows even when only one
    // app handles it.
    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
      activity.getString(R.string.set_as_chooser_title)));
  }
}
