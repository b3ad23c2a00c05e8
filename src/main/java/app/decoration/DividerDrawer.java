/*
 * Paints one drawable as a strip along a chosen edge of a child view onto a given canvas. Each
 * draw method sets the drawable's bounds from the view's layout edges, widened by the insets, and
 * then draws it, so one instance can serve every edge and view.
 */
package app.decoration;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DividerDrawer {
  public final Drawable drawable;
  public final int horizontalInset;
  public final int verticalInset;

  public DividerDrawer(Drawable drawable, int horizontalInset, int verticalInset) {
    this.drawable = drawable;
    this.horizontalInset = horizontalInset;
    this.verticalInset = verticalInset;
  }

  /**
   * The strip starts at the view's bottom edge and is verticalInset tall; for example, left 10,
   * right 110, bottom 50 and insets 4 and 2 give bounds (6, 50, 114, 52).
   */
  public void drawBottom(View view, Canvas canvas) {
    int left = view.getLeft() - horizontalInset;
    int top = view.getBottom();
    int right = view.getRight() + horizontalInset;
    int bottom = top + verticalInset;

    drawable.setBounds(left, top, right, bottom);
    drawable.draw(canvas);
  }

  public void drawTop(View view, Canvas canvas) {
    int left = view.getLeft() - horizontalInset;
    int top = view.getTop() - verticalInset;
    int right = view.getRight() + horizontalInset;
    int bottom = top + verticalInset;

    drawable.setBounds(left, top, right, bottom);
    drawable.draw(canvas);
  }

  /**
   * The strip ends at the view's left edge and also covers the vertical insets above and below it.
   */
  public void drawLeft(View view, Canvas canvas) {
    int left = view.getLeft() - horizontalInset;
    int top = view.getTop() - verticalInset;
    int right = left + horizontalInset;
    int bottom = view.getBottom() + verticalInset;

    drawable.setBounds(left, top, right, bottom);
    drawable.draw(canvas);
  }

  public void drawRight(View view, Canvas canvas) {
    int left = view.getRight();
    int top = view.getTop() - verticalInset;
    int right = left + horizontalInset;
    int bottom = view.getBottom() + verticalInset;

    drawable.setBounds(left, top, right, bottom);
    drawable.draw(canvas);
  }
}
