/*
 * Renders one survey-style interaction as a full list card. The card holds a title, a read-more
 * description, an aspect-ratio image, a start button, points and reward texts, and optional
 * summary, leaderboard and internal-share actions. bind builds an InteractionPresenter for the
 * model and position and calls load; the setUp callbacks then set each part's visibility, text and
 * tap listener from the model. Taps return through onClick, which picks a presenter method
 * according to which child was hit. onProcessSubmit and onOpenInteraction mark the model inactive
 * and report event 9 to the list provider, and onOpenInteraction also starts the next screen from
 * the host activity.
 */
package com.cybenex.interactions.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import app.util.ImageLoader;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.cybenex.customview.AspectRatioImageWithMaxHeight;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.Incentives;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.view.RelativeProcessButton;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.socialfeed.view.ReadMoreTextView;
import com.cybenex.util.Utilities;

import presenters.InteractionPresenter;

import callbacks.ContentCallbacks;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.ClickListenerWrapper;

import callbacks.ContentListProvider;

import itemviews.InteractionItemView;

/**
 * Child views are looked up once in initViews and stay null if that lookup fails; presenter stays
 * null until bind.
 */
public class SurveyView extends RelativeLayout implements InteractionItemView, View.OnClickListener {

    public InteractionPresenter presenter;
    public TextView titleText;
    public TextView pointsText;
    public AppCompatButton startButton;
    public RelativeProcessButton processButton;
    public TextView summaryText;
    public AspectRatioImageWithMaxHeight mediaImage;
    public RelativeLayout mediaLayout;
    public ReadMoreTextView descriptionText;
    public TextView rewardsText;
    public TextView anonymousText;
    /**
     * Written only by getCurrentActivity, so it stays empty until that method has run with an
     * AppContentActivity or DashboardActivity context.
     */
    public String activityClassName = "";
    public LinearLayout summaryLayout, leaderboardLayout, internalShareLayout, bottomLayout, innerLayout;
    public View divider;
    public ImageView resultsIcon;
    public MaterialCardView upperCardView;

    public SurveyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveyView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SurveyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflating with this as root attaches the layout, so findViewById on the row and on view
     * search the same tree. If a step fails, the exception is printed and every field assigned
     * after it stays null.
     */
    public final void initViews(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(LayoutIds.view_interaction_item, this);

            startButton = view.findViewById(ViewIds.btnStart);
            processButton = view.findViewById(ViewIds.processButton);
            processButton.setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }));
            processButton.getButton().setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }));
            divider = view.findViewById(ViewIds.divider1);
            View divider2 = view.findViewById(ViewIds.divider2);
            leaderboardLayout = findViewById(ViewIds.llLeaderboard);
            ImageView leaderboardIcon = view.findViewById(ViewIds.ivLeaderboard);
            TextView leaderboardText = findViewById(ViewIds.tvLeaderboard);
            summaryLayout = findViewById(ViewIds.llSummary);
            resultsIcon = view.findViewById(ViewIds.ivResults);
            summaryText = findViewById(ViewIds.tvSummary);
            internalShareLayout = findViewById(ViewIds.llInternalShare);
            ImageView internalShareIcon = view.findViewById(ViewIds.ivInternalShare);
            TextView internalShareText = findViewById(ViewIds.tvInternalShare);
            bottomLayout = view.findViewById(ViewIds.llBottom);
            anonymousText = view.findViewById(ViewIds.tvAnonymous);
            pointsText = view.findViewById(ViewIds.tvPoints);
            rewardsText = view.findViewById(ViewIds.tvRewards);

            mediaImage = view.findViewById(ViewIds.ivImage);
            ImageView playIcon = view.findViewById(ViewIds.ivPlay);
            mediaLayout = view.findViewById(ViewIds.rlInteractionListItemMedia);
            titleText = view.findViewById(ViewIds.tvTitle);
            descriptionText = view.findViewById(ViewIds.tvDescription);
            upperCardView = view.findViewById(ViewIds.upperCardView);
            innerLayout = view.findViewById(ViewIds.llInner);

            // Tapping the read-more link opens the item, the same as tapping the title.
            descriptionText.setReadMoreOnClickListener(new ContentCallbacks() {
                @Override
                public void onViewMoreClick() {
                    presenter.onItemClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Compares identity against the fields, so only the listeners set with this in the setUp
     * methods land here. Title, start button and process button all open the item, while the
     * summary, leaderboard and share layouts each call their own presenter action.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == titleText) {
                presenter.onItemClick();
            } else if (view == mediaImage) {
                // taps on the image are ignored
            } else if (view == startButton || view == processButton) {
                presenter.onItemClick();
            } else if (view == summaryLayout) {
                presenter.onSummaryClick();
            } else if (view == leaderboardLayout) {
                presenter.onLeaderboardClick();
            } else if (view == internalShareLayout) {
                presenter.onInternalShareClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A fresh presenter on each bind ties a recycled card to the new model and position; failures
     * are printed, not rethrown.
     */
    public void bind(ContentListProvider listProvider, InteractionDetailsModel model, int position) {
        try {
            presenter = new InteractionPresenter(listProvider, this, model, position);
            presenter.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setUpDescription(InteractionDetailsModel interaction) {
        // Visibility always follows the model, but a null or empty description leaves the current
        // text unchanged.
        descriptionText.setVisibility(interaction.getDescriptionVisibility());
        if (!TextUtils.isEmpty(interaction.getDescription())) {
            descriptionText.setTextWithReadMore(interaction.getDescription());
        }
    }

    @Override
    public void setUpTitle(InteractionDetailsModel interaction) {
        titleText.setVisibility(interaction.getTitleVisibility());
        titleText.setText(interaction.getTitle());
        titleText.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpMedia(InteractionDetailsModel interaction) {
        mediaLayout.setVisibility(interaction.getImageVisibility());
        mediaImage.setVisibility(interaction.getImageVisibility());
        // The aspect ratio is copied whenever an image object exists, even if the image is hidden.
        if (interaction.getImage() != null) {
            mediaImage.setAspectRatio(interaction.getImage().getAspectRatio());
        }
        // A visible image loads the model's URL through loadImage; a hidden one is passed an empty
        // URL, and getImage is not read.
        if (interaction.getImageVisibility() == View.VISIBLE) {
            loadImage(interaction.getImage().getUrl(), mediaImage);
        } else {
            loadImage("", mediaImage);
        }
        mediaImage.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpAnonymous(InteractionDetailsModel interaction) {
        anonymousText.setVisibility(interaction.getAnonymousSubmissionVisibility());
    }

    @Override
    public void setUpSummary(InteractionDetailsModel interaction) {
        // The label is chosen from two flags. Both set gives the results label and icon,
        // consolidated alone gives summary, and individual alone gives submissions. Neither flag,
        // or a null result setting, hides the layout. For example, consolidated true with
        // individual false falls to the second branch.
        if (interaction.getShowResultToUser() != null && interaction.getShowResultToUser().isConsolidatedSubmissions() && interaction.getShowResultToUser().isIndividualSubmissions()) {
            summaryText.setText(getCurrentActivity().getString(StringResourceIds.results_small));
            resultsIcon.setImageResource(DrawableRes.ic_results_svg);
            summaryLayout.setVisibility(View.VISIBLE);
        } else if (interaction.getShowResultToUser() != null && interaction.getShowResultToUser().isConsolidatedSubmissions()) {
            summaryText.setText(getCurrentActivity().getString(StringResourceIds.summary));
            resultsIcon.setImageResource(DrawableRes.ic_summary);
            summaryLayout.setVisibility(View.VISIBLE);
        } else if (interaction.getShowResultToUser() != null && interaction.getShowResultToUser().isIndividualSubmissions()) {
            summaryText.setText(getCurrentActivity().getString(StringResourceIds.title_submissions));
            resultsIcon.setImageResource(DrawableRes.ic_individualsubmission_svg);
            summaryLayout.setVisibility(View.VISIBLE);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
        // The listener is attached in all four cases, including when the layout is hidden.
        summaryLayout.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpInternalShare() {
        // The share action is shown only when SessionManager reports the host activity's session
        // as logged in.
        if (SessionManager.isLoggedIn(getCurrentActivity())) {
            internalShareLayout.setVisibility(VISIBLE);
        } else {
            internalShareLayout.setVisibility(GONE);
        }
        internalShareLayout.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpLeaderboard(InteractionDetailsModel interaction) {
        leaderboardLayout.setVisibility(interaction.getGamificationVisibility());
        leaderboardLayout.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpFeatured(InteractionDetailsModel interaction) {
        // A null featured flag counts as not featured.
        boolean isFeatured = interaction.getFeatured() != null && interaction.getFeatured();

        if (isFeatured) {
            // Featured cards get 20 pixels of padding on every side and the theme's button color
            // behind the inner layout; both branches set the card elevation to zero.
            innerLayout.setPadding(20, 20, 20, 20);
            upperCardView.setCardElevation(0f);
            innerLayout.setBackgroundColor(ThemeHelper.getButtonBackgroundColor(getContext()));
        } else {
            upperCardView.setCardElevation(0f);
            innerLayout.setPadding(0, 0, 0, 0);
            innerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.white));
        }
    }

    @Override
    public void setUpPointsSubmissionRewardLayout(InteractionDetailsModel post) {
        // The bottom row appears when any of its three parts is visible: the anonymous label, the
        // points text (incentive detail) or the rewards text (incentive). It is hidden only when
        // none of the three is visible.
        if (post.getAnonymousSubmissionVisibility() == View.VISIBLE || post.getIncentiveDetailVisibility() == View.VISIBLE || post.getIncentiveVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(VISIBLE);
        } else {
            bottomLayout.setVisibility(GONE);
        }
    }

    @Override
    public void setUpDivider(InteractionDetailsModel interaction) {
        // The divider shows when any one of the four conditions holds; the logged-in check is the
        // same one setUpInternalShare uses.
        if (interaction.getGamificationVisibility() == View.VISIBLE || interaction.getShowResultVisibility() == View.VISIBLE || interaction.getIndividualResultVisibility() == View.VISIBLE || SessionManager.isLoggedIn(getCurrentActivity())) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    @Override
    public void onProcessSubmit(InteractionDetailsModel interaction, int position) {
        // Marks the model inactive before reporting event 9, and reports the presenter's stored
        // position rather than the position argument.
        interaction.setActive(false);
        presenter.getListProvider().onItemClick(9, interaction, presenter.getPosition());
        processButton.setProgressVisibility(false);
    }

    @Override
    public void onOpenInteraction(InteractionDetailsModel interaction, int position) {

        interaction.setActive(false);
        presenter.getListProvider().onItemClick(9, interaction, presenter.getPosition());
        Intent intent;
        // When the submissions setting allows submitting for reportees, the reportee picker opens;
        // otherwise, including when submissions is null, the welcome screen opens.
        if (interaction.getSubmissions() != null && interaction.getSubmissions().isCanManagerSubmitForReportees()) {
            intent = new Intent(getContext(), SurveyPickReporteesActivity.class);
        } else {
            intent = new Intent(getContext(), ActivityInteractionWelcome.class);
        }
        // The started screen receives the id, the title and the whole model under these keys; this
        // putExtra call only compiles if the model is Parcelable or Serializable.
        intent.putExtra("SELECTED_INTERACTION_ID", interaction.getId());
        intent.putExtra("LABEL", interaction.getTitle());
        intent.putExtra("SURVEY_DATA_RESULT", interaction);
        // Starting the screen needs the host activity, so getCurrentActivity must find an
        // AppContentActivity or DashboardActivity context.
        getCurrentActivity().startActivity(intent);
        processButton.setProgressVisibility(false);
    }

    @Override
    public void setUpButton(InteractionDetailsModel interaction) {
        // Types 10 and 11 get the take label and every other type gets submit; the button is
        // clickable in both cases.
        if ((interaction.getType() == 11) || (interaction.getType() == 10)) {
            startButton.setText(StringResourceIds.take);
            startButton.setClickable(true);
        } else {
            startButton.setText(StringResourceIds.submit);
            startButton.setClickable(true);
        }
        startButton.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setUpIncentive(InteractionDetailsModel interaction) {
        rewardsText.setVisibility(interaction.getIncentiveVisibility());

        // Only the incentive type compared here shows an amount; a null incentive or any other
        // type falls back to the generic rewards text.
        if (interaction.getIncentives() != null && interaction.getIncentives().getType() == Incentives.IncentiveType.TANGO_REWARD.getValue()) {
            // Joins the get string, the amount, a space and the reward string. With an amount of
            // 5, the get string is followed directly by 5, so any space after the get word has to
            // come from the resource itself.
            rewardsText.setText(getResources().getString(StringResourceIds.get) + interaction.getIncentives().getAmount() + " " + getResources().getString(StringResourceIds.reward));

        } else {
            rewardsText.setText(getResources().getString(StringResourceIds.get_rewards));
        }
    }

    @Override
    public void setUpPoints(InteractionDetailsModel interaction) {
        pointsText.setVisibility(interaction.getIncentiveDetailVisibility());
        // The points text is filled only when the incentive detail is visible, and that case
        // relies on the model having incentives.
        if (interaction.getIncentiveDetailVisibility() == View.VISIBLE) {
            pointsText.setText(getResources().getString(StringResourceIds.get) + interaction.getIncentives().getPoints() + " " + getResources().getString(StringResourceIds.points));
        }
    }

    /**
     * AppContentActivity is tested before DashboardActivity, so a context that is both is reported
     * as AppContentActivity. Any other context yields null and leaves activityClassName unchanged.
     */
    @Override
    public Activity getCurrentActivity() {
        Activity activity = null;
        if (getContext() instanceof AppContentActivity) {
            activity = (AppContentActivity) getContext();
            activityClassName = AppContentActivity.class.getName();
        } else if (getContext() instanceof DashboardActivity) {
            activity = (DashboardActivity) getContext();
            activityClassName = DashboardActivity.class.getName();
        }
        return activity;
    }


    /**
     * Delegates to loadBitmap, using the row's own context.
     */
    public final void loadImage(String url, AspectRatioImageWithMaxHeight imageView) {
        loadBitmap(getContext(), url, imageView);
    }


    /**
     * Loading is done by handing the view to the static ImageLoader.loadImage; any exception is
     * logged rather than thrown.
     */
    public void loadBitmap(Context context, String postedImage, AspectRatioImageWithMaxHeight imageView) {
        try {

            CustomTarget<Bitmap> bmpTarget = new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (bitmap != null && imageView != null) {
                        try {
                            imageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }

                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);

                }
            };

            ImageLoader.loadImage(context, postedImage, imageView);

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Cancels any Glide request bound to the image, removes its drawable and bitmap, and sets the
     * divider color as its background. It does nothing when mediaImage is null.
     */
    public void clearImage() {
        try {
            if (mediaImage != null) {
                Glide.with(mediaImage.getContext()).clear(mediaImage);
                mediaImage.setImageDrawable(null);
                mediaImage.setImageBitmap(null);
                mediaImage.setBackgroundColor(getResources().getColor(ColorIds.view_divider_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the class name recorded by the most recent getCurrentActivity call that matched a
     * known activity, or empty if there has been none.
     */
    public String getCurrentActivityName() {
        return activityClassName;
    }


    public void trackView(InteractionDetailsModel interaction) {
        interaction.isActive();
    }


    @Override
    public void setCapColor(InteractionDetailsModel model) {

    }

    @Override
    public void setCapIcon(InteractionDetailsModel model) {

    }

    @Override
    public void setUpPointsSubmissionRewardUi(InteractionDetailsModel model) {

    }
}
