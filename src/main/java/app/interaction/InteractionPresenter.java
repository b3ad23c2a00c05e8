/*
 * Presenter behind one interaction list item. It holds the item's data, its list position and a
 * provider that receives item actions. populateView pushes the interaction into each view setter.
 * openInteraction starts either a reportee picker or a welcome screen with the interaction
 * attached. Accept, reject and defer forward an action code, the item and its position to the
 * provider.
 */
package app.interaction;

import android.content.Intent;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.util.Utilities;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import callbacks.ContentListProvider;
import itemviews.InteractionItemView;

public class InteractionPresenter {
    public ContentListProvider interactionApi;
    public InteractionItemView view;
    public InteractionDetailsModel interaction;
    /**
     * List position of the item, passed back with every action and load callback.
     */
    public int position;

    public InteractionPresenter(ContentListProvider interactionApi, InteractionItemView view, InteractionDetailsModel interaction, int pos) {
        // The observer is created here but never subscribed.
        new Observer<InteractionDetailsModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(InteractionDetailsModel interactionDetailsModel) {
                if (interactionDetailsModel != null) {
                    InteractionPresenter.this.view.onInteractionLoaded(interactionDetailsModel, getPosition());
                } else {
                    InteractionPresenter.this.view.onInteractionLoadFailed(interactionDetailsModel, getPosition());
                }
            }

            @Override
            public void onError(Throwable e) {
                Utilities.Log(e);
                InteractionPresenter.this.view.onInteractionLoadFailed(InteractionPresenter.this.interaction, getPosition());
            }

            @Override
            public void onComplete() {

            }
        };
        this.interactionApi = interactionApi;
        this.view = view;
        this.interaction = interaction;
        this.position = pos;
    }

    /**
     * Runs the view setters in a fixed order, passing the same interaction to each one except
     * setUpDefaults; view and interaction must both be non-null.
     */
    public void populateView() {
        view.setCapIcon(interaction);
        view.setCapColor(interaction);
        view.setUpTitle(interaction);
        view.setUpDescription(interaction);
        view.setUpImage(interaction);
        view.setUpDueDate(interaction);
        view.setUpStatus(interaction);
        view.setUpActions(interaction);
        view.setUpDefaults();
        view.setUpProgress(interaction);
        view.setUpCategory(interaction);
        view.setUpTags(interaction);
        view.setUpClickListeners(interaction);
        view.setUpPointsSubmissionRewardUi(interaction);
        view.setUpPointsSubmissionRewardLayout(interaction);
        view.setUpFeatured(interaction);
    }

    public int getPosition() {
        return position;
    }

    public ContentListProvider getInteractionApi() {
        return interactionApi;
    }

    /**
     * Any exception, including one from a null activity, is logged and swallowed, so a tap that
     * cannot navigate does nothing visible.
     */
    public final void openInteraction() {
        try {
            // Only on the dashboard, and only when its view model exists, is the
            // interaction-opened value set to TRUE before navigation.
            if (view.getCurrentActivity() instanceof DashboardActivity) {
                if (((DashboardActivity) view.getCurrentActivity()).getDashboardViewModel() != null)
                    ((DashboardActivity) view.getCurrentActivity()).getDashboardViewModel().getInteractionOpened().postValue(Boolean.TRUE);
            }
            // Managers allowed to submit for reportees go to the reportee picker. Everyone else,
            // including items with no submissions data, goes to the welcome screen. Both intents
            // carry the same three extras.
            if (interaction.getSubmissions() != null && interaction.getSubmissions().isCanManagerSubmitForReportees()) {
                Intent intent = new Intent(view.getCurrentActivity(), SurveyPickReporteesActivity.class);
                intent.putExtra("SELECTED_INTERACTION_ID", interaction.getId());
                intent.putExtra("LABEL", interaction.getTitle());
                // The whole model is put as an extra, so its type must be one that Intent.putExtra
                // accepts, such as Parcelable or Serializable.
                intent.putExtra("SURVEY_DATA_RESULT", interaction);
                view.getCurrentActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(view.getCurrentActivity(), ActivityInteractionWelcome.class);
                intent.putExtra("SELECTED_INTERACTION_ID", interaction.getId());
                intent.putExtra("LABEL", interaction.getTitle());
                intent.putExtra("SURVEY_DATA_RESULT", interaction);
                view.getCurrentActivity().startActivity(intent);
            }

        } catch (Exception e) {
          Utilities.Log(e);
        }
    }

    /**
     * Sends action code 23; unlike accept and defer, an exception here is printed rather than
     * passed to the caller.
     */
    public void rejectInteraction() {
        try {
            interactionApi.onItemClick(23, interaction, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action code 20; any exception reaches the caller.
     */
    public void acceptInteraction() {
        interactionApi.onItemClick(20, interaction, position);
    }

    /**
     * Sends action code 21; any exception reaches the caller.
     */
    public void deferInteraction() {
        interactionApi.onItemClick(21, interaction, position);
    }

    /**
     * Click entry point that does nothing beyond openInteraction.
     */
    public void onOpenClicked() {
        openInteraction();
    }
}
