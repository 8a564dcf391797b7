// Stand-in for the ad network's banner, which is not part of this build: it shows a plain
// placeholder in the banner area instead of an ad.
package melnobex.lion.wallpapers;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdBanner {
  private AdBanner() {
  }

  /** Puts a placeholder banner in the area, replacing any banner loaded there before. */
  public static void load(Activity activity, LinearLayout area) {
    if (area == null) {
      return;
    }
    TextView banner = new TextView(activity);
    banner.setText("Ad");
    banner.setTextColor(Color.BLACK);
    banner.setBackgroundColor(Color.LTGRAY);
    area.removeAllViews();
    area.addView(banner);
  }
}
