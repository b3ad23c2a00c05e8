/*
 * Renders one interaction as a compact search-result row showing only image, title and
 * description. The constructors inflate the layout and attach a tap listener to the whole row.
 * bind creates an InteractionPresenter with this row as its InteractionItemView and calls its
 * load, and the setUp callbacks then fill the three children from the model. Taps on the row,
 * title, image or description all reach presenter.onItemClick. getCurrentActivity resolves the
 * host only when the context is a DashboardActivity, and records that class name as a side effect
 * for getCurrentActivityName.
 */
package com.cybenex.interactions.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.util.Utilities;
import com.cybenex.util.roundedimageview.RoundedImageView;

import app.res.LayoutIds;
import app.res.ViewIds;

import presenters.InteractionPresenter;

import app.util.ImageLoader;

import app.util.ClickListenerWrapper;

import callbacks.ContentListProvider;

import itemviews.InteractionItemView;

/**
 * List row that shows an interaction as a search result: image, title and description only. Every
 * part of the row that takes a tap leads to the presenter's onItemClick, which the row hands on to
 * the list (event 9, open); the other InteractionItemView callbacks do nothing here.
 */
public class InteractionSearchView extends RelativeLayout implements InteractionItemView, View.OnClickListener {


    /**
     * Stays null until bind runs; the tap handlers dereference it, so a tap before bind throws
     * inside their try blocks and the exception is only logged.
     */
    public InteractionPresenter presenter;
    public TextView titleText;

    public TextView descriptionText;
    public RoundedImageView interactionImage;
    /**
     * Stays empty until getCurrentActivity finds a DashboardActivity context, because only that
     * method writes it.
     */
    public String currentActivityName = "";


    public InteractionSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractionSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other two constructors delegate here, so initViews runs exactly once per instance
     * whichever constructor the inflater picks.
     */
    public InteractionSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflating with this as root attaches the layout to the row, so the returned view is the row
     * itself and the lookups search its children. If any step fails, the failure is logged and
     * every field after it stays null.
     */
    public final void initViews(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(LayoutIds.view_interaction_search_item, this);
            interactionImage = view.findViewById(ViewIds.ivInteractionImage);
            titleText = view.findViewById(ViewIds.tvTitle);
            descriptionText = view.findViewById(ViewIds.tvDescription);
            // Taps on the row background, outside the three child views, open the item as well.
            setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        presenter.onItemClick();
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            }));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    @Override
    public void onClick(View view) {
        try {
            // Identity checks pick out the three children that the setUp methods give this
            // listener; taps from any other view are ignored.
            if (view == titleText || view == interactionImage || view == descriptionText) {
                presenter.onItemClick();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * A new presenter is made on every bind, so a recycled row drops its previous model and
     * position.
     */
    public void bind(ContentListProvider listProvider, InteractionDetailsModel model, int position) {
        try {
            presenter = new InteractionPresenter(listProvider, this, model, position);
            presenter.load();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void setUpDescription(InteractionDetailsModel post) {
        try {
            // The description is the only child given this listener directly rather than through a
            // ClickListenerWrapper.
            descriptionText.setVisibility(post.getDescriptionVisibility());
            String text = post.getDescription();
            descriptionText.setText(text);
            descriptionText.setOnClickListener(this);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void setUpTitle(InteractionDetailsModel post) {
        // Unlike setUpDescription, this method has no try block, so a null model throws to the
        // caller.
        titleText.setVisibility(post.getTitleVisibility());
        titleText.setText(post.getTitle());
        titleText.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpMedia(InteractionDetailsModel post) {
        interactionImage.setVisibility(post.getImageVisibility());
        interactionImage.setVisibility(post.getImageVisibility());
        // Only a visible image reads the model's image URL; a hidden one is still sent through the
        // loader, but with an empty URL, and getImage is never called.
        if (post.getImageVisibility() == View.VISIBLE) {
            ImageLoader.getInstance().loadImage(getContext(), post.getImage().getUrl(), interactionImage);
        } else {
            ImageLoader.getInstance().loadImage(getContext(), "", interactionImage);
        }
        interactionImage.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpDivider(InteractionDetailsModel model) {

    }

    @Override
    public void onOpenInteraction(InteractionDetailsModel interaction, int position) {

    }

    @Override
    public void onProcessSubmit(InteractionDetailsModel model, int position) {
        // The list opens the survey (event 9), as SurveyView's rows hand it on.
        presenter.getListProvider().onItemClick(9, model, presenter.getPosition());
    }

    @Override
    public void setUpButton(InteractionDetailsModel model) {

    }

    @Override
    public void setUpIncentive(InteractionDetailsModel model) {

    }

    @Override
    public void setUpPoints(InteractionDetailsModel model) {

    }

    @Override
    public void setUpLeaderboard(InteractionDetailsModel model) {

    }

    @Override
    public void setUpInternalShare() {

    }

    @Override
    public void setUpSummary(InteractionDetailsModel interaction) {

    }

    @Override
    public void setUpAnonymous(InteractionDetailsModel interaction) {

    }

    @Override
    public void setUpFeatured(InteractionDetailsModel model) {

    }

    @Override
    public void setCapColor(InteractionDetailsModel model) {

    }

    @Override
    public void setCapIcon(InteractionDetailsModel model) {

    }

    @Override
    public void setUpPointsSubmissionRewardLayout(InteractionDetailsModel model) {

    }

    /**
     * Any other kind of context returns null and leaves currentActivityName unchanged.
     */
    @Override
    public Activity getCurrentActivity() {
        Activity activity = null;
        if (getContext() instanceof DashboardActivity) {
            activity = (DashboardActivity) getContext();
            currentActivityName = DashboardActivity.class.getName();
        }
        return activity;
    }



    /**
     * Reflects only the most recent getCurrentActivity call that found a DashboardActivity, or is
     * empty if no such call has happened.
     */
    public String getCurrentActivityName() {
        return currentActivityName;
    }


    @Override
    public void setUpPointsSubmissionRewardUi(InteractionDetailsModel model) {

    }
}
