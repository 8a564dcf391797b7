/*
 * Robolectric tests of the gallery flow: launching the app's entry screen, thumbnails loading into
 * the grid, the banner and its delayed replacement, Up visibility, opening a full photo from a
 * tap, the long-press menu, sharing through FileAssetProvider, and the provider's error for a
 * missing asset. Its static helpers (start, bitmapOf, grid, menuOf, choose, assertColour, read,
 * PHOTOS) are imported by WallpaperTest. The expectations rest on three photo assets whose sizes
 * and centre colours are asserted.
 */
package melnobex.lion.wallpapers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
  /**
   * Must equal the asset folder Gallery70952_Content builds its paths from.
   */
  static final String PHOTOS = "Gallery70952/gallery_518725_182190_70952/";

  /** Opens the activity that the launch intent names, as Android does, and lets its loads finish. */
  static Gallery70952 start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Resolving the screen from the manifest's launch intent checks that Gallery70952 really is
    // the entry screen; the cast fails otherwise.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
      Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() runs create, start, post-create, resume and visible, so views are laid out before
    // the tests read them.
    return (Gallery70952) Robolectric.buildActivity(launcher, launch).setup().get();
  }

  static Bitmap bitmapOf(ImageView view) throws InterruptedException {
    // Polls up to 500 times 10 ms, about 5 s, idling the main looper each round so a finished
    // ImageLoadTask can post its result; if none arrives, the getBitmap call below fails on null.
    for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  static RecyclerView grid(Activity activity) {
    return activity.findViewById(R.id.recycler);
  }

  /** Long-presses a tile and returns the photo menu that Android shows for it. */
  static AlertDialog menuOf(Activity activity, int tile) {
    // performLongClick returns true only if something handled the press, so this also checks that
    // the tile reacts to long presses.
    assertTrue(grid(activity).getChildAt(tile).performLongClick());
    // Runs pending main-thread work before the latest dialog is fetched.
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /** Picks an item of a tile's photo menu: 0 is the wallpaper item, 1 the share item. */
  static void choose(Activity activity, int tile, int item) {
    ListView list = menuOf(activity, tile).getListView();
    // Passes the item index as both the position and the id of the click.
    list.performItemClick(null, item, item);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void assertColour(int expected, Bitmap bitmap) {
    // Compares the centre pixel's blue, green and red bytes (shifts 0, 8, 16) within 6 each,
    // allowing for JPEG error; alpha is ignored. Example: 0x8B4513 accepts red 0x8B, green 0x45
    // and blue 0x13, each give or take 6.
    int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    for (int shift = 0; shift <= 16; shift += 8) {
      assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 6);
    }
  }

  static byte[] read(InputStream in) throws Exception {
    // try-with-resources closes the stream even if reading fails.
    try (InputStream stream = in) {
      return stream.readAllBytes();
    }
  }

  @Test
  public void startShowsTitledGridWithOneLoadedThumbnailPerPhotoAndBanner() throws Exception {
    Gallery70952 gallery = start();
    assertEquals(gallery.getString(R.string.Gallery70952_activity_title), gallery.getSupportActionBar().getTitle());
    RecyclerView grid = grid(gallery);
    assertEquals(3, grid.getAdapter().getItemCount());
    // Child count equal to adapter count means all three tiles are laid out, so getChildAt(i)
    // reaches each of them.
    assertEquals(3, grid.getChildCount());
    int[] colours = {0xE0A030, 0x8B4513, 0x556B2F};
    for (int i = 0; i < 3; i++) {
      Bitmap thumbnail = bitmapOf(grid.getChildAt(i).findViewById(R.id.thumbnail));
      // Thumbnails are 120 px wide, unlike the 480 px full photo checked in
      // tappingATileOpensItsFullPhoto.
      assertEquals(120, thumbnail.getWidth());
      assertColour(colours[i], thumbnail);
    }
    LinearLayout banner = gallery.findViewById(R.id.contentAdLayout);
    assertEquals(1, banner.getChildCount());
  }

  @Test
  public void delayedAdLoadReplacesTheBanner() throws Exception {
    Gallery70952 gallery = start();
    LinearLayout banner = gallery.findViewById(R.id.contentAdLayout);
    Object first = banner.getChildAt(0);
    // Advancing the main looper by DELAYED_AD_LOAD_MS fires the callback posted in
    // AndromoActivity.onCreate; the banner must be swapped, not added to, so the count stays 1.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndromoActivity.DELAYED_AD_LOAD_MS));
    assertEquals(1, banner.getChildCount());
    assertNotSame(first, banner.getChildAt(0));
  }

  @Test
  public void upShownOnlyWhereAParentIsReachable() throws Exception {
    // The entry screen must show no Up arrow, while the photo screen, whose listed parent class is
    // reachable, must.
    assertFalse(showsUp(start()));
    assertTrue(showsUp(Robolectric.buildActivity(Gallery70952_Content.class).setup().get()));
  }

  private static boolean showsUp(AppCompatActivity activity) {
    // Reads the flag that setDisplayHomeAsUpEnabled sets in AndromoActivity.onCreate.
    return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
  }

  @Test
  public void tappingATileOpensItsFullPhoto() throws Exception {
    Gallery70952 gallery = start();
    grid(gallery).getChildAt(1).performClick();
    // Robolectric records the intent instead of starting it, so the test builds the photo screen
    // itself from that intent.
    Intent opened = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery70952_Content.class.getName(), opened.getComponent().getClassName());
    // The -1 default tells a missing extra apart from position 0.
    assertEquals(1, opened.getIntExtra("index_position", -1));
    Activity content = Robolectric.buildActivity(Gallery70952_Content.class, opened).setup().get();
    ViewGroup root = content.findViewById(android.R.id.content);
    Bitmap photo = bitmapOf((ImageView) root.getChildAt(0));
    // The 480 px width and this centre colour show that the full photo of tile 1 loaded, the same
    // photo as its thumbnail.
    assertEquals(480, photo.getWidth());
    assertColour(0x8B4513, photo);
  }

  @Test
  public void longPressShowsWallpaperAndShareItemsForTheTile() throws Exception {
    AlertDialog menu = menuOf(start(), 2);
    ListView list = menu.getListView();
    assertEquals(2, list.getAdapter().getCount());
    // The wallpaper item must be in group 1 and the share item in group 3, both with item id 2.
    int[] groups = {1, 3};
    int[] titles = {R.string.photo_context_menu_wallpaper, R.string.photo_context_menu_share};
    for (int i = 0; i < 2; i++) {
      android.view.MenuItem item = (android.view.MenuItem) list.getAdapter().getItem(i);
      assertEquals(groups[i], item.getGroupId());
      assertEquals(2, item.getItemId());
      assertEquals(menu.getContext().getString(titles[i]), item.getTitle().toString());
    }
  }

  @Test
  public void menuItemWithoutPositionGoesToSuper() throws Exception {
    Gallery70952 gallery = start();
    // The bare item has id -1 in the share group; the handler must return false and start nothing.
    RoboMenuItem item = new RoboMenuItem(-1);
    item.setGroupId(3);
    assertFalse(gallery.onContextItemSelected(item));
    assertNull(shadowOf(gallery).getNextStartedActivity());
  }

  @Test
  public void shareStartsChooserWhoseStreamReadsThePhotoAsset() throws Exception {
    Gallery70952 gallery = start();
    // Tile 2, item 1: share the third photo.
    choose(gallery, 2, 1);
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream URI is read through the content resolver and so through FileAssetProvider; its
    // bytes must equal those of the lion_3.jpg asset.
    assertArrayEquals(read(gallery.getAssets().open(PHOTOS + "lion_3.jpg")),
      read(gallery.getContentResolver().openInputStream(stream)));
  }

  @Test(expected = FileNotFoundException.class)
  public void providerRefusesAMissingAsset() throws Exception {
    // The authority is the provider's class name; the provider's FileNotFoundException reaches the
    // caller and is the failure this test expects.
    RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
      Uri.parse("content://melnobex.lion.wallpapers.provider.FileAssetProvider/" + PHOTOS + "none.jpg"));
  }
}
