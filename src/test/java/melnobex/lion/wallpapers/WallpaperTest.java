/*
 * Robolectric tests of the wallpaper menu item. With storage permission, the photo must be copied
 * into the public Pictures folder, inserted into MediaStore and offered to an ACTION_ATTACH_DATA
 * chooser. Without it, a request with code 2 is made, a grant resumes the copy, and denial or
 * cancelling copies nothing. When Android asks for a rationale, an explanation dialog comes first
 * and its positive button makes the request.
 */
package melnobex.lion.wallpapers;

import static melnobex.lion.wallpapers.GalleryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  private static File saved(String name) {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
      "Lion Wallpapers/" + name);
  }

  /** Checks that the photo was copied to the file, indexed, and offered to the "Set as" chooser. */
  private static void assertSetAs(Gallery70952 gallery, String photo, String name) throws Exception {
    File file = saved(name);
    assertArrayEquals(read(gallery.getAssets().open(PHOTOS + photo)), read(new FileInputStream(file)));
    List<InsertStatement> inserts = shadowOf(gallery.getContentResolver()).getInsertStatements();
    // Only the latest insert is checked, so each save in a test verifies its own row.
    InsertStatement insert = inserts.get(inserts.size() - 1);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
    ContentValues values = insert.getContentValues();
    assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.Images.ImageColumns.DATA));
    // Started intents are taken in order, so each assertSetAs call consumes the chooser from its
    // own save.
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
    assertEquals("image/*", setAs.getType());
    Uri row = setAs.getData();
    // Stripping a trailing /digits row id must leave the images table URI, e.g.
    // ".../images/media/42" becomes ".../images/media".
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Uri.parse(row.toString().replaceAll("/\\d+$", "")));
  }

  private static void assertRequested(Gallery70952 gallery) {
    PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    // Code 2 must match the one the tests pass back to onRequestPermissionsResult.
    assertEquals(2, request.requestCode);
    assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
  }

  @Test
  public void wallpaperItemCopiesThePhotoAndStartsSetAs() throws Exception {
    // Granting beforehand makes each choice save at once, with no request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    Gallery70952 gallery = start();
    choose(gallery, 0, 0);
    assertSetAs(gallery, "lion_1.jpg", "wallpaper.jpg");
    // The second save becomes wallpaper1.jpg, so the first copy is not overwritten.
    choose(gallery, 1, 0);
    assertSetAs(gallery, "lion_2.jpg", "wallpaper1.jpg");
  }

  @Test
  public void withoutPermissionItIsRequestedAndAGrantResumes() throws Exception {
    Gallery70952 gallery = start();
    choose(gallery, 2, 0);
    assertRequested(gallery);
    // Nothing may be written before a grant arrives.
    assertFalse(saved("wallpaper.jpg").exists());
    // Simulates the user granting; the pending third photo must then be saved as wallpaper.jpg.
    gallery.onRequestPermissionsResult(2, new String[] {STORAGE},
      new int[] {PackageManager.PERMISSION_GRANTED});
    assertSetAs(gallery, "lion_3.jpg", "wallpaper.jpg");
  }

  @Test
  public void refusedOrCancelledRequestCopiesNothing() throws Exception {
    Gallery70952 gallery = start();
    choose(gallery, 0, 0);
    gallery.onRequestPermissionsResult(2, new String[] {STORAGE},
      new int[] {PackageManager.PERMISSION_DENIED});
    // Empty arrays stand for a request the user dismissed; neither this nor the denial may leave a
    // file.
    gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
    assertFalse(saved("wallpaper.jpg").exists());
  }

  @Test
  public void rationaleDialogExplainsAndItsPositiveButtonRequests() throws Exception {
    Gallery70952 gallery = start();
    // Makes the rationale check return true, so choosing the item shows the explanation dialog
    // first.
    shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    choose(gallery, 0, 0);
    android.support.v7.app.AlertDialog dialog =
      (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    TextView message = dialog.findViewById(android.R.id.message);
    assertEquals(gallery.getString(R.string.file_save_permission_request), message.getText().toString());
    // No request yet: it has to wait for the dialog's positive button.
    assertNull(shadowOf(gallery).getLastRequestedPermission());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertRequested(gallery);
  }
}
