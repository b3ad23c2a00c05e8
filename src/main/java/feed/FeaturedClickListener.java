package feed;

import com.cybenex.content.new_models.HEFeaturedItem;

import listeners.SwipeRefreshEnableDisableListener;

/**
 * Host of a featured pager: told which featured card was tapped, and asked to turn pull-to-refresh
 * off while the pager is being swiped.
 */
public interface FeaturedClickListener extends SwipeRefreshEnableDisableListener {

    /**
     * position is the tapped card's index in the featured pager.
     */
    void onFeaturedClick(HEFeaturedItem item, int position);
}
