package callbacks;

import android.view.View;

/**
 * Receives taps on a content item's media: one image or video of the grid (with the tapped view
 * for the opening transition) or an item of the media list. Hosts without a media list keep the
 * empty list and page handlers.
 */
public interface ContentBinder {

    void onMediaClick(int position, View view);

    /**
     * An empty default, so hosts without a media list need not implement it.
     */
    default void onMediaItemClick(int position) {
    }

    /** The media pager settled on another page. */
    default void onPageChanged(int position) {
    }
}
