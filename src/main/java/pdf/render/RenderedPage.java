/*
 * Describes one rendered slice of a PDF page by its page index, bitmap, slice bounds, a visible
 * flag and rotation. Equality looks only at the page index and the four bound edges. Two slices
 * covering the same area of the same page are therefore equal whatever their bitmap, rotation or
 * flag.
 */
package pdf.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Model class for rendered part of page
 *
 */
public class RenderedPage {
    public int pageIndex;
    public Bitmap bitmap;
    public RectF bounds;
    public boolean visible;
    public int rotation;

    public RenderedPage(int pageIndex, Bitmap bitmap, RectF pageSliceBounds, boolean thumbnail, int rotation) {
        super();
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
        this.bounds = pageSliceBounds;
        // The constructor's thumbnail argument is the value isVisible later returns.
        this.visible = thumbnail;
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RenderedPage))
            return false;

        RenderedPage other = (RenderedPage) obj;
        // Edges are compared as exact floats, e.g. a right edge of 0.5 and one of 0.5001 count as
        // different slices.
        return other.getPageIndex() == this.pageIndex && other.getBounds().left == this.bounds.left
                && other.getBounds().right == this.bounds.right
                && other.getBounds().top == this.bounds.top
                && other.getBounds().bottom == this.bounds.bottom;
    }
}
