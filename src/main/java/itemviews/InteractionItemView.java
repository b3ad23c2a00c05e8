package itemviews;

import android.app.Activity;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

/**
 * A list item that shows one interaction (survey). The presenter fills it part by part; an item
 * view implements the parts it has and leaves the others at these empty defaults.
 */
public interface InteractionItemView {

    /** The activity hosting the item, used to open the survey screens. */
    Activity getCurrentActivity();

    default void setCapIcon(InteractionDetailsModel interaction) {
    }

    default void setCapColor(InteractionDetailsModel interaction) {
    }

    default void setUpTitle(InteractionDetailsModel interaction) {
    }

    default void setUpDescription(InteractionDetailsModel interaction) {
    }

    default void setUpMedia(InteractionDetailsModel interaction) {
    }

    default void setUpImage(InteractionDetailsModel interaction) {
    }

    default void setUpDueDate(InteractionDetailsModel interaction) {
    }

    default void setUpStatus(InteractionDetailsModel interaction) {
    }

    default void setUpActions(InteractionDetailsModel interaction) {
    }

    default void setUpDefaults() {
    }

    default void setUpProgress(InteractionDetailsModel interaction) {
    }

    default void setUpCategory(InteractionDetailsModel interaction) {
    }

    default void setUpTags(InteractionDetailsModel interaction) {
    }

    default void setUpClickListeners(InteractionDetailsModel interaction) {
    }

    default void setUpAnonymous(InteractionDetailsModel interaction) {
    }

    default void setUpSummary(InteractionDetailsModel interaction) {
    }

    default void setUpInternalShare() {
    }

    default void setUpLeaderboard(InteractionDetailsModel interaction) {
    }

    default void setUpFeatured(InteractionDetailsModel interaction) {
    }

    default void setUpDivider(InteractionDetailsModel interaction) {
    }

    default void setUpButton(InteractionDetailsModel interaction) {
    }

    default void setUpIncentive(InteractionDetailsModel interaction) {
    }

    default void setUpPoints(InteractionDetailsModel interaction) {
    }

    default void setUpPointsSubmissionRewardUi(InteractionDetailsModel interaction) {
    }

    default void setUpPointsSubmissionRewardLayout(InteractionDetailsModel interaction) {
    }

    /** The item was tapped: open the survey (welcome screen or reportee picker). */
    default void onOpenInteraction(InteractionDetailsModel interaction, int position) {
    }

    default void onProcessSubmit(InteractionDetailsModel interaction, int position) {
    }

    default void onInteractionLoaded(InteractionDetailsModel interaction, int position) {
    }

    default void onInteractionLoadFailed(InteractionDetailsModel interaction, int position) {
    }
}
