// Stand-in for androidx.recyclerview:recyclerview-selection (not served here): only the members the app calls.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

/** Finds the item under a touch. */
public abstract class ItemDetailsLookup<K> {

    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    /** Position and key of one item, and which touch regions of it start a selection or a drag. */
    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        public abstract K getSelectionKey();

        public boolean inSelectionHotspot(MotionEvent e) {
            return false;
        }

        public boolean inDragRegion(MotionEvent e) {
            return false;
        }
    }
}
