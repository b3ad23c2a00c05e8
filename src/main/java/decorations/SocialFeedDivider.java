package decorations;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider drawn between the cards of a feed (orientation as in DividerItemDecoration; the feed
 * sets its own divider drawable).
 */
public class SocialFeedDivider extends DividerItemDecoration {

    public SocialFeedDivider(Context context, int orientation) {
        // orientation is DividerItemDecoration.VERTICAL or HORIZONTAL and should match the feed's
        // layout manager.
        super(context, orientation);
    }
}
