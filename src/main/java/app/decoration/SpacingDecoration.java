package app.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reserves half the requested gap on every side of each item, so two neighbours together show the
 * full gap; a width of 5 gives 3 per side after rounding, so 6 between items.
 */
public class SpacingDecoration extends BaseDecoration {

  public final int horizontalOffset;
  public final int verticalOffset;
  public final DividerDrawer divider;

  public SpacingDecoration(int color, int width, int height) {
    // Rounds half the width; odd sizes round up, so 3 becomes 2 per side and the visible gap grows
    // by one.
    horizontalOffset = Math.round(width / 2f);
    verticalOffset = Math.round(height / 2f);
    divider = new ColorDividerDrawer(color, horizontalOffset, verticalOffset);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    outRect.set(horizontalOffset, verticalOffset, horizontalOffset, verticalOffset);
  }

  @Override public void i(Canvas c, RecyclerView parent,
      RecyclerView.State state) {
    // Paired with restore below so divider drawing leaves the canvas state as it found it.
    c.save();

    final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    final int childCount = layoutManager.i0();
    for (int i = 0; i < childCount; i++) {
      View view = layoutManager.h0(i);
      // Each child gets all four strips, which fill exactly the offsets reserved in
      // getItemOffsets.
      divider.drawLeft(view, c);
      divider.drawTop(view, c);
      divider.drawRight(view, c);
      divider.drawBottom(view, c);
    }

    c.restore();
  }
}
