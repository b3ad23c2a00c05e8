package presenters;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import callbacks.ContentListProvider;

import itemviews.InteractionItemView;

/**
 * Fills an interaction list item from its model and turns the item's taps into actions: opening
 * the survey, or list events for the host (20 leaderboard, 21 summary/submissions, 23 share), as
 * the interaction list handles them.
 */
public class InteractionPresenter {

    private final ContentListProvider listProvider;
    private final InteractionItemView view;
    private final InteractionDetailsModel interaction;
    private final int position;

    public InteractionPresenter(ContentListProvider listProvider, InteractionItemView view, InteractionDetailsModel interaction, int position) {
        this.listProvider = listProvider;
        this.view = view;
        this.interaction = interaction;
        this.position = position;
    }

    public ContentListProvider getListProvider() {
        return listProvider;
    }

    public int getPosition() {
        return position;
    }

    /** Binds every part of the item. */
    public void load() {
        // With a null model nothing is bound, and the item keeps whatever it showed before.
        if (interaction == null) {
            return;
        }
        view.setCapIcon(interaction);
        view.setCapColor(interaction);
        view.setUpTitle(interaction);
        view.setUpDescription(interaction);
        view.setUpMedia(interaction);
        view.setUpAnonymous(interaction);
        view.setUpSummary(interaction);
        // This setup part takes no model.
        view.setUpInternalShare();
        view.setUpLeaderboard(interaction);
        view.setUpFeatured(interaction);
        view.setUpButton(interaction);
        view.setUpIncentive(interaction);
        view.setUpPoints(interaction);
        view.setUpPointsSubmissionRewardUi(interaction);
        view.setUpPointsSubmissionRewardLayout(interaction);
        view.setUpDivider(interaction);
    }

    /** The item hands the survey to its list (event 9), whose host opens it (welcome page or reportee picker). */
    public void onItemClick() {
        // Survey opening goes through the item view, not the list provider, and does not depend on
        // listProvider being set.
        view.onProcessSubmit(interaction, position);
    }

    public void onLeaderboardClick() {
        sendEvent(20);
    }

    public void onSummaryClick() {
        sendEvent(21);
    }

    public void onInternalShareClick() {
        sendEvent(23);
    }

    /**
     * The event is the code the interaction list switches on. Without a list provider the tap is
     * dropped.
     */
    private void sendEvent(int event) {
        if (listProvider != null) {
            listProvider.onItemClick(event, interaction, position);
        }
    }
}
