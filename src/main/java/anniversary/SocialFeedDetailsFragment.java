/*
 * Shows one social feed post in detail: the author header, channel chip, text with on-demand
 * translation, media, tagged users, URL preview, like and comment summaries, and a bottom action
 * bar. onViewCreated reads the arguments, asks the view model to load the post, looks up the views
 * and attaches LiveData observers. Each time post data arrives it replaces feed and runs bindAll.
 * Likes are drawn from a projected copy while the feed is pinned and the view model request runs.
 * The fragment both sends and receives local broadcasts on the feed update action, and uses the
 * updating flag to skip reloading its own echoes.
 */
package anniversary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.GsonHolder;
import app.channel.SocialFeedDetailsViewModel;
import app.channel.SocialFeedViewModelFactory;
import app.content2.CommentAdapter;
import app.content3.ContentViewModel2;
import app.dialogs.FlagDialog;
import app.links.LinkTouchMovementMethod;
import app.links.OnMentionClickListener;
import app.links.PressableSpan;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.PluralIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import dialogs.AlertDialogListener;
import dialogs.CustomAlertDialog;
import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import app.util.ClickListenerWrapper;
import callbacks.ContentBinder;
import callbacks.ContentCallbacks;
import listeners.CommentActionListener;
import transition.ElementPair;
import preferences.AppPreferences;
import report.ReportTarget;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import listeners.TranslationClickListener;

import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorCommentView;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.view.AsymmetricView;
import com.cybenex.socialfeed.view.TranslatedAndExpandableTextView;
import com.cybenex.socialfeed.view.UrlPreview;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SocialFeedDetailsFragment extends
        BaseFragment2<SocialFeedDetailsViewModel> implements ContentBinder,
        OnMentionClickListener, CommentActionListener, ContentCallbacks, TranslationClickListener, AlertDialogListener {
    /**
     * Argument keys written by the factories and read back in readArguments. getViewModelFactory
     * also passes the whole argument bundle to the view model factory, so keys that readArguments
     * skips still reach it.
     */
    private static final String EXTRA_FEED_ID = "EXTRA_FEED_ID";
    private static final String EXTRA_FEED_POSITION = "EXTRA_FEED_POSITION";
    private static final String EXTRA_FEED_DATA = "EXTRA_FEED_DATA";
    private static final String EXTRA_LABEL = "EXTRA_LABEL";

    public UrlPreview urlPreview;
    public AsymmetricView mediaView;

    public TranslatedAndExpandableTextView descriptionView;
    /**
     * Per-position expanded flags handed to descriptionView.bindText. bindDescription stores false
     * at feedPosition before every bind.
     */
    public SparseBooleanArray expandedStates;

    public Toolbar toolbar;
    public ImageView backButton;
    public UserProfileImageView channelAvatar;
    public TextView channelNameView;
    public TextView commentCountView;

    public RelativeLayout channelLayout;

    /**
     * Set only when the arguments carry deep-link data. loadFeedDetails then loads by the link's
     * content id and query parameters instead of feedId.
     */
    public DeepLinkData deepLinkData;
    public boolean fromDeepLink;
    public ConstraintLayout bottomButtons;

    public RelativeLayout likeLayout;
    public ImageView likeIcon;

    /**
     * liking holds the direction of the last like tap. pendingBack is set when a broadcast with
     * code 5 names this post, and onHiddenChanged acts on it.
     */
    public boolean liking;
    public boolean pendingBack;

    public RecyclerView commentsRecycler;

    public CommentAdapter commentsAdapter;

    /**
     * Backing list for commentsAdapter. setupViews creates it empty.
     */
    public ArrayList<Comment> comments;
    public View channelDivider;
    public RelativeLayout editorLayout;
    public RelativeLayout commentLayout;

    public TextView seeMoreView;

    public RelativeLayout likeSummaryLayout;
    public TextView likeUsersView;

    public ContentViewModel2 contentViewModel;
    public LocalBroadcastManager broadcastManager;

    public View bottomDivider;
    public View likeSummaryDivider;

    /**
     * Taken from the arguments. Bundle.getInt yields 0 when the key is absent, as it is for the
     * deep-link factory.
     */
    public Integer feedId;
    public RelativeLayout shareLayout;

    /**
     * Set by sendUpdateBroadcast just before it broadcasts on the action this fragment listens to,
     * so the receiver can skip reloading its own update. It is reset only in the receiver's branch
     * for codes 1 and 555 with a matching id.
     */
    public boolean updating;

    public View fragmentView;
    /**
     * Set by either receiver when comments changed on another screen, so onResume rebinds the
     * count and stats. Nothing in this class sets it back to false.
     */
    public boolean commentsLoaded;
    public SocialFeedDataModel feed;
    /**
     * Key into expandedStates. It stays 0 unless newInstanceWithPosition supplied it.
     */
    public int feedPosition;

    public TextView postUserView;

    /**
     * Copied from each loaded feed in observeFeedData.
     */
    public int commentCount;

    public RelativeLayout likeCommentSummary;

    /**
     * Dispatches feed broadcasts by action code and post id. A missing id reads as -1 and never
     * matches. A null feed throws inside the try and is only logged.
     */
    public BroadcastReceiver feedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int modifiedAction = intent.getIntExtra("extra_social_feed_action", -1);
                int feedId = intent.getIntExtra("extra_social_feed_id", -1);
                // Codes 1 and 555 replace the local feed with the broadcast copy and rebind,
                // unless updating shows that the broadcast came from this fragment.
                if (modifiedAction == 1 || (modifiedAction == 555
                        && feedId != -1)) {
                    if (feedId != -1 && feed.getPostId() == feedId) {
                        if (!updating) {
                            feed = intent.getParcelableExtra("extra_social_feed");
                            refreshFeed();
                        }

                        updating = false;
                    }
                } else if (modifiedAction == 11 || modifiedAction == 12) {
                    if (feedId != -1 && feed.getPostId() == feedId) {
                        commentsLoaded = true;
                    }
                } else if (modifiedAction == 5) {
                    if (feedId != -1 && feed.getPostId() == feedId) {
                        pendingBack = true;
                    }
                }
            } catch (Exception ex) {
                logError(ex);
            }

        }
    };

    /**
     * handling update from comments and likes
     */
    public BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int commentCount = intent.getIntExtra("extra_comment_count", -1);
                int contentId = intent.getIntExtra("extra_content_id", -1);
                final ArrayList<Comment> comments = intent.getParcelableArrayListExtra("extra_comment_list");
                // The list and the content id must both be present, and the id must match the
                // shown post. The count is copied as given, so a missing count arrives as -1. The
                // views are rebound later in onResume because commentsLoaded is set here.
                if (comments != null && contentId != -1) {
                    if (feed != null && contentId == feed.getPostId()) {
                        commentsLoaded = true;
                        feed.setComments(comments);
                        feed.setCommentCount(commentCount);
                        feed.refresh();
                    }
                }
            } catch (Exception ex) {
                logError(ex);
            }

        }
    };

    /**
     * handling like and unlikes
     */
    public View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A pinned feed means a like request is still running, so further taps are ignored.
            // Otherwise the tap flips the direction and pins the feed. updateLikeSummary shows the
            // projected result at once, and only then is the view model asked to update the
            // status.
            if (feed == null || feed.isPinned()) {
                return;
            }
            if (feed.isLiked()) {
                liking = false;
                feed.setPinned(true);
                try {
                    updateLikeSummary(feed, liking);
                } catch (Exception ex) {
                    logError(ex);
                }

                viewModel.updateFeedStatus(feed, liking);
            } else {
                liking = true;
                feed.setPinned(true);

                try {
                    updateLikeSummary(feed, liking);
                } catch (Exception ex) {
                    logError(ex);
                }

                viewModel.updateFeedStatus(feed, liking);
            }
        }
    };

    /**
     * Creates the fragment from a post id alone. loadFeedDetails then loads the post.
     */
    public static SocialFeedDetailsFragment newInstance(int feedId) throws Exception {
        final SocialFeedDetailsFragment fragment = new SocialFeedDetailsFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_FEED_ID, feedId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also carries the post itself. readArguments therefore has a feed before the load returns,
     * and the feed's origin fields join the load query.
     */
    public static SocialFeedDetailsFragment newInstanceWithFeed(final int feedId,
                                                                final SocialFeedDataModel feed) throws Exception {
        final SocialFeedDetailsFragment fragment = new SocialFeedDetailsFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_FEED_ID, feedId);
        args.putParcelable(EXTRA_FEED_DATA, feed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds an empty label, the list position used as the expandedStates key, and an expanded-text
     * flag. readArguments does not read that flag; it reaches the view model factory with the
     * bundle.
     */
    public static SocialFeedDetailsFragment newInstanceWithPosition(final Activity mContext, final SocialFeedDataModel feed,
                                                                    final int feedId, final int feedPosition, final boolean isExpanded) throws Exception {
        final SocialFeedDetailsFragment fragment = new SocialFeedDetailsFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_LABEL, "");
        args.putInt(EXTRA_FEED_ID, feedId);
        args.putInt(EXTRA_FEED_POSITION, feedPosition);
        args.putParcelable(EXTRA_FEED_DATA, feed);
        args.putBoolean("EXTRA_FEED_IS_EXPANDED_TEXT", isExpanded);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries no post id, so feedId reads as 0 and loadFeedDetails takes the deep-link path.
     */
    public static SocialFeedDetailsFragment newInstanceFromDeepLink(DeepLinkData data) throws Exception {
        final SocialFeedDetailsFragment fragment = new SocialFeedDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable("extra_deep_link_data", data);
        args.putBoolean("is_from_deep_link", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every non-null result replaces feed. A result whose data is null still calls
     * refreshDashboard but binds nothing. invalidateOptionsMenu rebuilds the menu now that the
     * owner check in onCreateOptionsMenu has a feed to test.
     */
    public final void observeFeedData() {
        if (viewModel != null) {
            viewModel.getDetailsData().observe(this,
                    new Observer<BaseModel<SocialFeedDataModel>>() {
                        @Override
                        public void onChanged(BaseModel<SocialFeedDataModel> socialFeedModel) {
                            if (socialFeedModel != null) {
                                refreshDashboard();
                                feed = socialFeedModel.getData();
                                try {
                                    if (feed != null) {
                                        hideEmptyState();
                                        commentCount = feed.getCommentCount();
                                        getActivity().invalidateOptionsMenu();
                                        bindAll();

                                    }
                                } catch (Exception ex) {
                                    logError(ex);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Maps the view model's loading states onto the base fragment's full-screen and circular
     * loaders. Any other state is ignored.
     */
    public final void observeLoadState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState progressState) {
                if (progressState != null) {
                    switch (progressState) {
                        case LOADING:
                            showLoader();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                        case CIRCULAR_LOADING:
                            showCircularLoader();
                            break;
                        case CIRCULAR_LOADING_COMPLETED:
                            hideCircularLoader();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Class<SocialFeedDetailsViewModel> getViewModelClass() {
        return SocialFeedDetailsViewModel.class;
    }

    /**
     * The model returned after a like request becomes the feed. updateLikeSummary binds it
     * directly if it is no longer pinned. The broadcast with code 1 informs other screens, and
     * updating keeps this fragment's own receiver from reloading.
     */
    public final void observeLikeSuccess() {

        if (viewModel != null) {
            viewModel.getUpdatedData().observe(this,
                    new Observer<SocialFeedDataModel>() {
                        @Override
                        public void onChanged(SocialFeedDataModel socialFeedDataModel) {
                            if (socialFeedDataModel != null) {
                                try {
                                    feed = socialFeedDataModel;
                                    updateLikeSummary(socialFeedDataModel, socialFeedDataModel.isLiked());
                                    sendUpdateBroadcast(feed, 1);
                                } catch (Exception ex) {
                                    logError(ex);
                                }

                            }
                        }
                    });
        }
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the application, the activity and the full argument bundle.
        return new SocialFeedViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    /**
     * A non-null value closes the screen with a back press. It then broadcasts code 5 for that
     * post to any screen listening on the feed update action.
     */
    public final void observeFeedClosed() {
        if (viewModel != null) {
            viewModel.getFeedData().observe(this,
                    new Observer<SocialFeedDataModel>() {
                        @Override
                        public void onChanged(SocialFeedDataModel socialFeedDataModel) {
                            if (socialFeedDataModel != null) {
                                try {
                                    getActivity().onBackPressed();
                                    sendUpdateBroadcast(socialFeedDataModel, 5);
                                } catch (Exception ex) {
                                    logError(ex);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Each value from getFlagData replaces feed and is broadcast with code 6. The receiver above
     * has no branch for that code.
     */
    public final void observeFeedUpdates() {
        if (viewModel != null) {
            viewModel.getFlagData().observe(this,
                    new Observer<SocialFeedDataModel>() {
                        @Override
                        public void onChanged(SocialFeedDataModel parcelable) {
                            if (parcelable != null) {
                                try {
                                    feed = parcelable;
                                    sendUpdateBroadcast(parcelable, 6);
                                } catch (Exception ex) {
                                    logError(ex);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Runs from the translation subscriber's onError. It marks the feed collapsed and restores the
     * translate label, ignoring the error itself.
     */
    public final void showOriginalText(Throwable error) {
        feed.setCollapsed(true);
        descriptionView.showTranslateLabel();
    }

    /**
     * loadTranslation posts this to the main thread from its subscribe hook to show the
     * in-progress text.
     */
    public void startTranslation() {
        try {
            descriptionView.showTranslatingText();
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Receives successful translation results on the main thread and routes them through
     * updateTranslation.
     */
    public final void applyTranslation(BaseModel<Translation> translation) {
        try {
            updateTranslation(translation);
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Two callers. A server response is given with body set, and a local toggle from
     * onTranslationRequested is given with null. In the toggle case, expanded simply flips between
     * original and translated text.
     */
    public final void updateTranslation(BaseModel<Translation> body) throws Exception {
        try {
            // Server path: a non-empty translated text is stored and its spans are built, then
            // expanded is set so that bindDescription picks the translation.
            if (body != null && body.getData() != null) {
                final Translation translation = body.getData();
                if (translation != null) {
                    if (!TextUtils.isEmpty(translation.getTranslatedText())) {
                        feed.setTranslatedText(translation.getTranslatedText());
                        feed.buildTranslatedSpannedText(getActivity(), false);
                    }
                } else {
                    feed.setTranslatedText(feed.getRawText());
                    if (!TextUtils.isEmpty(feed.getTranslatedText())) {
                        feed.buildTranslatedSpannedText(getActivity(), false);
                    }
                }

                feed.setExpanded(true);

            } else {
                // Toggle path: spans are built lazily the first time a cached translation is
                // shown, then expanded flips. For example, expanded false with cached text becomes
                // true, and bindDescription switches from the raw spans to the translated spans.
                if (!TextUtils.isEmpty(feed.getTranslatedText()) && TextUtils.isEmpty(feed.getTranslatedSpannedText())) {
                    feed.buildTranslatedSpannedText(getActivity(), false);
                }
                if (feed.isExpanded()) {
                    feed.setExpanded(false);
                } else {
                    feed.setExpanded(true);
                }

            }
            // The view's expanded flag follows isExpanded, the state just toggled above.
            descriptionView.setExpandedFlag(feed.isExpanded());
            bindDescription();

        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * A single video opens the player directly. A single image, or any list of two or more items,
     * is copied into fresh MediaData objects holding only URL, thumbnail and video fields and
     * opened in DragToDismissActivity at the tapped position. A null or empty list does nothing.
     */
    @Override
    public void onMediaClick(int position, View view) {
        try {
            ArrayList<MediaData> newsMediaList = feed.getMedia();
            if (newsMediaList != null && feed.getMedia().size() == 1) {

                if (feed.getMedia().get(0).isVideo()) {
                    VideoPlayerActivity.start(getActivity(), feed.getMedia().get(0).getVideoUrl());
                } else {
                    ArrayList<MediaData> mediaDataList = new ArrayList<MediaData>();
                    for (int i = 0; i < feed.getMedia().size(); i++) {
                        MediaData data = new MediaData();
                        data.setUrl(feed.getMedia().get(i).getUrl());
                        data.setThumbnailUrl(feed.getMedia().get(i).getThumbnailUrl());
                        if (feed.getMedia().get(i).isVideo()) {
                            data.setVideo(true);
                            data.setVideoUrl(feed.getMedia().get(i).getVideoUrl());

                        }
                        mediaDataList.add(data);
                    }
                    DragToDismissActivity.start(getActivity(), mediaDataList, feed.getPostId(), position, view);
                }
            } else if (feed.getMedia() != null && !feed.getMedia().isEmpty()) {
                ArrayList<MediaData> mediaDataList = new ArrayList<MediaData>();
                for (int i = 0; i < feed.getMedia().size(); i++) {
                    MediaData data = new MediaData();
                    data.setUrl(feed.getMedia().get(i).getUrl());
                    data.setThumbnailUrl(feed.getMedia().get(i).getThumbnailUrl());
                    if (feed.getMedia().get(i).isVideo()) {
                        data.setVideo(true);
                        data.setVideoUrl(feed.getMedia().get(i).getVideoUrl());

                    }
                    mediaDataList.add(data);
                }
                DragToDismissActivity.start(getActivity(), mediaDataList, feed.getPostId(), position, view);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onTranslationRequested() {
        // With no cached translation, a fetch starts only when the network is available; otherwise
        // a connection toast appears. With a cached translation, the translating text is shown and
        // updateTranslation(null) toggles locally.
        if (TextUtils.isEmpty(feed.getTranslatedText())) {
            if (ActionHelper.isNetworkAvailable(getActivity())) {
                loadTranslation();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(StringResourceIds.connection_issue), Toast.LENGTH_SHORT).show();
            }

        } else {
            descriptionView.showTranslatingText();
            try {
                updateTranslation(null);
            } catch (Exception ex) {
                logError(ex);
            }
        }
    }

    public final void loadFeedDetails() {
        // Deep-link loads use the link's own id and query. Other loads send the post id, adding
        // origin and originTermId only when they are non-empty. A feed with only an origin yields
        // a one-entry map, and no feed yields an empty map.
        if (fromDeepLink) {
            viewModel.loadComments(deepLinkData.getContentId(), deepLinkData.getQueryParams());
        } else if (feedId != null) {
            final HashMap<String, String> queryMap = new HashMap<>();
            if (feed != null) {
                if (!TextUtils.isEmpty(feed.getOrigin())) {
                    queryMap.put("origin", feed.getOrigin());
                }
                if (!TextUtils.isEmpty(feed.getOriginTermId())) {
                    queryMap.put("originTermId", feed.getOriginTermId());
                }

            }
            viewModel.loadComments(String.valueOf(feedId), queryMap);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.fragmentView = view;
        try {
            ActionHelper.applyStatusBarColor(getActivity(), AppPreferences.getThemeColor(getActivity()));
        } catch (Exception ex) {
            logError(ex);
        }

        // Order matters. readArguments fills feedId, feed and the deep-link data that
        // loadFeedDetails needs. setupViews must create the views and contentViewModel before the
        // observers that bind views or observe contentViewModel. A throw in any step skips every
        // later step. LiveData hands its latest value to a newly attached observer, so a load that
        // finishes before its observer attaches is still shown.
        try {
            readArguments();
            loadFeedDetails();
            setupViews();
            observeLoadState();
            observeCircularLoading();
            observeErrors();
            observeFeedData();
            observeLikeSuccess();
            observeFeedClosed();
            observeFeedUpdates();
            observeShare();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Fills the author name, avatar and posting time in the toolbar and wires them to the author's
     * profile. It then looks up the channel views that bindChannelInfo and onClick use, so it must
     * run before bindChannelInfo.
     */
    public final void bindUserHeader() throws Exception {
        try {
            final TextView userName = toolbar.findViewById(ViewIds.tvUserName);
            userName.setVisibility(View.VISIBLE);
            userName.setTextColor(getToolbarFgColor());

            final TextView lastSeen = toolbar.findViewById(ViewIds.tvLastSeen);

            lastSeen.setTextColor(getToolbarFgColor());

            toolbar.findViewById(ViewIds.llUser).setOnClickListener(this);
            final UserProfileImageView imageView = toolbar.findViewById(ViewIds.ivUser);
            imageView.setVisibility(View.VISIBLE);
            imageView.bringToFront();
            // The name is first plus last name, or the first name alone when the last name is
            // empty. With no first name, nothing is set. A missing profile image URL is passed as
            // an empty string.
            if (feed != null && feed.getCreatedBy() != null) {
                try {
                    if (!TextUtils.isEmpty(feed.getCreatedBy().getFirstName())) {
                        if (!TextUtils.isEmpty(feed.getCreatedBy().getLastName())) {
                            userName.setText(Utilities.getUserName(feed.getCreatedBy().getFirstName(), feed.getCreatedBy().getLastName()));
                            if (feed != null && feed.getCreatedBy() != null) {
                                if (!TextUtils.isEmpty(feed.getCreatedBy().getProfileImageUrl())) {
                                    imageView.setNameAndImageUrl(Utilities.getName(feed.getCreatedBy().getFirstName(), feed.getCreatedBy().getLastName()),
                                            feed.getCreatedBy().getProfileImageUrl());
                                } else {
                                    imageView.setNameAndImageUrl(Utilities.getName(feed.getCreatedBy().getFirstName(), feed.getCreatedBy().getLastName()),
                                            "");
                                }
                            }
                        } else {
                            userName.setText(Utilities.getUserName(feed.getCreatedBy().getFirstName(), ""));
                            if (feed != null && feed.getCreatedBy() != null) {
                                if (!TextUtils.isEmpty(feed.getCreatedBy().getProfileImageUrl())) {
                                    imageView.setNameAndImageUrl(Utilities.getName(feed.getCreatedBy().getFirstName(), ""),
                                            feed.getCreatedBy().getProfileImageUrl());
                                } else {
                                    imageView.setNameAndImageUrl(Utilities.getName(feed.getCreatedBy().getFirstName(), ""),
                                            "");
                                }
                            }
                        }
                    }
                    // A leading space separates the time from the name. Any exception in this
                    // block blanks the time instead.
                    if (!TextUtils.isEmpty(feed.getPostedOn())) {
                        lastSeen.setText(" " + feed.getPostedOn());
                    }
                } catch (Exception ex) {
                    lastSeen.setText("");
                }

            }
            // The avatar, name and time all open the author's ProfileFragment through
            // navigationListener. Each reads feed at tap time, so a later reload is used.
            imageView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                        navigationListener.openFragment(ProfileFragment.newInstanceForUser(getActivity(),
                                feed.getCreatedBy().getUserId(), false), elements);
                    } catch (Exception e) {
                        logError(e);
                    }

                }
            }));
            userName.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                        navigationListener.openFragment(ProfileFragment.newInstanceForUser(getActivity(),
                                feed.getCreatedBy().getUserId(), false), elements);
                    } catch (Exception e) {
                        logError(e);
                    }

                }
            }));
            lastSeen.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                        navigationListener.openFragment(ProfileFragment.newInstanceForUser(getActivity(),
                                feed.getCreatedBy().getUserId(), false), elements);
                    } catch (Exception e) {
                        logError(e);
                    }

                }
            }));

            // The channel views are found here rather than in setupViews. The divider starts
            // hidden, and bindChannelInfo decides its final state.
            channelLayout = toolbar.findViewById(ViewIds.rlChannel);
            channelLayout.setOnClickListener(new ClickListenerWrapper(this));
            channelAvatar = channelLayout.findViewById(ViewIds.ivChannel);
            channelNameView = channelLayout.findViewById(ViewIds.tvChannel);
            channelDivider = toolbar.findViewById(ViewIds.viewChannelDivider);
            channelDivider.setVisibility(View.GONE);

            channelAvatar.setVisibility(View.VISIBLE);
            channelNameView.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            logError(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void bindEngagement(SocialFeedDataModel socialFeed) throws Exception {

        try {
            // The summary row is hidden only when both counts are zero or less; the divider shows
            // either way. For example, 0 likes and 2 comments keeps the row. The liked-users text
            // comes from SessionManager, and an empty result hides its layout.
            if (socialFeed.getLikeCount() <= 0 && socialFeed.getCommentCount() <= 0) {
                likeCommentSummary.setVisibility(View.GONE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
            } else {
                likeCommentSummary.setVisibility(View.VISIBLE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
            }
            final String userMessage = SessionManager.getLikeSummaryText(getActivity(), socialFeed);

            if (!TextUtils.isEmpty(userMessage)) {

                likeUsersView.setText(userMessage);

                likeUsersView.setVisibility(View.VISIBLE);
                likeSummaryLayout.setVisibility(View.VISIBLE);
            } else {
                likeUsersView.setVisibility(View.GONE);
                likeUsersView.setText("");

                likeSummaryLayout.setVisibility(View.GONE);
            }
            if (socialFeed.isLiked()) {
                likeIcon.setImageResource(DrawableRes.ic_liked);
            } else {
                likeIcon.setImageResource(DrawableRes.ic_like);
            }
        } catch(Exception ex){
            logError(ex);
        }

    }

    public final void bindDescription() throws  Exception {
        SpannableStringBuilder ssb = null;
        // Here expanded means translated. An expanded feed with translated text shows the
        // translated spans; every other case shows the raw spans. Empty text hides the view. When
        // expanded, the view offers the original text; otherwise it shows the translate label.
        if (feed.isExpanded()) {
            if (!TextUtils.isEmpty(feed.getTranslatedText())) {
                ssb = feed.getTranslatedSpannedText();
            } else {
                ssb = feed.getRawSpannedText();
            }
        } else {
            ssb = feed.getRawSpannedText();
        }
        if (!TextUtils.isEmpty(ssb)) {
            descriptionView.setVisibility(View.VISIBLE);
            // The view-level expanded flag at feedPosition is reset before each bind.
            expandedStates.put(feedPosition, false);
            descriptionView.bindText(ssb, expandedStates, feedPosition);
            descriptionView.setTranslateVisibility(feed.getTextVisibility());
            if (feed.isExpanded()) {
                descriptionView.showOriginalText();
            } else {
                descriptionView.showTranslateLabel();
            }
        } else {
            descriptionView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onMediaItemClick(int pos) {
        try {
            // Only lists of two or more items open the list viewer, with the author's first name
            // and mediaView as the anchor view. Errors here are printed rather than logged.
            if (feed != null && feed.getMedia() != null && feed.getMedia().size() > 1) {
                ArrayList<MediaData> mediaDataList = new ArrayList<MediaData>();
                for (int i = 0; i < feed.getMedia().size(); i++) {
                    MediaData data = new MediaData();
                    data.setUrl(feed.getMedia().get(i).getUrl());
                    data.setThumbnailUrl(feed.getMedia().get(i).getThumbnailUrl());
                    if(feed.getMedia().get(i).isVideo()){
                        data.setVideo(true);
                        data.setVideoUrl(feed.getMedia().get(i).getVideoUrl());

                    }
                    mediaDataList.add(data);
                }
                DragToDismissListActivity.start(getActivity(), mediaDataList, feed.getPostId(),
                        feed.getCreatedBy().getFirstName(), pos, mediaView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public final void bindCommentCount(SocialFeedDataModel socialFeed) throws Exception {
        try {
            // seeMoreView ends hidden in both branches. Only its text depends on the count.
            if (socialFeed.getCommentCount() > 0) {
                seeMoreView.setText(getString(StringResourceIds.comments));
                seeMoreView.setVisibility(View.GONE);
            } else {
                seeMoreView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    public final void bindMedia() throws Exception {
        // Hides the grid when there is no media. Otherwise it hands the items, together with this
        // fragment, which implements the media click callbacks, to mediaView.
        if (feed.getMedia() != null && !feed.getMedia().isEmpty()) {
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setItems(feed.getMedia(), this);
        } else {
            mediaView.setVisibility(View.GONE);
        }
    }

    public final void bindTaggedUsers() throws Exception {
        // Puts the gray with-string before the tagged names. The movement method lets the name
        // spans receive taps. With no tagged user of status 1, the line is hidden.
        if (!TextUtils.isEmpty(buildUserNameText(feed.getTaggedUsers()))) {
            postUserView.setVisibility(View.VISIBLE);
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            final SpannableString separatorText = new SpannableString(getString(StringResourceIds.with));
            separatorText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.gray_common)),
                    0, separatorText.length(), 0);
            builder.append(separatorText);
            builder.append(buildUserNameText(feed.getTaggedUsers()));
            postUserView.setText(builder);
            postUserView.setMovementMethod(new LinkTouchMovementMethod());
        } else {
            postUserView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks the host to call onCreateOptionsMenu, which draws into this fragment's own toolbar.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    public final void setupToolbar() throws Exception {

        toolbar = fragmentView.findViewById(ViewIds.app_bar);
        toolbar.setBackgroundColor(getToolbarBgColor());
        // The menu built in onCreateOptionsMenu lives on this toolbar, so its taps come here.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getToolbarBgColor()));
        }
        final RelativeLayout relativeLayout = toolbar.findViewById(ViewIds.rlMain);
        relativeLayout.setVisibility(View.VISIBLE);
        backButton = toolbar.findViewById(ViewIds.ivNavigationBack);

        // The back icon is wrapped and mutated before tinting, so the tint applies to this copy
        // only and not to other users of the same drawable.
        Drawable drawable = DrawableCompat.wrap(backButton.getDrawable());
        DrawableCompat.setTint(drawable.mutate(), getToolbarFgColor());
        backButton.setImageDrawable(drawable);

        // The author image and name stay hidden until bindUserHeader shows them.
        final ImageView imageView = toolbar.findViewById(ViewIds.ivUser);
        final TextView tvUserName = toolbar.findViewById(ViewIds.tvUserName);
        if (imageView != null && tvUserName != null) {
            imageView.setVisibility(View.GONE);
            tvUserName.setVisibility(View.GONE);
        }

    }

    public final void bindAll() throws Exception {
        // Runs after every data load or refresh. bindUserHeader must precede bindChannelInfo,
        // which uses the channel views it finds. bindLikeState must precede bindBottomButtons,
        // which reads the like layout's visibility. An exception from an unguarded binder stops
        // the rest of the chain.
        bindUserHeader();
        bindDescription();
        bindMedia();
        bindTaggedUsers();
        bindEngagement(feed);

        bindChannelInfo(feed);
        bindCommentCount(feed);
        bindLikeState(feed);
        bindStats(feed);
        bindBottomButtons();
        bindUrlPreview(feed);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Ignores the menu passed in and inflates into the toolbar's own menu, clearing it
            // first so repeated invalidations do not stack items. Nothing is shown until both the
            // toolbar and feed exist.
            if (toolbar != null && feed != null) {
                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().clear();
                }

                toolbar.inflateMenu(MenuIds.menu_feed_item);

                Menu menuitem = toolbar.getMenu();
                if (menuitem != null) {
                    // The author, matched by comparing the creator's id with the stored user id,
                    // sees edit and delete. Anyone else sees flag only.
                    if (feed.getCreatedBy().getUserId() == AppPreferences.getUserId(getActivity())) {
                        menuitem.findItem(ViewIds.action_edit).setVisible(true);
                        menuitem.findItem(ViewIds.action_delete).setVisible(true);
                        menuitem.findItem(ViewIds.action_flag).setVisible(false);
                    } else {
                        menuitem.findItem(ViewIds.action_edit).setVisible(false);
                        menuitem.findItem(ViewIds.action_delete).setVisible(false);
                        menuitem.findItem(ViewIds.action_flag).setVisible(true);
                    }
                    tintMenuIcons(menuitem);
                }

            }
        } catch (Exception ex) {
            logError(ex);
        }

    }

    public final void refreshFeed() throws Exception {
        // Rebinds at once with the new feed. The raw spans are rebuilt on the main thread 500 ms
        // later and appear on the next bindDescription.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                feed.buildRawSpannedText(getActivity(), false);
            }
        }, 500);
        bindAll();

    }

    /**
     * While a like request is running, shows the counts and users as they will be once it succeeds.
     */
    public final void updateLikeSummary(SocialFeedDataModel socialFeed, boolean isLiked) throws Exception {
        try {
            // An unpinned model is already final and is bound as is. A pinned one gets a clone
            // with only the liked flag, the counts and the liked users set. The clone is bound
            // instead, and feed is left untouched.
            if (!socialFeed.isPinned()) {
                bindEngagement(socialFeed);
            } else {
                SocialFeedDataModel cloneFeed;
                // Liking adds one to the count and puts the current user first. For example, 4
                // likes with users [A, B] shows 5 and [me, A, B].
                if (isLiked) {
                    cloneFeed = new SocialFeedDataModel();
                    cloneFeed.setLiked(true);
                    cloneFeed.setLikeCount(socialFeed.getLikeCount() + 1);
                    cloneFeed.setCommentCount(socialFeed.getCommentCount());
                    cloneFeed.setLikedUsers(new ArrayList<UserData>());
                    if (socialFeed.getLikedUsers() != null) {
                        cloneFeed.getLikedUsers().addAll(socialFeed.getLikedUsers());
                    }
                    cloneFeed.getLikedUsers().add(0, AppPreferences.getCurrentUser(getContext()));
                } else {
                    // Unliking subtracts one from the count. The current user is removed only from
                    // a list of one or two, at most one entry, and longer lists are left as they
                    // are. For example, 3 likes with [me, A] shows 2 and [A].
                    cloneFeed = new SocialFeedDataModel();
                    cloneFeed.setLiked(false);
                    cloneFeed.setLikeCount(socialFeed.getLikeCount() - 1);
                    cloneFeed.setCommentCount(socialFeed.getCommentCount());
                    cloneFeed.setLikedUsers(new ArrayList<UserData>());

                    if (socialFeed.getLikedUsers() != null && socialFeed.getLikedUsers().size() > 0) {
                        cloneFeed.getLikedUsers().addAll(socialFeed.getLikedUsers());
                    }
                    if (cloneFeed.getLikedUsers() != null && !cloneFeed.getLikedUsers().isEmpty()) {
                        if (cloneFeed.getLikedUsers().size() == 1
                                && cloneFeed.getLikedUsers().get(0).getUserId() == AppPreferences.getUserId(getActivity())) {
                            cloneFeed.getLikedUsers().remove(0);
                        } else {
                            if (cloneFeed.getLikedUsers().size() == 2) {
                                // The one-user case compares against getUserId(getActivity()); this case
                                // uses getLoggedInUserId().
                                if (cloneFeed.getLikedUsers().get(0).getUserId() == AppPreferences.getLoggedInUserId()) {
                                    cloneFeed.getLikedUsers().remove(0);
                                } else {
                                    if (cloneFeed.getLikedUsers().get(1).getUserId() == AppPreferences.getLoggedInUserId()) {
                                        cloneFeed.getLikedUsers().remove(1);
                                    }
                                }
                            }
                        }

                    }

                }
                bindEngagement(cloneFeed);
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // setupViews registered both receivers, so a null manager means that step never ran.
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(feedUpdateReceiver);
                broadcastManager.unregisterReceiver(commentUpdateReceiver);
            }
        } catch (Exception ex) {
            logError(ex);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A close requested by broadcast code 5 while the fragment was hidden is carried out when
        // it is shown again.
        if (!hidden) {
            if (pendingBack) {
                pendingBack = false;
                getActivity().onBackPressed();
            }
        }

        try {
            // If the toolbar menu is missing or has no visible item, it is rebuilt by calling
            // onCreateOptionsMenu directly.
            if (!hidden) {
                if (getActivity() != null && toolbar != null) {
                    if (toolbar.getMenu() == null
                            || (toolbar.getMenu() != null && !toolbar.getMenu().hasVisibleItems())) {
                        try {
                            getActivity().invalidateOptionsMenu();
                            onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
                        } catch (Exception ex) {
                            logError(ex);
                        }
                    }

                }

            }
        } catch (Exception ex) {
            logError(ex);
        }

    }

    @Override
    public void retry() {
        // Reloads only while no feed is present, since shouldShowToast turns true once a feed
        // exists.
        if (!shouldShowToast()) {
            loadFeedDetails();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // Edit opens the post editor with request code 555, passing the post's channel when
            // there is one.
            if (id == ViewIds.action_edit) {
                if (feed != null) {
                    SocialChannelModel model = null;
                    if (feed.getChannel() != null){
                        if (feed.getChannel() != null) {
                            model = feed.getChannel();
                        }
                    }

                    PostFeedActivityNew.startForEdit(this, 555, feed, 0, model, true);
                }
            } else if (id == ViewIds.action_delete) {

                // Delete asks for confirmation. This fragment is the dialog listener, so a confirm
                // lands in onConfirm.
                if (getActivity() != null) {
                    new CustomAlertDialog(getActivity(), getActivity().getResources().getString(StringResourceIds.delete),
                            getActivity().getResources().getString(StringResourceIds.delete_post),
                            this).show();
                }
            } else if (id == ViewIds.action_flag) {

                if (getActivity() != null && feed != null) {
                    // Flagging is offered only while the post is not yet flagged. The listener is
                    // attached right after show and sends the reason with the post id to the view
                    // model.
                    if (!feed.isFlagged()) {
                        final FlagDialog flagDialog = FlagDialog.newInstance(ReportTarget.SOCIALFEED);
                        flagDialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
                        flagDialog.setListener(new FlagDialog.FlagListener() {
                            @Override
                            public void onFlagSubmitted(String flagReason) throws Exception {
                                try {
                                    viewModel.flagContent(flagReason, feed.getPostId());
                                } catch (Exception ex) {
                                    logError(ex);
                                }

                            }
                        });

                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(StringResourceIds.info_msg_already_flaged),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } catch (Resources.NotFoundException e) {
            // Only missing resources are caught here; any other exception leaves the method. For
            // every item, the base handler's result is returned.
            logError(e);
        }
        return super.onOptionsItemSelected(item);
    }

    public final void clearUrlPreview() throws Exception {
        urlPreview.clear();
    }

    public final void bindBottomButtons() {
        try {
            // The comment editor row is always hidden here, and share shows only when internal
            // sharing is enabled. The bar and its divider are hidden only when the comment, like
            // and share layouts are all gone.
            bottomButtons.setVisibility(View.VISIBLE);

            if (SessionManager.isInternalShareEnabled(getActivity())) {
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                shareLayout.setVisibility(View.GONE);
            }
            editorLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(feed.getPermissionVisibility());
            if ((commentLayout.getVisibility() == View.GONE)
                    && (likeLayout.getVisibility() == View.GONE)
                    && (shareLayout.getVisibility() == View.GONE)
             ) {
                bottomButtons.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            logError(ex);
        }
    }

    @Override
    public void onTranslateClicked() {
        // Only marks the feed hidden; no rebind follows here.
        feed.setHidden(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void bindStats(SocialFeedDataModel socialFeed) throws Exception {
        try {
            // Repeats the row visibility rule from bindEngagement, then sets the comment count
            // text from plurals. For example, 3 comments selects the plural form for 3 and formats
            // 3 into it. At zero the text is left unchanged, and only the model's visibility
            // applies.
            if (socialFeed.getLikeCount() <= 0 && socialFeed.getCommentCount() <= 0) {
                likeCommentSummary.setVisibility(View.GONE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
            } else {
                likeCommentSummary.setVisibility(View.VISIBLE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
            }

            commentCountView.setVisibility(socialFeed.getCommentCountVisibility());
            if (socialFeed.getCommentCount() > 0) {
                final String text = getResources().getQuantityString(PluralIds.plurals_comment,
                        socialFeed.getCommentCount(), socialFeed.getCommentCount());
                commentCountView.setText(text);
            }
        } catch (Resources.NotFoundException ex) {
            logError(ex);
        }

    }

    public final void bindLikeState(SocialFeedDataModel socialFeed) {
        try {
            // The like button's visibility comes from the model, and the icon mirrors isLiked.
            if (likeLayout != null) {

                likeLayout.setVisibility(socialFeed.getLikeVisibility());
                if (socialFeed.isLiked()) {
                    likeIcon.setImageResource(DrawableRes.ic_liked);
                } else {
                    likeIcon.setImageResource(DrawableRes.ic_like);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfirm() {
        // Runs when the delete dialog is confirmed and passes the current feed to
        // viewModel.loadDetails.
        try {
            viewModel.loadDetails(feed);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    public final void bindUrlPreview(final SocialFeedDataModel socialFeed) throws Exception {
        try {
            // The preview is stored as JSON text and parsed with the shared Gson instance; a tap
            // opens its URL. A parse failure is only logged and leaves the preview as it was.
            // Empty text clears it.
            if (!TextUtils.isEmpty(socialFeed.getUrlPreview())) {
                final com.cybenex.socialfeed.newmodels.UrlPreview preview = GsonHolder.getGson().fromJson(socialFeed.getUrlPreview(),
                        com.cybenex.socialfeed.newmodels.UrlPreview.class);
                urlPreview.setData(preview);
                urlPreview.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SessionManager.openLink(getContext(),
                                preview.getUrl(), "", false, false);
                    }
                }));
            } else {
                clearUrlPreview();
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

    }

    public final void readArguments() throws Exception {
        if (getArguments() != null) {
            feedId = getArguments().getInt(EXTRA_FEED_ID);
            // The post may arrive under EXTRA_FEED_DATA or under the plain extra_social_feed key,
            // checked in that order.
            if (getArguments().getParcelable(EXTRA_FEED_DATA) != null) {
                feed = getArguments().getParcelable(EXTRA_FEED_DATA);
            } else {
                feed = (SocialFeedDataModel) getArguments().getParcelable("extra_social_feed");
            }
            // Deep-link fields are read only when the link data key exists, so fromDeepLink stays
            // false for the other factories.
            if(getArguments().containsKey("extra_deep_link_data")){
                fromDeepLink = getArguments().getBoolean("is_from_deep_link");
                deepLinkData = getArguments().getParcelable("extra_deep_link_data");
            }

        }
    }

    public final void loadTranslation() {
        // subscribeOn places the subscription on the io thread, where doOnSubscribe runs, so the
        // progress text is posted to the main looper. map turns an unsuccessful body into an
        // ErrorException, and onErrorReturn posts that error to the view model for display. RxJava
        // 2 rejects null items, so the null returned there reaches onError, which restores the
        // translate label. Results arrive on the main thread.
        ApiClient.getInstance().getTranslation(feed.getPostId(), buildTrackingParams())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startTranslation();
                            }
                        });
                    }
                })
                .doFinally(() -> onTranslationFinished())
                .map(body -> checkTranslationResult(body))
                .onErrorReturn(new Function<Throwable, BaseModel<Translation>>() {
                    @Override
                    public BaseModel<Translation> apply(Throwable throwable) throws Exception {
                        final ErrorEvent error = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        viewModel.getErrorData().postValue(error);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<Translation>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseModel<Translation> translationBaseModel) {
                        applyTranslation(translationBaseModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showOriginalText(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides any open keyboard. Once another screen has changed the comments, it also rebinds
        // the count and stats from feed.
        hideKeyboard();
        if (commentsLoaded) {
            try {
                if (feed != null) {
                    bindCommentCount(feed);
                    bindStats(feed);
                }
            } catch (Exception ex) {
                logError(ex);
            }
        }
    }

    public final PressableSpan createUserNameSpan(final int color, final int userId,
                                                  final String userName) throws Exception {
        // The span shows the given color, turns light gray while pressed and has no underline. A
        // tap is handled in UserNameSpan.onClick.
        return new UserNameSpan(this, color, Color.LTGRAY,
                false, userId, userName);
    }

    public final Map<String, String > buildTrackingParams() {
        // Query for the translation request: the post id and the app's current language setting.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(feed.getPostId()));
        map.put("lang", AppPreferences.language);
        return map;
    }

    public final SpannableStringBuilder buildUserNameText(final ArrayList<UserData> taggedUsers) throws Exception {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // Joins tagged users of status 1 with comma separators, and each entry gets its own
        // clickable span. The span on each later name also covers the two-character separator, so
        // for A then B the second span covers all of ", B". A null or empty list yields empty
        // text.
        if (taggedUsers != null && taggedUsers.size() > 0) {
            for (UserData user : taggedUsers) {
                if (user.getStatus() == 1) {
                    if (builder.length() > 0) {
                        final String userName = Utilities.getUserName(user.getFirstName(), user.getLastName());
                        final SpannableString text = new SpannableString(", " + userName);
                        text.setSpan(createUserNameSpan(ContextCompat.getColor(getActivity(), ColorIds.contentCommentUsernameColor),
                                user.getUserId(), user.getProfileImageUrl()), 0, userName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(text);
                    } else {
                        final String userName = Utilities.getUserName(user.getFirstName(), user.getLastName());
                        final SpannableString text = new SpannableString(userName);
                        text.setSpan(createUserNameSpan(ContextCompat.getColor(getActivity(), ColorIds.contentCommentUsernameColor),
                                user.getUserId(), user.getProfileImageUrl()), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(text);
                    }
                }
            }
        }
        return builder;
    }

    @Override
    public void onMentionClicked(LinkMode linkMode, String value, SocialFeedDataModel feed) {
        // Opens the hashtag feed for the tapped value, passing the feed given by the caller rather
        // than the field.
        try {
            final ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
            navigationListener.openFragment(SocialFeedFragment.newInstanceForHashtag(value, feed),
                    elements);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    public void hideKeyboard() {
        try {
            // Acts only when a focused view with a window token exists.
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            try {
                logError(e);
            } catch (Exception ex) {
                logError(ex);
            }
        }

    }

    public final void setupViews() throws Exception {
        setupToolbar();
        ThemeHelper.hideActionBarOptions(getActivity(), toolbar);
        // Scoped to this fragment; it serves sharing and the circular loader observed in
        // observeCircularLoading.
        contentViewModel = ViewModelProviders.of(this).get(ContentViewModel2.class);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Both receivers listen through the local broadcast manager, and onDestroy removes them.
        broadcastManager.registerReceiver(feedUpdateReceiver, new IntentFilter("social_feed_object_update_action"));
        broadcastManager.registerReceiver(commentUpdateReceiver, new IntentFilter("action_comment_update"));
        expandedStates = new SparseBooleanArray();
        urlPreview = rootView.findViewById(ViewIds.rlPreview);
        urlPreview.closeButton.setVisibility(View.GONE);

        descriptionView = fragmentView.findViewById(ViewIds.expand_text_view);
        descriptionView.setViewMoreClickListener(this);
        descriptionView.setTranslationClickListener(this);

        // The comment editor works as a button: its field cannot take focus, its taps go to
        // onClick, and its send icon is hidden, so writing a comment happens on the comments
        // screen.
        editorLayout = fragmentView.findViewById(ViewIds.rlEditor);
        editorLayout.setOnClickListener(new ClickListenerWrapper(this));
        editorLayout.findViewById(ViewIds.editor).setClickable(false);
        try {
            ((RichEditorCommentView) editorLayout.findViewById(ViewIds.editor))
                    .findViewById(ViewIds.etComment).setFocusable(false);
            ((RichEditorCommentView) editorLayout.findViewById(ViewIds.editor))
                    .findViewById(ViewIds.etComment).setOnClickListener(
                    new ClickListenerWrapper(this)
            );
            ((RichEditorCommentView) editorLayout.findViewById(ViewIds.editor))
                    .findViewById(ViewIds.ivSend).setVisibility(View.GONE);
        } catch (Exception ex) {
            logError(ex);
        }

        comments = new ArrayList<>();

        commentsRecycler = fragmentView.findViewById(ViewIds.rvSocialFeedDetailsComments);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentsAdapter = new CommentAdapter(getActivity(), comments, this);
        commentsRecycler.setAdapter(commentsAdapter);

        bottomButtons = fragmentView.findViewById(ViewIds.clBottomButtons);
        likeLayout = fragmentView.findViewById(ViewIds.rlLike);
        final TextView likeText = fragmentView.findViewById(ViewIds.text_like);
        likeIcon = fragmentView.findViewById(ViewIds.ivLike);
        commentLayout = fragmentView.findViewById(ViewIds.rlComment);
        shareLayout = fragmentView.findViewById(ViewIds.rlInternalShare);

        // The like tap goes through likeClickListener. The other actions land in onClick.
        likeLayout.setOnClickListener(new ClickListenerWrapper(likeClickListener));
        commentLayout.setOnClickListener(new ClickListenerWrapper(this));
        shareLayout.setOnClickListener(new ClickListenerWrapper(this));

        shareLayout.setVisibility(View.VISIBLE);

        postUserView = fragmentView.findViewById(ViewIds.tvPostUser);
        mediaView = fragmentView.findViewById(ViewIds.asymmtricview_social_feed_details);

        seeMoreView = fragmentView.findViewById(ViewIds.tvSeeMoreComments);
        seeMoreView.setOnClickListener(new ClickListenerWrapper(this));
        commentCountView = fragmentView.findViewById(ViewIds.tvCommentCount);
        commentCountView.setOnClickListener(new ClickListenerWrapper(this));

        likeUsersView = fragmentView.findViewById(ViewIds.tvLikeUserSummary);

        likeCommentSummary = fragmentView.findViewById(ViewIds.rlLikeCommentSummary);

        likeSummaryLayout = fragmentView.findViewById(ViewIds.rlLikeSummary);
        likeSummaryLayout.setOnClickListener(new ClickListenerWrapper(this));
        // The summary row starts hidden until bindEngagement or bindStats sets it from the counts.
        likeCommentSummary.setVisibility(View.GONE);
        likeSummaryDivider = fragmentView.findViewById(ViewIds.likeSummaryDivider);
        bottomDivider =  fragmentView.findViewById(ViewIds.bottomButtonDivider);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // channelLayout is assigned in bindUserHeader, so a channel tap can match only after
            // the first bind.
            if (v == channelLayout) {
                try {
                    if (feed != null && feed.getChannel() != null) {
                        final ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                        navigationListener.openFragment(SocialFeedFragment.newInstance(feed.getChannel()),
                                elements);
                    }
                } catch (Exception ex) {
                    logError(ex);
                }
            } else if (v == editorLayout || v ==
                    (RichEditText) ((RichEditorCommentView) editorLayout.findViewById(ViewIds.editor))
                            .findViewById(ViewIds.etComment)) {
                try {
                    final Bundle args = new Bundle();
                    args.putParcelable("extra_social_feed", feed);
                    args.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.SOCIAL.getValue());
                    args.putInt("extra_id", feed.getPostId());
                    args.putBoolean("extra_is_for_comment", true);
                    args.putBoolean("extra_can_like", feed.getPermissions() != null && feed.getPermissions().canLike());
                    args.putBoolean("extra_is_liked", feed.isLiked());
                    args.putString("extra_from", CommentsAndLikesActivity.OpenSource.FEED.name());
                    if (feed.getPermissions() != null) {
                        args.putBoolean("extra_can_comment", feed.getPermissions().canComment());
                        args.putBoolean("extra_can_view_comment", feed.getPermissions().canViewComment());
                    }
                    args.putString("extra_label", feed.getLabel());
                    CommentsAndLikesActivity.start(getActivity(), args);

                } catch (Exception ex) {
                    logError(ex);
                }

            } else if (v == likeSummaryLayout) {
                try {
                    final Bundle args = new Bundle();
                    args.putParcelable("extra_social_feed", feed);
                    args.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.SOCIAL.getValue());
                    args.putInt("extra_id", feed.getPostId());
                    args.putBoolean("extra_is_for_comment", false);
                    args.putBoolean("extra_can_like", feed.getPermissions() != null && feed.getPermissions().canLike());
                    args.putBoolean("extra_is_liked", feed.isLiked());
                    args.putString("extra_from", CommentsAndLikesActivity.OpenSource.FEED.name());
                    if (feed.getPermissions() != null) {
                        args.putBoolean("extra_can_comment", feed.getPermissions().canComment());
                        args.putBoolean("extra_can_view_comment", feed.getPermissions().canViewComment());
                    }
                    args.putString("extra_label", feed.getLabel());
                    CommentsAndLikesActivity.start(getActivity(), args);

                } catch (Exception ex) {
                    logError(ex);
                }
            } else if (v == commentCountView || v == commentLayout) {
                try {
                    final Bundle args = new Bundle();
                    args.putParcelable("extra_social_feed", feed);
                    args.putInt("extra_id", feed.getPostId());
                    args.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.SOCIAL.getValue());
                    args.putBoolean("extra_is_for_comment", true);
                    args.putBoolean("extra_can_like", feed.getPermissions() != null && feed.getPermissions().canLike());
                    args.putBoolean("extra_is_liked", feed.isLiked());
                    args.putString("extra_from", CommentsAndLikesActivity.OpenSource.FEED.name());
                    if (feed.getPermissions() != null) {
                        args.putBoolean("extra_can_comment", feed.getPermissions().canComment());
                        args.putBoolean("extra_can_view_comment", feed.getPermissions().canViewComment());
                    }
                    args.putString("extra_label", feed.getLabel());
                    CommentsAndLikesActivity.start(getActivity(), args);

                } catch (Exception ex) {
                    logError(ex);
                }
            } else if (v == shareLayout) {
                try {
                    if (feed != null) {
                        contentViewModel.fetchExternalShare(feed.getPostId());
                    }

                } catch (Exception ex) {
                    logError(ex);
                }
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    public final BaseModel<Translation> checkTranslationResult(BaseModel<Translation> body) throws Exception {
        // An unsuccessful body becomes an ErrorException carrying the server message, which sends
        // the stream into its error handling.
        if (!body.isSuccess()) {
            throw new ErrorException(body.getMessage());
        }

        return body;
    }

    public final void observeErrors() {
        // View model errors, including those posted by loadTranslation, go to the base fragment's
        // handleError.
        viewModel.getErrorData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    public final void observeShare() {
        contentViewModel.getExternalShare().observe(this, new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare externalShare) {
                try {
                    // The fetched URL is copied onto feed before SessionManager.shareFeed reads
                    // the feed. Failures are only logged.
                    feed.setUrl(externalShare.getUrl());
                    SessionManager.shareFeed(getActivity(), feed);
                } catch (Exception ex) {
                    logError(ex);
                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_social_feed_details_new;
    }

    public final void observeCircularLoading() {
        // Only the circular states from contentViewModel drive a loader here; any other state is
        // ignored.
        contentViewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState progressState) {
                if (progressState != null) {
                    switch (progressState) {
                        case CIRCULAR_LOADING:
                            showCircularLoader();
                            break;
                        case CIRCULAR_LOADING_COMPLETED:
                            hideCircularLoader();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    public final void sendUpdateBroadcast(SocialFeedDataModel feed, int requestCode) {
        try {
            // updating is set first so that this fragment skips its own echo. The post, its id and
            // the action code go out on the action that feedUpdateReceiver listens to, and
            // LocalBroadcastManager delivers them later on the main thread.
            updating = true;
            final Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", feed);
            intent.putExtra("extra_social_feed_id", feed.getPostId());

            intent.putExtra("extra_social_feed_action", requestCode);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * bind channel info
     */
    public final void bindChannelInfo(SocialFeedDataModel socialFeed) throws Exception {
        // A null model binds nothing. A channel with an empty name leaves the chip as it was, and
        // no channel hides the chip and its divider.
        if (socialFeed == null) {
            return;
        }
        if (socialFeed.getChannel() != null) {
            if (!TextUtils.isEmpty(socialFeed.getChannel().getName())) {

                ThemeHelper.setButtonColors(channelLayout, getToolbarFgColor(),
                        getToolbarBgColor());

                // The name text takes the toolbar background color and the divider the foreground
                // color. An icon of type 0 supplies its URL; otherwise the avatar is set from the
                // name with an empty URL.
                channelNameView.setTextColor(getToolbarBgColor());
                channelDivider.setBackgroundColor(getToolbarFgColor());
                channelLayout.setVisibility(View.VISIBLE);
                channelAvatar.setVisibility(View.VISIBLE);
                channelDivider.setVisibility(View.VISIBLE);
                channelNameView.setText(socialFeed.getChannel().getName());
                if (socialFeed.getChannel().getIcon() != null
                        && socialFeed.getChannel().getIcon().getType() == 0) {
                    channelAvatar.setNameAndImageUrl(Utilities.getName(socialFeed.getChannel().getName(), ""),
                            socialFeed.getChannel().getIcon().getUrl());
                } else {
                    channelAvatar.setNameAndImageUrl(Utilities.getName(socialFeed.getChannel().getName(), ""),
                            "");
                }
            }
        } else {
            channelDivider.setVisibility(View.GONE);
            channelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldShowToast() {
        // True once a feed exists. retry checks it.
        return feed != null;
    }

    /**
     * Called from the translation stream's doFinally; it has no body.
     */
    public static void onTranslationFinished() throws Exception {
    }

    /**
     * These dialog, socket and comment listener callbacks take no action on this screen.
     */
    @Override
    public void onCancel() {

    }

    public void onDismiss() {

    }

    public void onFailed(final int requestCode) {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    public void onSucess() {

    }

    @Override
    public void onCommentLongClick(int position) {

    }

    /** The details screen already shows the whole text, so "view more" does nothing here. */
    @Override
    public void onViewMoreClick() {
    }

    @Override
    public void onCommentClick(int position) {

    }
}
