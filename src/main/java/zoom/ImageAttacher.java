/*
 * Adds zoom and pan to an ImageView by drawing it through a matrix. baseMatrix fits the drawable
 * into the padded view and is recomputed by update when the size changes; suppMatrix holds the
 * user's zoom and pan; drawMatrix combines the two each time they are applied. Touches go to a tap
 * detector for double-tap and to a scale/drag detector whose callbacks edit suppMatrix. Every
 * change passes through applyMatrix, which clamps the bounds before the view gets the matrix, and
 * a fling runs frame by frame until it ends or a new touch cancels it.
 */
package zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.gesture.GestureDetector;
import app.gesture.GestureDetectorFactory;
import app.gesture.GestureListener;
import widget.scroller.ScrollerCompat;

/**
 * Pinch, double-tap, drag and fling zoom for an ImageView. The image is fitted into the view
 * (base matrix) and the user's zoom and pan are kept in a second matrix on top, clamped so the
 * image never leaves a gap at an edge it could cover.
 */
public class ImageAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, GestureListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * Maps drawable pixels to view pixels at the fitted size; only update sets it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix. update resets it, so a resize loses the zoom.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of baseMatrix then suppMatrix, rebuilt by drawMatrix() on every use.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for reading suppMatrix in getScale, reused on each call.
     */
    private final float[] values = new float[9];
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    /**
     * Scale limits are relative to the fitted image, which is scale 1.
     */
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private FlingRunnable fling;

    public ImageAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The MATRIX scale type makes the view draw through setImageMatrix instead of doing its
        // own fitting.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDragDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener());
        // The plain SimpleOnGestureListener handles nothing itself; double taps go to a listener
        // that is given this attacher.
        tapDetector.setOnDoubleTapListener(new DoubleTapZoomListener(this));
    }

    public ImageView getImageView() { return imageView; }
    public float getMinScale() { return minScale; }
    public float getMidScale() { return midScale; }
    public float getMaxScale() { return maxScale; }
    public OnPhotoTapListener getOnPhotoTapListener() { return photoTapListener; }
    public void setOnPhotoTapListener(OnPhotoTapListener listener) { photoTapListener = listener; }
    public OnViewTapListener getOnViewTapListener() { return viewTapListener; }
    public void setOnViewTapListener(OnViewTapListener listener) { viewTapListener = listener; }

    public float getScale() {
        suppMatrix.getValues(values);
        // Takes the length of the matrix's first column, so the value holds even with a rotation.
        // Example: after a uniform zoom of 2, MSCALE_X is 2 and MSKEW_Y is 0, which gives 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Zooms to scale around (focalX, focalY); animate is accepted for callers but applied at once. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Targets outside the limits are ignored. The factor is relative to the current scale: at
        // 1.5, a target of 3 gives a factor of 2.
        if (scale < minScale || scale > maxScale) return;
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        applyMatrix();
    }

    /** The image's bounds on screen, or null without an image. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        // Returns the one shared displayRect, which the next call overwrites, so callers must not
        // keep it.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /** Fits a newly set image into the view again. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Does nothing until the view has been laid out and has an image; onLayoutChange calls
        // update again once the view has a size.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) return;
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio and centres the result. Example: a 2000×1000 image in a
        // 1000×1000 area is scaled by 0.5 to 1000×500 and placed 250 px from the top.
        baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refits the image; a move without a resize keeps the
        // zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) update();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without an image, the touch is left to the view and its parent.
        if (imageView.getDrawable() == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stops a parent such as a pager from taking the gesture; onDrag lets it intercept
            // again at an edge. A new touch also stops a running fling.
            if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
            cancelFling();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Below the minimum after a pinch, spring back to it.
            if (getScale() < minScale) {
                RectF rect = getDisplayRect();
                // setScale accepts minScale, and the factor minScale divided by the current scale
                // enlarges the image back around its centre.
                if (rect != null) setScale(minScale, rect.centerX(), rect.centerY(), true);
            }
        }
        // The tap detector is called first and its result kept, so the scale/drag detector sees
        // every event and is never skipped by a short-circuit.
        boolean handled = tapDetector.onTouchEvent(ev);
        return scaleDragDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming in stops once the scale reaches maxScale, but zooming out is always applied.
        // That is how the scale can drop below minScale until ACTION_UP restores it.
        if (getScale() < maxScale || scaleFactor < 1f) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            applyMatrix();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drag events are ignored while a pinch is in progress.
        if (scaleDragDetector.isScaling()) return;
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // At an edge the pager may take the gesture over.
        RectF rect = getDisplayRect();
        // This check runs after clamping. If the user drags right while the image's left edge is
        // already at or inside 0, or drags left while its right edge is at the view's width, the
        // image can't move further, so the parent is allowed to intercept.
        if (rect != null && imageView.getParent() != null
                && ((dx >= 1f && rect.left >= 0) || (dx <= -1f && rect.right <= imageView.getWidth()))) {
            imageView.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // The Runnable is posted to the view and reposts itself each frame until its scroller
        // finishes.
        fling = new FlingRunnable();
        fling.start((int) velocityX, (int) velocityY);
        imageView.post(fling);
    }

    private void cancelFling() {
        if (fling != null) {
            // forceFinished makes the next run return at once, which ends the chain of reposts.
            fling.scroller.forceFinished(true);
            fling = null;
        }
    }

    private Matrix drawMatrix() {
        // Post-concatenation applies suppMatrix after baseMatrix, so zoom and pan work in view
        // pixels on the fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void applyMatrix() {
        // Clamping edits suppMatrix before the combined matrix is built, so the view never draws
        // an unclamped frame.
        clampBounds();
        imageView.setImageMatrix(drawMatrix());
    }

    /** Centres an image smaller than the view and keeps a larger one against the view's edges. */
    private void clampBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) return;
        float dx = 0, dy = 0;
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Each axis is handled on its own: an image smaller than the view is centred, and a larger
        // one is pulled so that no gap shows at an edge. Example: with a view 1000 wide, an image
        // 600 wide at left 100 gives dx = 200 - 100 = 100, moving its left edge to 200; an image
        // 1500 wide at left 50 gives dx = -50.
        if (rect.height() <= height) dy = (height - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < height) dy = height - rect.bottom;
        if (rect.width() <= width) dx = (width - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < width) dx = width - rect.right;
        // Only suppMatrix moves, so the fit in baseMatrix stays as update set it.
        suppMatrix.postTranslate(dx, dy);
    }

    private class FlingRunnable implements Runnable {
        final ScrollerCompat scroller = ScrollerCompat.create(imageView.getContext());
        int currentX;
        int currentY;

        void start(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) return;
            // Positions are scroll offsets: how far the image's top-left lies beyond the view's.
            // Example: a left edge at -200 gives startX 200, and the range 0 to maxX keeps the
            // fling inside the image.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - imageView.getWidth()));
            int maxY = Math.max(0, Math.round(rect.height() - imageView.getHeight()));
            currentX = startX;
            currentY = startY;
            if (maxX > 0 || maxY > 0) {
                // Velocities are negated because the scroll offset grows in the direction opposite
                // to the finger's.
                scroller.fling(startX, startY, -velocityX, -velocityY, 0, maxX, 0, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) return;
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // Moves the image by the change in offset: going from 200 to 260 shifts it 60 px left.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            applyMatrix();
            currentX = newX;
            currentY = newY;
            // Runs again on the next animation frame; the chain ends once the scroller is finished
            // or cancelled.
            imageView.postOnAnimation(this);
        }
    }
}
