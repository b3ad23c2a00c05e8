/*
 * Callback that receives a clicked link's LinkMode, its label and the related SocialFeedDataModel.
 */
package app.links;

import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

public interface OnMentionClickListener {
    void onMentionClicked(LinkMode mode, String label, SocialFeedDataModel dataModel);
}
