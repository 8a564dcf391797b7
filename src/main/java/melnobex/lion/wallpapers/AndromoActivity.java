/*
 * Gives every screen the same start-up order: the subclass builds its content first, then the
 * support action bar is either hidden or shown with an Up arrow that depends on isParentReachable,
 * and a main-thread callback calls onDelayedAdLoad DELAYED_AD_LOAD_MS later unless the screen is
 * finishing by then. Up presses close the screen only when a parent is reachable, matching the
 * arrow; other items go to the default handling. ParentChecker decides reachability from the class
 * names each subclass lists in getParentClassNamesArray.
 */
package melnobex.lion.wallpapers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/** The base of the app's screens: content, toolbar, Up navigation and the delayed ad load. */
public abstract class AndromoActivity extends AppCompatActivity {
  /** How long after onCreate the delayed ad load is signalled. */
  static final long DELAYED_AD_LOAD_MS = 3000;

  /** Finds whether one of an activity's parent classes is a screen that Up can return to. */
  public static class ParentChecker {
    /**
     * Returns true at the first listed name that loads as an Activity class other than the
     * caller's own class; names that fail to load are skipped, and an empty list gives false. The
     * cast requires the activity to be an AndromoActivity, or a ClassCastException follows.
     */
    public boolean isReachable(Activity activity, String navigationStyle) {
      for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
        try {
          Class<?> parent = Class.forName(className);
          if (parent != activity.getClass() && Activity.class.isAssignableFrom(parent)) {
            return true;
          }
        } catch (ClassNotFoundException e) {
          // Not in this build: not a parent.
        }
      }
      return false;
    }
  }

  protected abstract void setContentView();

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean isParentReachable();

  public abstract String[] getParentClassNamesArray();

  protected boolean isToolbarEnabled() {
    return true;
  }

  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (isToolbarEnabled()) {
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      } else {
        actionBar.hide();
      }
    }
    // The Handler binds to the calling thread's looper, the main thread here, so onDelayedAdLoad
    // runs on the UI thread; the isFinishing check skips it for a screen already closing within
    // those 3000 ms.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing()) {
          onDelayedAdLoad();
        }
      }
    }, DELAYED_AD_LOAD_MS);
  }

  protected void setToolbarTitle(int titleResId) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(titleResId);
    }
  }

  /** Signalled once, a while after onCreate, so a screen can load its ads again. */
  public void onDelayedAdLoad() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up finishes this screen only when a parent is reachable, the same condition that showed the
    // arrow in onCreate; otherwise the event falls through to the default handling.
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
