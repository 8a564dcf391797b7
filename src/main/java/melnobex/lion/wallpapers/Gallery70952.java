/*
 * Shows the app's bundled photo assets as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. The activity
 * builds a PhotoIndexAdapter sized from the display, and its view holders report taps back through
 * PhotoClickListener. They also add menu entries whose group id picks the action and whose item id
 * carries the adapter position. Setting a wallpaper first checks the storage write permission,
 * possibly resuming in onRequestPermissionsResult, then either streams the asset into
 * WallpaperManager or copies it to the Pictures folder and offers a "set as" chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set.
 */
package melnobex.lion.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery70952 extends AndromoActivity implements PhotoClickListener {
  /**
   * Evaluated once when the class loads; the nested view holder reads it to decide whether to
   * attach a context menu and whether to add the wallpaper entry.
   */
  private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  /**
   * Always true here, so every thumbnail gets a context menu with a share entry.
   */
  private static boolean shareEnabled = true;
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  /**
   * -1 means not yet loaded; onCreate fills it from AppConfig only in that case.
   */
  int galleryId = -1;
  PhotoIndexAdapter adapter;
  /**
   * Holds the chosen photo position while the permission request is pending, because the result
   * arrives later in onRequestPermissionsResult.
   */
  private int selectedPosition;

  private int lastPosition = -1;
  /**
   * Set only just before the direct WallpaperManager.setStream paths and cleared on their failure
   * or by the receiver, so the chooser path never produces the success toast.
   */
  private boolean wallpaperPending = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

  /**
   * Wallpaper changes made while the flag is unset, such as those from other apps, show nothing;
   * clearing the flag limits the toast to one per direct set.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(
          context,
          R.string.wallpaper_set_successfully,
          Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }


  /**
   * Reads the file names once in the constructor; the item count is the length of that array, and
   * thumbnails come from the shared ImageCache.
   */
  public static final class PhotoIndexAdapter extends RecyclerView.Adapter
         {
    /**
     * The menu actions index R.array.Gallery70952_photo_files with the position shown from this
     * array, so both arrays must list the same photos in the same order.
     */
    int photoFilesResId = R.array.Gallery70952_photo_index_files;
    Resources resources;
    String[] photoFiles;
    private ImageCache imageCache=null;
    private int thumbnailSize;
    private final LayoutInflater inflater;
    private PhotoClickListener clickListener;

     public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
       private PhotoClickListener clickListener;

       /**
        * getAdapterPosition can be RecyclerView.NO_POSITION for a holder that is no longer bound;
        * it is passed on to openDetail unchanged.
        */
       @Override
       public void onClick(View view) {
         if (clickListener != null) {
           this.clickListener.openDetail(getAdapterPosition());
         }
       }

       ImageView thumbnail = null;

       /**
        * Forces the thumbnail view to a square of thumbnailSize pixels so the grid cells line up.
        */
       public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
         super(itemView);
         clickListener=listener;
         itemView.setOnClickListener(this);
         // Because shareEnabled is true, this listener is always attached.
         if (wallpaperEnabled || shareEnabled) {
           itemView.setOnCreateContextMenuListener(this);
         }
         this.thumbnail = itemView.findViewById(R.id.thumbnail);
         if (this.thumbnail != null) {
           this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
         }
       }

       /**
        * The group id encodes the action (1 wallpaper, 3 share) and the item id carries the
        * position; onContextItemSelected decodes both and hands NO_POSITION to the superclass.
        */
       @Override
       public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
         int position = getAdapterPosition();
         menu.setHeaderTitle(R.string.photo_context_menu_title);
         if (wallpaperEnabled) {
           menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
         }
         if (shareEnabled) {
           menu.add(3, position, 0, R.string.photo_context_menu_share);
         }
       }
     }


    public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener photoClickListener) {
      this.inflater = LayoutInflater.from(context);
      imageCache = ImageCache.getInstance(context);
      this.resources = context.getResources();
      this.photoFiles = resources.getStringArray(photoFilesResId);
      this.thumbnailSize = thumbnailSize;
      this.clickListener=photoClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       final View itemView = LayoutInflater.from(parent.getContext())
         .inflate(R.layout.index_grid_entry, parent, false);
       return new PhotoViewHolder(itemView, thumbnailSize, clickListener);

    }

    /**
     * While the image is not yet available, the view's tag holds the asset path it is waiting for;
     * when the cache returns a drawable at once, it is shown and the tag is cleared.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
      if (photoHolder != null && photoHolder.thumbnail != null) {
        // For the entry "a.jpg" this gives "Gallery70952/gallery_518725_182190_70952/a.jpg".
        String assetPath = "Gallery70952/gallery_518725_182190_70952/" + this.photoFiles[position];
        ImageLoadTask imageTask = new ImageLoadTask(photoHolder.thumbnail, assetPath);
        photoHolder.thumbnail.setTag(assetPath);
        BitmapDrawable drawable = imageCache.getDrawable(assetPath, imageTask);
        if (drawable != null) {
          photoHolder.thumbnail.setImageDrawable(drawable);
          photoHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final int getItemCount() {
      return this.photoFiles.length;
    }
  }

  /**
   * Reloads the full file array on each call. An empty entry yields "", which callers treat as "no
   * asset", and an out-of-range position throws ArrayIndexOutOfBoundsException.
   */
  private String assetPath(int position) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery70952_photo_files);
    String assetPath = "";
    if (!"".equals(photoFiles[position])) {
      assetPath = "Gallery70952/gallery_518725_182190_70952/" + photoFiles[position];
    }
    return assetPath;
  }

  // Returns a "file://" path in the given directory whose file name does not exist yet.
  private static String uniqueFileUri(String directory, String baseName, String extension) {
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    // With base "wallpaper" and ".jpg" it tries wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg
    // and so on, stopping at the first name not on disk.
    int counter = 0;
    while (file.exists()) {
      counter++;
      fileName = baseName + counter + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }

  /**
   * Copies in 8 KiB chunks; any IOException is printed and rethrown to the caller, and the streams
   * are closed in the finally block, input first.
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(descriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(file));
      int read;
      // read returns -1 at end of stream; only the bytes read are written, so the last partly
      // filled buffer adds no padding.
      while ((read = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, read);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
        throw ioe;
      }
    }
  }

  /**
   * Copies the asset at this position into the public Pictures folder and returns its file URI. On
   * IOException the partial file is deleted and a failure toast is shown; the URI is still returned,
   * so callers must not assume the file exists.
   */
  private Uri copyToPictures(int position, boolean wallpaper) {
    Uri externalUri = null;
    String assetPath = assetPath(position);
    if (assetPath!="") {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null) {
        // The last segment of the asset path is its file name, for example "a.png".
        String photoFileName =assetUri.getLastPathSegment();
        String wallpaperPrefix="image";
        // The extension keeps its dot (".png"); a name with no dot would make lastIndexOf return
        // -1 and substring throw StringIndexOutOfBoundsException.
        String extension = photoFileName.substring(photoFileName.lastIndexOf("."));

        // Determine how to transform the asset file name to the external file name.
        if (wallpaper) {
          // In wallpaper mode the saved file is named "wallpaper" plus the asset's extension, so
          // "a.png" becomes wallpaper.png, or wallpaper1.png if that name is taken.
          wallpaperPrefix="wallpaper";
          extension = ".jpg";
          if (photoFileName != null && !"".equals(photoFileName)) {
            extension = photoFileName.substring(photoFileName.lastIndexOf("."));
            photoFileName = wallpaperPrefix;
          }
          else {
            // Set the photo name so that the wallpaper name is also a reasonable filename.
            photoFileName=wallpaperPrefix;
          }
        } else {
          if (photoFileName == null || "".equals(photoFileName)) {
            photoFileName = wallpaperPrefix;
            extension = ".jpg";
          }
        }
        File picturesDir = null;
        // From API 8 the public Pictures directory comes from the platform; older versions build
        // the same location by hand. Both use a "Lion Wallpapers" subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Lion Wallpapers");
        } else {
          picturesDir = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"Lion Wallpapers");
        }
        // mkdirs also creates any missing parent folders.
        if (!picturesDir.exists()) {
          picturesDir.mkdirs();
        }
        String uniquePath =picturesDir.getAbsolutePath();
        File externalWallpaperFile = null;
        if (uniquePath!=null) {
          uniquePath = uniqueFileUri(uniquePath, photoFileName, extension);
        }
        if (uniquePath != null) {
          externalUri = Uri.parse(uniquePath);
          if (externalUri != null) {
            externalWallpaperFile = new File(externalUri.getPath());
          }
        }
        if (externalWallpaperFile != null) {
          try {
            // AssetManager.openFd works only for assets stored uncompressed; for a compressed
            // asset it throws a FileNotFoundException, which the catch below handles like any
            // other IOException.
            copyAssetToFile(getResources().getAssets().openFd(assetPath), externalWallpaperFile);
            // Asks the media scanner to index the new file so the MediaStore query in setWallpaper
            // and gallery apps can find it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalUri));
          }
          catch (IOException ioe) {
            ioe.printStackTrace();
            externalWallpaperFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return externalUri;
  }

  /**
   * Uses one of two paths: a direct stream into WallpaperManager, or copying to the Pictures
   * folder and launching a "set as" chooser for the saved image.
   */
  private void setWallpaper(int position) {
    if (wallpaperEnabled) {
      // On older versions of Android, set the wallpaper directly from the asset.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
        String assetPath = assetPath(position);
        if (assetPath != "") {
          InputStream inputStream;
          try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast that follows triggers the
            // toast; it is cleared again if the asset cannot be read.
            wallpaperPending = true;
            inputStream = getResources().getAssets().open(assetPath);
            try {
              WallpaperManager.getInstance(this).setStream(inputStream);
            } finally {
              inputStream.close();
            }
            this.getActivityTitleForAnalytics();
          } catch (IOException ioe) {
            wallpaperPending = false;
            Toast.makeText(
              this,
              R.string.failed_to_set_wallpaper,
              Toast.LENGTH_LONG).show();
          }
        }
      }
      // For newer versions of Android, copy the asset to the file system first, and then view the
      // saved file in the system wallpaper chooser.
      else {
        if (wallpaperEnabled) {
          String assetPath = assetPath(position);
          if (assetPath != "") {
            // wallpaperEnabled is true on this branch, so the wallpaper naming applies. If the
            // copy failed, the URI is still returned but the file is absent.
            Uri newWallpaperUri = copyToPictures(position, wallpaperEnabled);
            File wallpaperFile = new File(newWallpaperUri.getPath());
            String wallpaperFilePath = wallpaperFile.getAbsolutePath();
            Cursor cursor = this.getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{MediaStore.Images.ImageColumns._ID},
              MediaStore.Images.ImageColumns.DATA + "=? ",
              new String[]{wallpaperFilePath}, null);
            Uri uriToSet = null;
            if (cursor != null && cursor.moveToFirst()) {
              int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
              int id = cursor.getInt(idColumn);
              uriToSet = Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (wallpaperFile.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.ImageColumns.DATA, wallpaperFilePath);
              uriToSet = this.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
              cursor.close();
            }
            if (uriToSet != null) {
              // ATTACH_DATA asks other apps to use the image, for example as a wallpaper; the
              // grant flags let the chosen app read the MediaStore URI.
              Intent setAsIntent = new Intent("android.intent.action.ATTACH_DATA");
              setAsIntent.setDataAndType(uriToSet, "image/*");
              setAsIntent.putExtra("mimeType", "image/*");
              setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent wrapperIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
              wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              this.getActivityTitleForAnalytics();
              try {
                startActivity(wrapperIntent);
              }
              catch(ActivityNotFoundException anf) {
                // Used when no activity handles the chooser: WallpaperSupport's own chooser if it
                // has one, or else the same direct stream path as on older versions.
                if (WallpaperSupport.hasAlternateChooser()) {
                  WallpaperSupport.showAlternateChooser(this);
                }
                else {
                  // Fall back to setting the wallpaper directly from the asset.
                  InputStream inputStream;
                  try {
                    if (assetPath != "") {
                      try {
                        wallpaperPending = true;
                        inputStream = getResources().getAssets().open(assetPath);
                        try {
                          WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                          inputStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                      } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(
                          this,
                          R.string.failed_to_set_wallpaper,
                          Toast.LENGTH_LONG).show();
                      }
                    }
                  }
                  catch(NullPointerException npe) {
                    // Ignored.
                  }
                }
              }
            }
          }
        }
      }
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

  protected boolean isToolbarEnabled() { return true; }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  /**
   * Reachability of the parent screen is delegated to the shared ParentChecker with the "material"
   * key.
   */
  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  /**
   * Read by the rationale dialog's OK handler when it fires later, so that request also lands in
   * case 2 of onRequestPermissionsResult.
   */
  int pendingRequestCode;

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * thumbnailSize and columnCount are computed in onCreate from the display size.
   */
  private int thumbnailSize=0;
  private int columnCount=0;
  /**
   * Fixed at 1, so the grid layout and spacing decoration are always used.
   */
  private int layoutMode = 1;

  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);

  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before anything else in onCreate and unregistered in onDestroy, so the receiver
    // stays active for the activity's whole life, even while it is stopped.
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(wallpaperReceiver, filter);
    if (galleryId == -1) {
      galleryId = AppConfig.getGalleryId(this);
    }
    setToolbarTitle(R.string.Gallery70952_activity_title);
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {
      WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      // Example for a 1920x1080 landscape display: min(640, 360) = 360; 1920/360 = 5.33, truncated
      // to 5 and then rounded up to 6 columns; thumbnailSize becomes 1920/6 = 320. On a 1080x1920
      // portrait display the result is 3 columns of 360.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
       columnCount = (int)(display.getWidth() / (double) thumbnailSize);
       if (columnCount < display.getWidth()/(double) thumbnailSize) {
         columnCount= columnCount +1;
       }
      thumbnailSize = display.getWidth() / columnCount;
      recyclerView.setHasFixedSize(true);
      // 0 = list, 1 = grid
      switch (layoutMode) {
        case 0: {
          layoutManager = new LinearLayoutManager(this);
          break;
        }
        case 1: {
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        }
        default: {
          layoutManager = new LinearLayoutManager(this);
          break;
        }
      }
      recyclerView.setLayoutManager(layoutManager);
      adapter = new PhotoIndexAdapter(this,thumbnailSize, this);
      if (layoutMode == 1) {
        // Spacing is only added in grid mode, where adjacent cells would otherwise touch.
        recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
      }
      recyclerView.setAdapter(adapter);
    }

    // Adds banner ads to the content, if a banner area is specified by a layout (R.id.contentAdLayout).
    LinearLayout layout = findViewById(R.id.contentAdLayout);
    AdBanner.load(this, layout);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Pairs with the registerReceiver call in onCreate; unregistering an unregistered receiver would
   * throw IllegalArgumentException.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  /**
   * Loads the banner again into the same container once the delayed ad load fires.
   */
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout layout = findViewById(R.id.contentAdLayout);
    AdBanner.load(this, layout);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    int groupId = item.getGroupId(); // 1 = Wallpaper, 3 = Share
    // A menu created for an unbound holder carries NO_POSITION, which cannot index the asset
    // arrays, so the superclass handles it.
    if (itemId == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }
    switch (groupId) {
      case 1: {
        if (wallpaperEnabled) {
          // The request code and position are stored because the permission flow continues
          // asynchronously in onRequestPermissionsResult.
          pendingRequestCode = 2;
          selectedPosition = itemId;
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              // Show an explanation to the user *asynchronously* -- don't block
              // this thread waiting for the user's response! After the user
              // sees the explanation, try again to request the permission.
              String saveFileRationale = getString(R.string.file_save_permission_request);
              // Both buttons share this listener, but only the positive button requests the
              // permission; cancel leaves the wallpaper unset.
              DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                  switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                      ActivityCompat.requestPermissions(Gallery70952.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
                  }
                }
              };
              new AlertDialog.Builder(this)
                .setMessage(saveFileRationale)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
            } else {
              // No explanation needed, we can request the permission.
              ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2);
            }

          } else {
            // The permission is already granted, so the wallpaper is set at once.
            setWallpaper(selectedPosition);
          }
        }
        break;
      }

      // The view holder never adds group 2; such an item is consumed without action.
      case 2: {
        break;
      }

      case 3: {
        if (shareEnabled) {
          Intent shareIntent = null;
          if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // The photo is shared through a content URI made of the provider authority plus the
            // asset path, always typed image/jpeg; an empty asset path means no intent is started.
            String assetPath = assetPath(itemId);
            if (assetPath != "") {
              shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://melnobex.lion.wallpapers.provider.FileAssetProvider/" + assetPath));
              shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
              shareIntent = null;
            }
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      }
      default: {
        return super.onContextItemSelected(item);
      }
    }
    // Reached for groups 1 to 3, marking the selection as handled even when a feature flag skipped
    // the action.
    return true;
  }
  /**
   * Only request code 2 (the wallpaper flow) is handled here; other codes go to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(selectedPosition);
        }
        return;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  /**
   * Loads the detail activity by name and passes the tapped position as the "index_position"
   * extra; CLEAR_TOP removes any activities above an existing instance of it in the task.
   */
  @Override
  public void openDetail(int photoPosition) {
    try {
      Class<?> detailActivityClass = Class.forName("melnobex.lion.wallpapers.Gallery70952_Content");
      Intent intent = new Intent(this, detailActivityClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", photoPosition);
      Navigator.startActivity(this, intent);
    }
    catch (ClassNotFoundException clnf) {
      // The detail activity is not available; nothing is opened.
    }
  }
}
