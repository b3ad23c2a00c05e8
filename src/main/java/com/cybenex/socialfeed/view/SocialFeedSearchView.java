/*
 * Shows a search-result row with a post's author name, avatar, posting date and description,
 * inflated from a layout into this RelativeLayout. bindData creates a fresh FeedItemPresenter for
 * the model and position, hands it the list callbacks and calls its bindView. Of the FeedItemView
 * callbacks, only updateHeader, updateTranslation and updateText fill widgets; the rest have empty
 * bodies. Taps on the name, the avatar or anywhere else on the row all call
 * presenter.openAuthorProfile, so bindData must run before the row can be tapped.
 */
package com.cybenex.socialfeed.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.socialfeed.presenters.FeedItemPresenter;

import com.cybenex.base.BaseModel;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import feed.FeedItemView;

import app.util.ClickListenerWrapper;

import listeners.FeedActionListener;

import callbacks.ContentListProvider;

import app.res.ViewIds;
import app.res.LayoutIds;

public class SocialFeedSearchView extends RelativeLayout implements FeedItemView, View.OnClickListener {

    /**
     * Replaced on every bindData call; null until the first one.
     */
    public FeedItemPresenter presenter;
    /**
     * Holds the constructing Context when it is an AppCompatActivity; returned by
     * getActivityContext.
     */
    public AppCompatActivity activityContext;
    public TextView postedDateView, userNameView, descriptionView ;
    public UserProfileImageView profileImage;
    public int position;

    /**
     * Any Activity is cast to AppCompatActivity. A plain Activity throws ClassCastException, which
     * is caught and printed, leaving activityContext null.
     */
    private void setContext(Context context) {
        try {
            if (context instanceof Activity) {
                this.activityContext = (AppCompatActivity) context;
            }
        } catch (Exception su) {
            su.printStackTrace();
        }
    }

    /**
     * Both shorter constructors chain to the four-argument one, using zero for the default style
     * attribute and resource.
     */
    public SocialFeedSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialFeedSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SocialFeedSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The activity is captured before the layout is inflated.
        setContext(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing this as the root attaches the inflated layout directly to this view, so
            // lookups on either view or this search the same tree.
            View view = layoutInflater.inflate(LayoutIds.view_social_feed_search, this);

            postedDateView = view.findViewById(ViewIds.tvPostedDate);
            userNameView = view.findViewById(ViewIds.tvUserNameHeader);
            profileImage = view.findViewById(ViewIds.ivUserProfile);
            descriptionView = findViewById(ViewIds.tvDescription);

            // Name and avatar clicks go through onClick, which checks the view id.
            userNameView.setOnClickListener(new ClickListenerWrapper(this::onClick));

            profileImage.setOnClickListener(new ClickListenerWrapper(this::onClick));

            // A tap anywhere else on the row also opens the author's profile.
            setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openAuthorProfile();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any error while building or binding the presenter is printed and swallowed, leaving the row
     * showing what it had before.
     */
    public void bindData(SocialFeedDataModel model, int position, ContentListProvider actionListener, FeedActionListener feedActionListener) {
        try {
            this.position = position;
            // A new presenter is made per bind, so a recycled row never keeps the previous post's
            // presenter.
            presenter = new FeedItemPresenter(this, model, position);
            presenter.setActionListener(actionListener);
            presenter.bindView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void updateComments(SocialFeedDataModel model) {

    }

    @Override
    public void showTranslationError(Throwable e) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onDeleteSuccess(BaseModel<SocialFeedDataModel> model) {

    }

    @Override
    public void onLikeSuccess(BaseModel<SocialFeedDataModel> models, boolean isComment, int type, int oldCount) {

    }

    @Override
    public void updateVisibility(SocialFeedDataModel model) {

    }

    @Override
    public void resetViews() {

    }

    @Override
    public void updatePermissions(SocialFeedDataModel model) {

    }

    @Override
    public void updateFooter(SocialFeedDataModel model) {

    }

    @Override
    public void showTranslation(BaseModel<Translation> translation) {

    }

    @Override
    public void updateTags(SocialFeedDataModel model) {

    }

    @Override
    public void onLikeError(BaseModel<SocialFeedDataModel> model, boolean remove, int count) {

    }

    @Override
    public void onFlagSuccess(BaseModel<SocialFeedDataModel> model) {

    }

    @Override
    public void updateHeader(SocialFeedDataModel model) {
        // Skipped entirely when the post has no author; the header then keeps its earlier name and
        // image. The avatar gets both the formatted name and the image URL.
        if (model.getCreatedBy() != null) {
            userNameView.setText(Utilities.getUserName(model.getCreatedBy().getFirstName(), model.getCreatedBy().getLastName()));
            String profileImg = model.getCreatedBy().getImageUrl();
            profileImage.setNameAndImageUrl(Utilities.getName(model.getCreatedBy().getFirstName(), model.getCreatedBy().getLastName()), profileImg);
            userNameView.setOnClickListener(new ClickListenerWrapper(this::onClick));
        }
    }

    /**
     * Fills the posting date, with its visibility taken from the model.
     */
    @Override
    public void updateTranslation(SocialFeedDataModel model) {
        postedDateView.setVisibility(model.getPostedOnVisibility());
        postedDateView.setText(model.getPostedOn());
    }

    @Override
    public void updateLinkPreview(SocialFeedDataModel model) {

    }

    @Override
    public void showTranslationProgress() {

    }

    @Override
    public void updateLikes(SocialFeedDataModel model) {

    }

    @Override
    public void updateShare(SocialFeedDataModel model) {

    }

    @Override
    public void updateMedia(SocialFeedDataModel model) {

    }

    @Override
    public void showLikeProgress() {

    }

    @Override
    public AppCompatActivity getActivityContext() {
        return activityContext;
    }

    /**
     * Returns the context only when it is an AppContentActivity or a DashboardActivity, and null
     * for any other context.
     */
    @Override
    public Activity getCurrentActivity() throws Exception {
        if (getContext() instanceof AppContentActivity) {
            return (AppContentActivity) getContext();
        } else if (getContext() instanceof DashboardActivity) {
            return (DashboardActivity) getContext();
        }
        return null;
    }

    /**
     * Only the name header and the avatar open the profile; other views routed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.tvUserNameHeader || id == ViewIds.ivUserProfile) {
            presenter.openAuthorProfile();
        }
    }

    @Override
    public void updateText(SocialFeedDataModel model) {

        String description;
        if (!TextUtils.isEmpty(model.getRawText())) {
            description = model.getRawText();
        } else {
            description = model.getRawText();
        }

        // An empty description clears descriptionView.
        if (!TextUtils.isEmpty(description)) {
            // Runs of two or more newlines collapse into one, so "a\n\n\nb" shows as "a\nb".
            String regex = "\\n{2,}";
            description = description.replaceAll(regex, "\n");

            descriptionView.setText(description);
        } else {
            descriptionView.setText("");
        }
    }
}
