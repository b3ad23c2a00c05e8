/*
 * Handles double taps and single taps for the image zoom helper held in attacher. A double tap
 * moves the scale up one step, centred on the tap point. A single tap inside the displayed image
 * is reported to the photo-tap listener as fractions of the image size. Other single taps are
 * reported as outside the photo and then passed to the view-tap listener in raw view coordinates.
 * Every handler does nothing and returns false while attacher is null.
 */
package zoom;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {

    public ImageAttacher attacher;

    public DoubleTapZoomListener(ImageAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(ImageAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;

        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // For example, with min 1, mid 2 and max 3: scale 0.5 goes to 1, 1.5 goes to 2, and 2
            // or 3 goes to 3, so repeated double taps stay at max.
            if (scale < attacher.getMinScale()) {
                attacher.setScale(attacher.getMinScale(), x, y, true);
            } else if (scale >= attacher.getMinScale()
                    && scale < attacher.getMidScale()) {
                attacher.setScale(attacher.getMidScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMaxScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        // Returns true even when setScale threw, so the detector treats the double tap as
        // consumed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;

        ImageView imageView = attacher.getImageView();

        if (null != attacher.getOnPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Example: a rect with left 100 and width 400 and a tap at x 300 gives
                    // (300-100)/400 = 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(imageView,
                            xResult, yResult);
                    // Returning here means the view-tap listener is not called for taps on the
                    // photo.
                    return true;
                } else {
                    attacher.getOnPhotoTapListener().onOutsidePhotoTap();
                }
            }
        }
        if (null != attacher.getOnViewTapListener()) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(),
                    e.getY());
        }

        // Single taps not consumed by a photo tap are left for other handlers.
        return false;
    }
}
