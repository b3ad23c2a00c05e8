package feed;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.base.BaseModel;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

/**
 * The feed card that FeedItemPresenter binds and reports to.
 */
public interface FeedItemView {

    AppCompatActivity getActivityContext();

    /**
     * Declared to throw, unlike getActivityContext, so callers have to catch.
     */
    Activity getCurrentActivity() throws Exception;

    void updateLikes(SocialFeedDataModel feed);

    void updateComments(SocialFeedDataModel feed);

    void updateText(SocialFeedDataModel feed);

    void updateMedia(SocialFeedDataModel feed);

    void updateTranslation(SocialFeedDataModel feed);

    void updateShare(SocialFeedDataModel feed);

    void updateHeader(SocialFeedDataModel feed);

    void updateVisibility(SocialFeedDataModel feed);

    void updateFooter(SocialFeedDataModel feed);

    void updateLinkPreview(SocialFeedDataModel feed);

    /**
     * Clears what the previous bind left, before the card is bound again.
     */
    void resetViews();

    void updatePermissions(SocialFeedDataModel feed);

    void updateTags(SocialFeedDataModel feed);

    /** A flag or delete request started. Views without a progress indicator ignore it. */
    default void showProgress() {
    }

    /**
     * Ends the progress that showProgress started. It is empty by default, like showProgress.
     */
    default void hideProgress() {
    }

    /**
     * Called with the server's response after the flag request succeeded.
     */
    void onFlagSuccess(BaseModel<SocialFeedDataModel> response);

    void onDeleteSuccess(BaseModel<SocialFeedDataModel> response);

    /**
     * The progress defaults do nothing, so cards without indicators need not implement them.
     */
    default void showLikeProgress() {
    }

    /**
     * liked is the like state that was requested. position is the card's row.
     */
    void onLikeSuccess(BaseModel<SocialFeedDataModel> response, boolean liked, int postId, int position);

    void onLikeError(BaseModel<SocialFeedDataModel> response, boolean liked, int position);

    default void showTranslationProgress() {
    }

    void showTranslation(BaseModel<Translation> translation);

    void showTranslationError(Throwable e);
}
