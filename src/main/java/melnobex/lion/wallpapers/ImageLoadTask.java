/*
 * Loads one asset image for an ImageView off the main thread: doInBackground opens and decodes the
 * asset and puts the result in ImageCache, then onPostExecute, back on the main thread, sets it on
 * the view only if the view's tag still equals the path. Resources are taken from the view when
 * the task is built.
 */
package melnobex.lion.wallpapers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread and caches it. The view gets it only while its tag still
 * names this asset, since a recycled view may have asked for another one since.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
  private final ImageView view;
  private final String assetPath;
  private final Resources resources;

  public ImageLoadTask(ImageView view, String assetPath) {
    this.view = view;
    this.assetPath = assetPath;
    this.resources = view.getResources();
  }

  @Override
  protected BitmapDrawable doInBackground(Void... params) {
    try (InputStream in = resources.getAssets().open(assetPath)) {
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      // decodeStream gives null for data it cannot decode; nothing is cached then and the view
      // keeps its current image.
      if (bitmap == null) {
        return null;
      }
      BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
      // Caching happens here, before the tag check, so the image is cached even when the view has
      // since moved on to another path.
      ImageCache.getInstance(view.getContext()).put(assetPath, drawable);
      return drawable;
    } catch (IOException e) {
      // A missing or unreadable asset also ends as null, with nothing cached or shown.
      return null;
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable) {
    if (drawable != null && assetPath.equals(view.getTag())) {
      view.setImageDrawable(drawable);
    }
  }
}
