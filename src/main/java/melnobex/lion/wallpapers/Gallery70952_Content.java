/*
 * Shows one full-size photo: the intent's "index_position" picks an entry of the
 * Gallery70952_photo_files array, which is joined to a fixed asset folder. The image comes
 * straight from ImageCache on a hit, or on a miss from an ImageLoadTask that fills the view once
 * decoding ends. Up is offered only when a listed parent class is reachable.
 */
package melnobex.lion.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The photo screen: the full photo at the gallery position given in "index_position". */
public class Gallery70952_Content extends AndromoActivity {
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  private ImageView photo;

  @Override
  protected void setContentView() {
    // The base onCreate calls this before returning, so photo is already set when the code after
    // super.onCreate uses it.
    photo = new ImageView(this);
    setContentView(photo);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra gives 0, the first photo; a position past the array's end throws.
    int position = getIntent().getIntExtra("index_position", 0);
    String[] photoFiles = getResources().getStringArray(R.array.Gallery70952_photo_files);
    String assetPath = "Gallery70952/gallery_518725_182190_70952/" + photoFiles[position];
    // The tag must be set before the load starts, because ImageLoadTask fills the view only while
    // its tag still equals this path.
    photo.setTag(assetPath);
    BitmapDrawable drawable =
      ImageCache.getInstance(this).getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
    if (drawable != null) {
      photo.setImageDrawable(drawable);
    }
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery70952_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
}
