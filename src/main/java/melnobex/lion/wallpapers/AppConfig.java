/*
 * Holds the gallery id as a constant; getGalleryId returns it whatever context is passed.
 */
package melnobex.lion.wallpapers;

import android.content.Context;

/** The app's fixed configuration. */
public final class AppConfig {
  private static final int GALLERY_ID = 70952;

  private AppConfig() {
  }

  public static int getGalleryId(Context context) {
    return GALLERY_ID;
  }
}
