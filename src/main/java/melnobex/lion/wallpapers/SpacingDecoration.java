/*
 * Converts a dp spacing to pixels once and gives every item that offset on all four sides.
 */
package melnobex.lion.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the same spacing, given in dp, around every item of a list or grid. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
  private final int spacing;

  public SpacingDecoration(Context context, float dp) {
    // Half goes on each side so two neighbours together make the full gap; e.g. 8 dp at density 2
    // gives round(8 * 2 / 2) = 8 px per side, 16 px between items.
    spacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(spacing, spacing, spacing, spacing);
  }
}
