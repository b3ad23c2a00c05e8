/*
 * Renders one social feed post as a RelativeLayout: the author header, an optional channel row,
 * expandable text with translation, tagged users, the media grid, a link preview, the like
 * summary, the action footer and the first comment. bind stores the model and position and hands
 * them to a new FeedItemPresenter. The update* methods are the FeedItemView callbacks that fill
 * each section from a model, while refresh re-runs only the like, share and translate-label
 * updates. Clicks, menu choices, dialog results and translation results go to the presenter or
 * change feedModel, and the changes are reported to feedActionListener with the item position and
 * a numeric event code. Most handlers read feedModel, position and presenter, so bind must run
 * before any click or callback arrives.
 */
package com.cybenex.socialfeed.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.autolinklibrary.RichTextView;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import anniversary.SortBottomSheetFragment;

import api.GsonHolder;

import callbacks.ContentListProvider;
import dashboard.listeners.SortListener;

import androidx.core.content.ContextCompat;

import feed.FeedItemView;
import listeners.TranslationClickListener;
import callbacks.ContentBinder;
import callbacks.ContentCallbacks;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.PluralIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import dialogs.AlertDialogListener;
import dialogs.CustomAlertDialog;

import io.reactivex.disposables.Disposable;

import app.dialogs.FlagDialog;

import app.util.ClickListenerWrapper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import linkpreview.LinkPreviewInitializer;

import app.links.LinkTouchMovementMethod;
import app.links.PressableSpan;

import listeners.FeedActionListener;

import preferences.AppPreferences;

import app.socialfeed.presenters.FeedItemPresenter;

import providers.ActivityContextProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;

import report.ReportTarget;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class SocialFeedView extends RelativeLayout
        implements ActivityContextProvider, ContentCallbacks,
        ContentBinder, FeedItemView, TranslationClickListener, View.OnClickListener, FlagDialog.FlagListener, SortListener, AlertDialogListener {

    /**
     * Set only when the constructing context is an AppCompatActivity, otherwise it stays null. The
     * toasts, dialogs, span colors and like summaries below all read it, so this view expects an
     * AppCompatActivity context.
     */
    public AppCompatActivity activity;
    /**
     * Receiver of item events, supplied by bind. It may be null, and every use in this class
     * checks it first.
     */
    public FeedActionListener feedActionListener;
    /**
     * Adapter position from the last bind or refresh. Listener events use it, except onLikeSuccess
     * and onLikeError, which report the position passed to them.
     */
    public int position;
    public LinkPreviewInitializer linkPreview;
    /**
     * Model of the bound item. The translation and like handlers change it in place (expanded,
     * collapsed, translated text, hidden) before reporting it.
     */
    public SocialFeedDataModel feedModel;
    public TextView tvPostedDate;
    public TextView tvSocialChannelTitle;
    public TextView tvUserNameHeader;
    public ImageView ivMenus;
    public UserProfileImageView ivSocialChannelImage;
    public RelativeLayout rlSocialChannel;
    public UrlPreview rlPreview;
    public LinearLayout llSocialFeedParent;
    public UserProfileImageView ivUserProfile;
    public TranslatedAndExpandableTextView expandTextView;
    public TextView tvPostUser;
    public AsymmetricView asymmetricView;
    public TextView tvLikeUserSummary;
    public View viewDivider;
    public View viewDividerSecond;
    public View viewChannelDivider;
    public RelativeLayout rlLike;
    public ImageView ivLike;
    public RelativeLayout rlComment;
    public RelativeLayout rlInternalShare;
    public RelativeLayout rlSingleComment;
    public LinearLayout llSingleComment;
    public UserProfileImageView ivUser;
    public RelativeLayout rlUser;
    public TextView tvUserName;
    public RichTextView tvComment;
    public TextView tvTime;
    public TextView tvSeeMoreComments;
    /**
     * Recreated on every bind and null before the first one, so bind must happen before any click
     * is dispatched to onClick.
     */
    public FeedItemPresenter presenter;
    /**
     * Filled only when the context itself implements FeedActionListener. It is kept apart from
     * feedActionListener, which bind supplies.
     */
    public FeedActionListener contextActionListener;

    /**
     * Chains to the four-argument constructor with zero as both the default style attribute and
     * the default style resource.
     */
    public SocialFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument RelativeLayout constructor needs API 21 or later. The activity is resolved
     * before the child views are inflated and wired.
     */
    public SocialFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setContext(context);
        initViews(context);
    }

    private void setContext(Context context) {
        try {
            if (context instanceof AppCompatActivity) {
                activity = (AppCompatActivity) context;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the preview view. The checked exception is handled by callers such as
     * updateLinkPreview.
     */
    public final void hideUrlPreview() throws Exception {
        rlPreview.hide();
    }

    /**
     * Glide's pending loads on the channel image and on the comment author image are cancelled
     * before the drawables are cleared, so a recycled row cannot later show an image from an
     * earlier post. The media grid is cleared too. Each view is null-checked, and any exception is
     * printed.
     */
    public void clearImages() {
        try {
            if (ivSocialChannelImage != null) {
                Glide.with(ivSocialChannelImage.getContext()).clear(ivSocialChannelImage);
                ivSocialChannelImage.setImageDrawable(null);
                ivSocialChannelImage.setImageBitmap(null);
            }

            if (ivUser != null) {
                Glide.with(ivUser.getContext()).clear(ivUser);
                ivUser.setImageDrawable(null);
                ivUser.setImageBitmap(null);
            }

            if (asymmetricView != null) {
                asymmetricView.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pressed color is fixed to light gray and there is no underline. Tapping the span opens
     * the profile of the given user with the given image.
     */
    public final PressableSpan createUserSpan(int normalColor, int userId, String imageUrl) {
        return new UserNameSpan(this, normalColor, Color.LTGRAY, false, userId, imageUrl);
    }

    /**
     * Joins the display names of users whose type is 1 into one comma-separated text, with each
     * name carrying its own clickable span. Users of any other type are skipped, and a null or
     * empty list gives an empty builder. updateTags calls this on an io thread.
     */
    public final SpannableStringBuilder buildUserNames(ArrayList<UserData> users) {

        SpannableStringBuilder summary = new SpannableStringBuilder();

        if (users != null && users.size() > 0) {

            for (UserData user : users) {

                if (user.getType() == 1) {
                    // Every name after the first gets a ", " prefix. Example: "Ann Lee" (7 chars)
                    // becomes ", Ann Lee" and the span covers 0 to 7 + 2 = 9, so the comma and
                    // space respond to taps as part of that name.
                    if (summary.length() > 0) {
                        String name = Utilities.getUserName(user.getFirstName(), user.getLastName());
                        SpannableString nameSpannable = new SpannableString(", " + name);
                        nameSpannable.setSpan(createUserSpan(ContextCompat.getColor(activity, ColorIds.contentCommentUsernameColor), user.getId(), user.getImageUrl()), 0, name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        summary.append(nameSpannable);
                    } else {
                        String name = Utilities.getUserName(user.getFirstName(), user.getLastName());
                        SpannableString nameSpannable = new SpannableString(name);
                        nameSpannable.setSpan(createUserSpan(ContextCompat.getColor(activity, ColorIds.contentCommentUsernameColor), user.getId(), user.getImageUrl()), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        summary.append(nameSpannable);
                    }
                }
            }
        }

        return summary;
    }

    /**
     * Inflates the layout into this view, caches the child views and wires their clicks. An
     * exception is printed and stops the remaining steps, which leaves any later fields null.
     */
    public final void initViews(Context context) {
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With this view passed as root, inflate attaches the layout and returns this view.
            // socialFeedLayout.findViewById and plain findViewById therefore search the same tree.
            View socialFeedLayout = inflater.inflate(LayoutIds.view_social_feed, this);

            rlPreview = socialFeedLayout.findViewById(ViewIds.rlPreview);
            llSocialFeedParent = socialFeedLayout.findViewById(ViewIds.llSocialFeedParent);

            // The preview in a feed row shows no close button.
            rlPreview.closeButton.setVisibility(GONE);
            tvPostedDate = socialFeedLayout.findViewById(ViewIds.tvPostedDate);
            tvSocialChannelTitle = socialFeedLayout.findViewById(ViewIds.tvSocialChannelTitle);
            tvUserNameHeader = socialFeedLayout.findViewById(ViewIds.tvUserNameHeader);
            ivMenus = socialFeedLayout.findViewById(ViewIds.ivMenus);
            ivSocialChannelImage = socialFeedLayout.findViewById(ViewIds.ivSocialChannelImage);
            rlSocialChannel = findViewById(ViewIds.rlSocialChannel);
            // ClickListenerWrapper(this) reaches the same onClick as the method references used
            // below.
            rlSocialChannel.setOnClickListener(new ClickListenerWrapper(this));
            RelativeLayout socialFeedLayoutProfile = findViewById(ViewIds.rlSocialFeedProfile);
            ivUserProfile = socialFeedLayout.findViewById(ViewIds.ivUserProfile);
            expandTextView = findViewById(ViewIds.expand_text_view);
            // Read more on the post text fires notifyAction8, the same action as a tap on the post
            // body.
            expandTextView.setViewMoreClickListener(this::onViewMoreClick);
            expandTextView.setTranslationClickListener(this);
            tvPostUser = findViewById(ViewIds.tvPostUser);
            asymmetricView = findViewById(ViewIds.asymmetricView);
            tvLikeUserSummary = findViewById(ViewIds.tvLikeUserSummary);
            viewDividerSecond = findViewById(ViewIds.view_divider_second);
            viewDivider = findViewById(ViewIds.view_divider);
            viewChannelDivider = findViewById(ViewIds.viewChannelDivider);
            // Stays hidden until updateVisibility finds a channel on the model.
            viewChannelDivider.setVisibility(GONE);
            rlLike = findViewById(ViewIds.rlLike);
            ivLike = findViewById(ViewIds.ivLike);
            TextView tvLike = findViewById(ViewIds.text_like);
            rlComment = findViewById(ViewIds.rlComment);
            ImageView ivComment = findViewById(ViewIds.ivComment);
            TextView tvCommentLabel = findViewById(ViewIds.text_comment);
            rlInternalShare = findViewById(ViewIds.rlInternalShare);
            ImageView ivShare = findViewById(ViewIds.ivShare);
            TextView tvShare = findViewById(ViewIds.text_share);

            //First Comment
            rlSingleComment = findViewById(ViewIds.rlSingleComment);
            llSingleComment = findViewById(ViewIds.llSingleComment);
            ivUser = findViewById(ViewIds.ivUser);
            rlUser = findViewById(ViewIds.rlUser);
            tvUserName = findViewById(ViewIds.tvUserName);
            tvComment = findViewById(ViewIds.tvComment);
            tvTime = findViewById(ViewIds.tvTime);
            tvSeeMoreComments = findViewById(ViewIds.tvSeeMoreComments);

            if (context instanceof FeedActionListener) {
                contextActionListener = (FeedActionListener) context;
            }

            //Attach Listeners
            llSocialFeedParent.setOnClickListener(new ClickListenerWrapper(this::onClick));
            rlLike.setOnClickListener(new ClickListenerWrapper(this::onClick));
            rlComment.setOnClickListener(new ClickListenerWrapper(this::onClick));
            rlInternalShare.setOnClickListener(new ClickListenerWrapper(this::onClick));
            tvLikeUserSummary.setOnClickListener(new ClickListenerWrapper(this::onClick));
            tvUserNameHeader.setOnClickListener(new ClickListenerWrapper(this::onClick));
            ivUserProfile.setOnClickListener(new ClickListenerWrapper(this::onClick));

            ivUser.setOnClickListener(new ClickListenerWrapper(this::onClick));
            rlUser.setOnClickListener(new ClickListenerWrapper(this::onClick));
            rlSingleComment.setOnClickListener(new ClickListenerWrapper(this::onClick));
            llSingleComment.setOnClickListener(new ClickListenerWrapper(this::onClick));
            tvComment.setOnClickListener(new ClickListenerWrapper(this::onClick));
            tvSeeMoreComments.setOnClickListener(new ClickListenerWrapper(this::onClick));
            tvUserName.setOnClickListener(new ClickListenerWrapper(this::onClick));

            // Created once for each view. attachLinkPreview and detachLinkPreview hand it to
            // ActionHelper together with the activity.
            linkPreview = LinkPreviewInitializer.create(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads feedModel, so bind or refresh must have set it first, and the cast assumes the summary
     * sits inside a LinearLayout. 10dp is converted to pixels (30px at 3x density). The top margin
     * is applied only when media is visible, so without media the summary sits directly under the
     * content above.
     */
    public final void updateDividerMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvLikeUserSummary.getLayoutParams();
        int horizontal = ActionHelper.dpToPx(10, getContext());
        int vertical = ActionHelper.dpToPx(10, getContext());
        if (feedModel.getMediaVisibility() == VISIBLE) {
            params.setMargins(horizontal, vertical, horizontal, vertical);
        } else {
            params.setMargins(horizontal, 0, horizontal, vertical);
        }
        tvLikeUserSummary.setLayoutParams(params);
    }

    /**
     * Returns the state a tap should request: an item that is not liked gives true (like), and a
     * liked one gives false (unlike).
     */
    public final boolean canToggleLike() {
        return !feedModel.isLiked();
    }

    @Override
    public void onMediaClick(int position, View view) {
        presenter.openMedia(position, view);
    }

    /**
     * position and feedModel are set before bindView, so any view callback made during binding
     * sees the new item. feedActionListener is assigned afterwards, so during bindView it still
     * holds the listener from the previous bind (null the first time). Any exception is printed.
     */
    public void bind(SocialFeedDataModel model, int position, ContentListProvider source, FeedActionListener feedActionListener) {
        try {
            this.position = position;
            feedModel = model;
            presenter = new FeedItemPresenter(this, model, position);
            presenter.bindView();
            presenter.setActionListener(source);
            this.feedActionListener = feedActionListener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewMoreClick() {
        presenter.notifyAction8();
    }

    @Override
    public void onMediaItemClick(int currentItem) {
        presenter.openMediaList(currentItem, asymmetricView);
    }

    /**
     * The translate toggle has three cases. When expanded, it returns to the original text. With
     * no cached translation, it requests one if the device is online and the item is not
     * collapsed. With a cached translation, it shows it at once without going to the network. Each
     * state change is reported as event 14.
     */
    @Override
    public void onTranslationRequested() {
        if (feedModel.isExpanded()) {
            BaseModel<SocialFeedDataModel> model = new BaseModel<>();
            feedModel.setExpanded(false);
            model.setData(feedModel);

            if (feedActionListener != null) {
                feedActionListener.onAction(position, 14, model);
            }

        } else {
            if (TextUtils.isEmpty(feedModel.getTranslatedText())) {
                if (ActionHelper.isNetworkAvailable(activity)) {
                    // showTranslationError sets isCollapsed, so after a failed translation this
                    // path sends no new request for as long as the flag stays set.
                    if (!feedModel.isCollapsed()) {
                        presenter.translateFeed();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(StringResourceIds.connection_issue),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                BaseModel<SocialFeedDataModel> model = new BaseModel<>();
                feedModel.setExpanded(true);
                model.setData(feedModel);

                if (feedActionListener != null) {
                    feedActionListener.onAction(position, 14, model);
                }
            }
        }
    }

    /**
     * Dispatches by view identity, and the first matching branch wins.
     */
    @Override
    public void onClick(View view) {

        view.getId();
        if (view == ivMenus) {
            try {
                showSortMenu(feedModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == tvUserNameHeader || view == ivUserProfile) {
            presenter.openAuthorProfile();
        } else if (view == rlSocialChannel) {
            presenter.notifyAction22();
        } else if (view == llSingleComment || view == tvComment) {
            presenter.openCommentsScreen();
        } else if (view == tvLikeUserSummary) {
            presenter.openLikes();
        } else if (view == rlComment) {
            presenter.openComments();
        } else if (view == rlUser || view == tvSeeMoreComments) {
            presenter.openComments();
        } else if (view == rlInternalShare) {
            presenter.notifyAction23();
        } else if (view == rlLike) {
            // Taps are ignored while the item is pinned. presenter.setLiked runs only when a
            // listener is present, so with no listener a tap changes nothing.
            if (!feedModel.isPinned()) {
                boolean semanticLiked = canToggleLike();
                if (feedActionListener != null) {
                    // The final true marks this as a user tap. onLikeError uses the same call with
                    // the opposite state and false in order to revert.
                    feedActionListener.onLike(position, 1, semanticLiked, true);
                    presenter.setLiked(semanticLiked);
                }
            }
        } else if (view == llSocialFeedParent) {
            //open details
            presenter.notifyAction8();
        } else if (view == ivUser || view == tvUserName) {
            presenter.openCommentAuthor();
        }
    }

    /**
     * Only marks the model as hidden. Nothing is redrawn and no event is sent from here.
     */
    @Override
    public void onTranslateClicked() {
        feedModel.setHidden(true);

    }

    /**
     * Posts whose creator id equals the stored user id get Delete and then Edit, and all other
     * posts get only Flag. Item ids are SortAction ordinals, which onSortSelected compares again.
     * Only Resources.NotFoundException is caught here; other exceptions reach onClick, which
     * prints them.
     */
    public final void showSortMenu(SocialFeedDataModel feedDataModel) throws Exception {
        try {
            Resources resources = getResources();
            ArrayList<Sort> sortList = new ArrayList<>();
            if (feedDataModel.getCreatedBy().getId() == AppPreferences.getUserId(getActivityContext())) {
                Sort delete = new Sort();
                delete.setId(SortAction.DELETE.ordinal());
                delete.setTitle(resources.getString(StringResourceIds.delete));
                delete.setIconRes(DrawableRes.ic_delete_post);
                Sort edit = new Sort();
                edit.setId(SortAction.EDIT.ordinal());
                edit.setTitle(resources.getString(StringResourceIds.edit));
                edit.setIconRes(DrawableRes.ic_edit_post);
                sortList.add(delete);
                sortList.add(edit);
            } else {
                Sort flag = new Sort();
                flag.setId(SortAction.FLAG.ordinal());
                flag.setTitle(resources.getString(StringResourceIds.flag_report));
                flag.setIconRes(DrawableRes.ic_flag_post);
                sortList.add(flag);
            }
            SortBottomSheetFragment fragment = SortBottomSheetFragment.newInstance(sortList);
            fragment.show(getActivityContext().getSupportFragmentManager(), "Menus");
            fragment.setSortListener(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A lighter update for the same row. It redraws only the like icon and its visibility, the
     * like summary and the translate label. The presenter is not recreated, so it still holds the
     * model it was given at bind.
     */
    public void refresh(SocialFeedDataModel model, int position) {
        try {

            this.position = position;
            this.feedModel = model;
            updateShare(feedModel);
            updateLikes(feedModel);
            expandTextView.setTranslateVisibility(feedModel.getReadMoreVisibility());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AppCompatActivity getActivityContext() {
        return activity;
    }

    /**
     * Returns the context only when it is a DashboardActivity. Any other host gives null.
     */
    @Override
    public Activity getCurrentActivity() throws Exception {
        if (getContext() instanceof DashboardActivity) {
            return (DashboardActivity) getContext();
        }
        return null;
    }

    /**
     * The sort id is compared with the ordinals set in showSortMenu, and the position argument is
     * not used. Delete first asks for confirmation, and onConfirm does the deletion. Flag opens
     * the report dialog, whose submission reaches onFlagSubmitted, unless the post is already
     * flagged, in which case a toast is shown.
     */
    @Override
    public void onSortSelected(Sort sort, int position) {
        if (sort.getId() == SortAction.EDIT.ordinal()) {
            presenter.notifyAction19();
        } else if (sort.getId() == SortAction.DELETE.ordinal()) {

            new CustomAlertDialog(activity, getActivityContext().getString(StringResourceIds.delete),
                    getActivityContext().getString(StringResourceIds.delete_post),
                    this).show();

        } else if (sort.getId() == SortAction.FLAG.ordinal()) {
            if (!feedModel.isFlagged()) {
                FlagDialog dialog = FlagDialog.newInstance(ReportTarget.SOCIALFEED);
                dialog.show(getActivityContext().getSupportFragmentManager(), FlagDialog.class.getName());
                dialog.setListener(this::onFlagSubmitted);
            } else {
                Toast.makeText(activity, activity.getString(StringResourceIds.info_msg_already_flaged), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The share action is shown only while a session is logged in.
     */
    public void updateShareVisibility() {
        if (SessionManager.isLoggedIn(getActivityContext())) {
            rlInternalShare.setVisibility(VISIBLE);
        } else {
            rlInternalShare.setVisibility(GONE);
        }
    }

    /**
     * The model argument is not used: the menu icon is always shown and wired to onClick.
     */
    @Override
    public void updatePermissions(SocialFeedDataModel socialFeedDataModel) {
        ivMenus.setVisibility(View.VISIBLE);
        ivMenus.setOnClickListener(new ClickListenerWrapper(this::onClick));
    }

    /**
     * When createdBy is null, the header name and image keep whatever this recycled view showed
     * before.
     */
    @Override
    public void updateHeader(SocialFeedDataModel socialFeedDataModel) {
        if (socialFeedDataModel.getCreatedBy() != null) {
            tvUserNameHeader.setText(Utilities.getUserName(socialFeedDataModel.getCreatedBy().getFirstName(),
                    socialFeedDataModel.getCreatedBy().getLastName()));
            String imageUrl = socialFeedDataModel.getCreatedBy().getImageUrl();
            ivUserProfile.setNameAndImageUrl(Utilities.getName(socialFeedDataModel.getCreatedBy().getFirstName(),
                    socialFeedDataModel.getCreatedBy().getLastName()), imageUrl);
            tvUserNameHeader.setOnClickListener(new ClickListenerWrapper(this::onClick));
        }
    }

    @Override
    public void updateTranslation(SocialFeedDataModel socialFeedDataModel) {
        tvPostedDate.setVisibility(socialFeedDataModel.getPostedOnVisibility());
        tvPostedDate.setText(socialFeedDataModel.getPostedOn());
    }

    /**
     * Translated text is shown only when the item is expanded and a translation exists, otherwise
     * the raw text is shown. The label follows isExpanded alone. Example: expanded with an empty
     * translation shows the raw text with the show-original label.
     */
    @Override
    public void updateText(SocialFeedDataModel socialFeedDataModel) {
        expandTextView.setVisibility(socialFeedDataModel.getTextVisibility());
        SpannableStringBuilder messageBuilder

                = socialFeedDataModel.isExpanded() && !TextUtils.isEmpty(
                socialFeedDataModel.getTranslatedText())
                ?
                socialFeedDataModel.getTranslatedSpannedText()
                : socialFeedDataModel.getRawSpannedText();

        // An empty message hides the view even if getTextVisibility asked for it to be visible.
        if (!TextUtils.isEmpty(messageBuilder)) {
            expandTextView.setVisibility(VISIBLE);
            expandTextView.setText(messageBuilder);
            expandTextView.setTranslateVisibility(socialFeedDataModel.getReadMoreVisibility());
            if (socialFeedDataModel.isExpanded()) {
                expandTextView.showOriginalText();
            } else {
                expandTextView.showTranslateLabel();
            }
        } else {
            expandTextView.setVisibility(GONE);
        }

    }

    @Override
    public void updateTags(SocialFeedDataModel socialFeedDataModel) {
        // This visibility is provisional. The asynchronous result below replaces it.
        tvPostUser.setVisibility(
                socialFeedDataModel.getTaggedUsersVisibility()
        );

        // The spans are built on the io scheduler and applied on the main thread, which is the
        // only place the TextView may be touched.
        Observable.fromCallable(new Callable<SpannableStringBuilder>() {
            @Override
            public SpannableStringBuilder call() throws Exception {

                SpannableStringBuilder summary = new SpannableStringBuilder();

                try {

                    SpannableStringBuilder userNames = buildUserNames(socialFeedDataModel.getTaggedUsers());
                    // The resource string, colored gray, is placed before the names. When no user
                    // of type 1 is tagged there is no prefix and the line is hidden.
                    if (!TextUtils.isEmpty(userNames)) {
                        summary = new SpannableStringBuilder();
                        SpannableString withString = new SpannableString(activity.getString(StringResourceIds.with));
                        withString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, ColorIds.gray_common)), 0, withString.length(), 0);
                        summary.append(withString);
                        summary.append(userNames);
                    }

                } catch (Exception e) {
                    // Any exception leaves the empty builder, which hides the line.
                    e.printStackTrace();
                }

                return summary;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SpannableStringBuilder>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SpannableStringBuilder spannableStringBuilder) {

                        if (!TextUtils.isEmpty(spannableStringBuilder)) {
                            tvPostUser.setVisibility(VISIBLE);
                            tvPostUser.setText(spannableStringBuilder);
                            // LinkTouchMovementMethod lets the UserNameSpan names react to
                            // touches.
                            tvPostUser.setMovementMethod(new LinkTouchMovementMethod());
                        } else {
                            tvPostUser.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in building the text hides the tagged-users line.
                        tvPostUser.setVisibility(GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void updateVisibility(SocialFeedDataModel socialFeedDataModel) {
        try {
            if (socialFeedDataModel.getChannel() == null || socialFeedDataModel.getChannel() == null) {

                // Without a channel, both the channel row and its divider are hidden.
                rlSocialChannel.setVisibility(GONE);
                viewChannelDivider.setVisibility(GONE);
            } else {

                tvSocialChannelTitle.setText(socialFeedDataModel.getChannel().getName());
                // The channel image URL is used only when the image type is 0. Any other case
                // passes an empty URL along with the channel name.
                if (socialFeedDataModel.getChannel().getImage() != null
                        && socialFeedDataModel.getChannel().getImage().getType() == 0) {
                    ivSocialChannelImage.setNameAndImageUrl(Utilities.getName(socialFeedDataModel.getChannel().getName(), ""), socialFeedDataModel.getChannel().getImage().getUrl());
                } else {
                    ivSocialChannelImage.setNameAndImageUrl(Utilities.getName(socialFeedDataModel.getChannel().getName(), ""), "");
                }
                ivSocialChannelImage.setVisibility(VISIBLE);

                // After a channel is filled in, the row and divider follow the model's channel
                // visibility and are not forced to be visible.
                rlSocialChannel.setVisibility(socialFeedDataModel.getChannelVisibility());
                viewChannelDivider.setVisibility(socialFeedDataModel.getChannelVisibility());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateMedia(SocialFeedDataModel socialFeedDataModel) {
        asymmetricView.setVisibility(socialFeedDataModel.getMediaVisibility());
        asymmetricView.setItems(socialFeedDataModel.getMedia(), this);
        // The like-summary margins depend on media visibility, so they are recomputed after the
        // grid's visibility is set.
        updateDividerMargins();
    }

    /**
     * Reads the current visibility of the share, like and comment rows. updateShareVisibility and
     * updateShare must therefore have run before this, or the divider reflects stale state. The
     * divider is hidden only when all three rows are not visible.
     */
    @Override
    public void updateFooter(SocialFeedDataModel socialFeedDataModel) {

        rlComment.setVisibility(socialFeedDataModel.getPermissionVisibility());

        if (rlInternalShare.getVisibility() == VISIBLE
                || rlLike.getVisibility() == VISIBLE
                || rlComment.getVisibility() == VISIBLE) {
            if (socialFeedDataModel.getMediaVisibility() == VISIBLE) {
                viewDivider.setVisibility(VISIBLE);
            } else {
                viewDivider.setVisibility(VISIBLE);
            }
        } else {
            viewDivider.setVisibility(GONE);
        }


    }

    @Override
    public void updateComments(SocialFeedDataModel socialFeedDataModel) {
        tvComment.setModes(LinkMode.MODE_HASHTAG,
                LinkMode.MODE_MENTION,
                LinkMode.MODE_URL,
                LinkMode.MODE_EMAIL,
                LinkMode.MODE_PHONE);
        tvSeeMoreComments.setVisibility(socialFeedDataModel.getViewCommentsVisibility());
        rlSingleComment.setVisibility(socialFeedDataModel.getCommentCountVisibility());
        viewDividerSecond.setVisibility(socialFeedDataModel.getCommentCountVisibility());
        // Counts above 99 show a fixed string. Otherwise the plural uses the count minus one,
        // because the first comment is already shown inline. Example: 5 comments give the plural
        // for 4.
        if (socialFeedDataModel.getViewCommentsVisibility() == VISIBLE) {
            if (socialFeedDataModel.getCommentCount() > 99)
                tvSeeMoreComments.setText(getResources().getString(StringResourceIds.more_99_comment));
            else {
                tvSeeMoreComments.setText(getResources().getQuantityString(PluralIds.plurals_comments_count, socialFeedDataModel.getCommentCount() - 1, socialFeedDataModel.getCommentCount() - 1));
            }
        }
        // Requires a non-empty comment list whenever the comment count is visible, since get(0) is
        // not guarded or caught.
        if (socialFeedDataModel.getCommentCountVisibility() == VISIBLE) {
            UserData user = socialFeedDataModel.getComments().get(0).getCommentedBy();
            tvUserName.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));

            tvComment.setCommentAsync(socialFeedDataModel.getComments().get(0), true);
            // Read more inside the inline comment opens the comments screen, the same as tapping
            // the comment itself.
            tvComment.setOnCommentReadMoreClickListener(new RichTextView.OnReadMoreClickListener() {
                @Override
                public void onReadMoreClick() {
                    presenter.openCommentsScreen();
                }
            });


            tvTime.setText(DateUtils.formatTimeAgo(getContext(), socialFeedDataModel.getComments().get(0).getCreatedAt()));
            ivUser.setNameAndImageUrl(Utilities.getName(user.getFirstName(), user.getLastName()), user.getImageUrl());
        }
    }

    @Override
    public void updateShare(SocialFeedDataModel socialFeedDataModel) {
        // rlLike takes its visibility from the model's share visibility. The icon follows isLiked.
        rlLike.setVisibility(socialFeedDataModel.getShareVisibility());
        if (socialFeedDataModel.isLiked()) {
            ivLike.setImageResource(DrawableRes.ic_liked);
        } else {
            ivLike.setImageResource(DrawableRes.ic_like);
        }
    }

    public void attachLinkPreview() {
        try {
            ActionHelper.attachLinkPreview(linkPreview, getActivityContext());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * getUrlPreview holds JSON, which the shared Gson instance parses into the UrlPreview model. A
     * tap opens its URL through SessionManager. An empty value hides the preview, and a parse
     * error is logged and leaves the preview unchanged.
     */
    @Override
    public void updateLinkPreview(SocialFeedDataModel socialFeedDataModel) {
        try {
            if (!TextUtils.isEmpty(socialFeedDataModel.getUrlPreview())) {
                // The model is fully qualified because this package's UrlPreview view class has
                // the same simple name.
                com.cybenex.socialfeed.newmodels.UrlPreview preview = GsonHolder.getGson().fromJson(
                        socialFeedDataModel.getUrlPreview(), com.cybenex.socialfeed.newmodels.UrlPreview.class);
                rlPreview.setData(preview);
                rlPreview.setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SessionManager.openLink(getContext(), preview.getUrl(), "", false, false);
                    }
                }));
            } else {
                hideUrlPreview();
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    public void detachLinkPreview() {
        try {
            ActionHelper.detachLinkPreview(linkPreview, getActivityContext());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Each branch ends the same way: a non-empty summary is shown with the model's like visibility
     * and used as the content description, while an empty one hides the view and clears its text.
     */
    @Override
    public void updateLikes(SocialFeedDataModel socialFeedDataModel) {
        try {
            if (socialFeedDataModel.getLikedUsers() != null && socialFeedDataModel.getLikedUsers().size() > 0) {
                Utilities.d("Like Data Available", position + "");
            }
            // A pinned item holds a pending like toggle, and isLiked already holds the requested
            // state. The summary is built on a copy with the count moved by one; the real model
            // is left as it is.
            if (socialFeedDataModel.isPinned()) {
                // The summary is built for the like state after the pending toggle
                if (socialFeedDataModel.isLiked()) {

                    updateShare(socialFeedDataModel);
                    SocialFeedDataModel dataModel = new SocialFeedDataModel();
                    dataModel.setLiked(socialFeedDataModel.isLiked());
                    // Example: likeCount 3 becomes 4, and the current user is added first. This
                    // list is a copy of the source model's, so the source is not changed.
                    dataModel.setLikeCount(socialFeedDataModel.getLikeCount() + 1);
                    dataModel.setLikedUsers(socialFeedDataModel.getLikedUsers() == null ? null
                            : new ArrayList<UserData>(socialFeedDataModel.getLikedUsers()));
                    if (dataModel.getLikedUsers() == null) {
                        dataModel.setLikedUsers(new ArrayList<>());
                    }
                    dataModel.getLikedUsers().add(0, AppPreferences.getCurrentUser(getContext()));
                    String summary = SessionManager.getLikeSummaryText(activity, dataModel);
                    if (!TextUtils.isEmpty(summary)) {
                        tvLikeUserSummary.setVisibility(socialFeedDataModel.getLikeVisibility());
                        tvLikeUserSummary.setText(summary);
                        tvLikeUserSummary.setContentDescription(summary);
                    } else {
                        tvLikeUserSummary.setVisibility(GONE);
                        tvLikeUserSummary.setText("");
                    }
                } else {
                    // Pending unlike: the copy's count drops by one and it gets its own copy of
                    // the liked-user list, so the source model stays unchanged.
                    updateShare(socialFeedDataModel);
                    SocialFeedDataModel dataModel = new SocialFeedDataModel();
                    dataModel.setLiked(socialFeedDataModel.isLiked());
                    dataModel.setLikeCount(socialFeedDataModel.getLikeCount() - 1);
                    dataModel.setLikedUsers(new ArrayList<>());
                    if (socialFeedDataModel.getLikedUsers() != null && socialFeedDataModel.getLikedUsers().size() > 0) {
                        dataModel.getLikedUsers().addAll(socialFeedDataModel.getLikedUsers());
                    }
                    // The current user is removed only when the list has one or two entries.
                    // Example: [me, Ann] with count 2 becomes [Ann] with count 1. With three or
                    // more entries the list is left as copied.
                    if (dataModel.getLikedUsers() != null && dataModel.getLikedUsers().isEmpty() == false) {
                        if (dataModel.getLikedUsers().size() == 1 && dataModel.getLikedUsers().get(0).getId() == AppPreferences.getUserId(activity)) {
                            dataModel.getLikedUsers().remove(0);
                        } else if (dataModel.getLikedUsers().size() == 2) {
                            if (dataModel.getLikedUsers().get(0).getId() == AppPreferences.getUserId(activity)) {
                                dataModel.getLikedUsers().remove(0);
                            } else if (dataModel.getLikedUsers().get(1).getId() == AppPreferences.getUserId(activity)) {
                                dataModel.getLikedUsers().remove(1);
                            }
                        }
                    }
                    String summary = SessionManager.getLikeSummaryText(activity, dataModel);
                    if (!TextUtils.isEmpty(summary)) {
                        tvLikeUserSummary.setVisibility(socialFeedDataModel.getLikeVisibility());
                        tvLikeUserSummary.setText(summary);
                        tvLikeUserSummary.setContentDescription(summary);
                    } else {
                        tvLikeUserSummary.setVisibility(GONE);
                        tvLikeUserSummary.setText("");
                    }
                }
            } else {
                // Not pinned: the summary is built straight from the model.
                String summary = SessionManager.getLikeSummaryText(activity, socialFeedDataModel);
                if (!TextUtils.isEmpty(summary)) {
                    tvLikeUserSummary.setVisibility(socialFeedDataModel.getLikeVisibility());
                    tvLikeUserSummary.setText(summary);
                    tvLikeUserSummary.setContentDescription(summary);
                } else {
                    tvLikeUserSummary.setVisibility(GONE);
                    tvLikeUserSummary.setText("");
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetViews() {
        // Clears the expanded flag so a recycled text view starts collapsed.
        expandTextView.setExpandedFlag(false);
    }

    @Override
    public void onLikeSuccess(BaseModel<SocialFeedDataModel> model, boolean selected, int eventId, int position) {

        // Marks the returned data with the selected like state, then reports it as event 1 with
        // the position passed in, not the field.
        SocialFeedDataModel detailsModel = model.getData();
        if (detailsModel != null) {
            detailsModel.setLiked(selected);
        }

        if (feedActionListener != null) {
            feedActionListener.onAction(position, 1, model);
        }

    }

    @Override
    public void onLikeError(BaseModel model, boolean semanticLiked, int itemPosition) {
        // Reverts the tap by reporting the opposite like state, with false marking it as a
        // rollback and not a user tap.
        if (feedActionListener != null) {
            feedActionListener.onLike(itemPosition, 1, !semanticLiked, false);
        }
    }


    @Override
    public void onDeleteSuccess(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
        // Reports the deletion as event 5 with the current position.
        if (feedActionListener != null) {
            feedActionListener.onAction(position, 5, socialFeedDataModelBaseModel);
        }
    }

    @Override
    public void onFlagSuccess(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
        // Reports the flag as event 6 with the current position.
        if (feedActionListener != null) {
            feedActionListener.onAction(position, 6, socialFeedDataModelBaseModel);
        }
    }

    @Override
    public void onConfirm() {
        // Called by the delete confirmation dialog shown from onSortSelected.
        presenter.deleteFeed();
    }

    @Override
    public void onFlagSubmitted(String flagId) throws Exception {
        // Hands the chosen flag reason id to the presenter.
        presenter.flagFeed(flagId);
    }

    /**
     * The ordinals serve as Sort item ids: DELETE 0, FLAG 1, EDIT 2.
     */
    public enum SortAction {
        DELETE,
        FLAG,
        EDIT

    }

    @Override
    public void showTranslation(BaseModel<Translation> model) {
        BaseModel<SocialFeedDataModel> data = new BaseModel<>();
        feedModel.setTranslatedText(model.getData().getTranslatedText());
        feedModel.setExpanded(true);
        data.setData(feedModel);

        if (feedActionListener != null) {
            feedActionListener.onAction(position, 14, data);
        }
    }

    @Override
    public void showTranslationError(Throwable e) {
        BaseModel<SocialFeedDataModel> data = new BaseModel<>();
        feedModel.setExpanded(false);
        feedModel.setTranslatedText("");
        feedModel.setCollapsed(true);
        data.setData(feedModel);

        if (feedActionListener != null) {
            feedActionListener.onAction(position, 14, data);
        }
    }

    /**
     * Does nothing: dismissing the dialog leaves the row as it is.
     */
    public void onDismiss() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onReset() {

    }

}
