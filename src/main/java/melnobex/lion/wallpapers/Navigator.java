/*
 * Starts a screen from the given activity by passing the intent straight to startActivity.
 */
package melnobex.lion.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class Navigator {
  private Navigator() {
  }

  public static void startActivity(Activity from, Intent intent) {
    from.startActivity(intent);
  }
}
