/*
 * Callbacks that a detector fires for pinch scale with its focus point, for a fling with start
 * point and velocity, and for drag deltas.
 */
package app.gesture;

public interface GestureListener {

    void onScale(float scaleFactor, float focusX, float focusY);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onDrag(float dx, float dy);
}
