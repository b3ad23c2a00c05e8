package listeners;

import com.cybenex.base.BaseModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

/**
 * Results of the actions taken on a social feed card, reported by list position. Action codes: 1
 * like, 5 delete, 6 flag, 14 text expanded, collapsed or translated.
 */
public interface FeedActionListener {

    /** An action on the post at this position finished; data carries the updated post. */
    void onAction(int position, int action, BaseModel<SocialFeedDataModel> data);

    /** The like (or pin) state of the post at this position changed or is being changed. */
    void onLike(int position, int action, boolean liked, boolean pinned);
}
