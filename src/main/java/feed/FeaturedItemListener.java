package feed;

import com.cybenex.content.new_models.HEFeaturedItem;

/**
 * Told which featured card of the home feed (or of the wishes pager) was tapped.
 */
public interface FeaturedItemListener {
    /**
     * position is the tapped card's index in its list.
     */
    void onFeaturedItemClick(HEFeaturedItem item, int position);
}
