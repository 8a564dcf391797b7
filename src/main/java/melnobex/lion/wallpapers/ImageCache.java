/*
 * Keeps decoded asset images in one process-wide LRU map whose budget is an eighth of the heap
 * limit, counted in kilobytes. Callers pass getDrawable a fresh task; on a miss the task decodes
 * the asset in the background and calls put, so later requests for that path hit.
 */
package melnobex.lion.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's one cache of decoded asset images, keyed by asset path. */
public final class ImageCache {
  private static ImageCache instance;

  private final LruCache<String, BitmapDrawable> drawables;

  private ImageCache() {
    // Example: a 256 MB heap limit gives 268435456 / 1024 / 8 = 32768 KB of budget.
    int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    drawables = new LruCache<String, BitmapDrawable>(kilobytes) {
      @Override
      protected int sizeOf(String key, BitmapDrawable value) {
        // Sizes are in KB to match the budget, and the +1 keeps a tiny bitmap from weighing zero;
        // e.g. 921600 bytes counts as 900 + 1 = 901.
        return value.getBitmap().getByteCount() / 1024 + 1;
      }
    };
  }

  /**
   * Synchronized so two threads calling at once cannot build two separate caches.
   */
  public static synchronized ImageCache getInstance(Context context) {
    if (instance == null) {
      instance = new ImageCache();
    }
    return instance;
  }

  /** Returns the cached drawable, or null after starting the task that decodes and caches it. */
  public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
    BitmapDrawable drawable = drawables.get(assetPath);
    if (drawable == null) {
      // An AsyncTask can be executed only once, so each call needs a fresh task; two misses for
      // one path before the first decode ends start two decodes.
      task.execute();
    }
    return drawable;
  }

  void put(String assetPath, BitmapDrawable drawable) {
    drawables.put(assetPath, drawable);
  }
}
