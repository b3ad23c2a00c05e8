/*
 * Shows a scrolling feed of social posts for one channel, one menu entry or one hashtag, and keeps
 * it in step with changes made on other screens. The arguments built by the three factory methods
 * go to the view-model factory, and the fragment then reads the channel, hashtag and page position
 * from the view model. onViewCreated binds the views, and initFeedViews registers the LiveData
 * observers and requests the first page. Pages are merged into feedList for the adapter, and
 * scrolling raises the page index and sends analytics for posts that come into view. Item actions
 * change feedList locally and are rebroadcast through LocalBroadcastManager, while two receivers
 * apply broadcasts from other screens; the isRefreshing flag makes the feed skip one echo of its
 * own broadcast.
 */
package anniversary;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cybenex.appactivitytrackor.models.TrackingSource;
import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.network.LoadingState;
import com.cybenex.network.ActionLoadingState;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsViewModel;
import app.channel.SocialChannelFeedViewModel;
import app.channel.SocialChannelViewModelFactory;
import app.util.AppExecutors;
import app.util.ClickListenerWrapper;
import app.content3.ContentViewModel2;
import core.R;
import app.res.SessionManager;
import errors.ErrorType;
import errors.NoContentException;
import feed.SocialFeedAdapter;
import app.links.OnMentionClickListener;
import listeners.FeedActionListener;
import preferences.AppPreferences;
import callbacks.ContentListProvider;
import app.recycler.EndlessScrollListener;
import spans.CustomFontSpan;
import app.theme.ThemeHelper;
import transition.ElementPair;

public class SocialFeedFragment extends BaseFragment2<SocialChannelFeedViewModel> implements SwipeRefreshLayout.OnRefreshListener, FeedActionListener, OnMentionClickListener, ContentListProvider {

    public UserProfileImageView channelImage;
    public TextView channelTitle;
    public TextView channelAction;
    public ExtendedFloatingActionButton postButton;
    public LinearLayoutManager layoutManager;
    public SocialFeedAdapter feedAdapter;
    /**
     * Set by broadcastFeedUpdate just before this fragment sends its own change.
     * feedUpdateReceiver then skips one replace-style update and clears the flag, so the post
     * already changed in feedList is not swapped for the echoed copy.
     */
    public boolean isRefreshing;
    public SwipeRefreshLayout swipeRefresh;
    public FloatingActionButton scrollTopButton;
    public EndlessScrollListener endlessScrollListener;
    public RecyclerView feedRecycler;

    public View rootView;

    /**
     * One past the last visible position at the latest tracking check; for example, a last visible
     * position of 9 gives 10.
     */
    public int pageCount = 0;
    public RelativeLayout channelDetailsLayout;
    /**
     * Post list passed to the adapter's constructor. Changes made to it here are followed by
     * adapter notify calls, and a page at position 0 replaces its contents instead of appending to
     * them.
     */
    public ArrayList<SocialFeedDataModel> feedList = new ArrayList<>();
    public LocalBroadcastManager localBroadcastManager;

    public TextView hashTagView;
    public LinearLayout hashTagLayout;
    /**
     * Holds the toolbar title, set in bindHeaderViews: the hashtag for a hashtag feed, otherwise
     * the label argument or the social string.
     */
    public String hashTag;
    public RelativeLayout channelNewLayout;
    /**
     * Used only to send tracking for posts scrolled into view.
     */
    public AnalyticsViewModel feedViewModel;
    /**
     * Exclusive end of the positions already sent for tracking. It is only ever raised, so each
     * position is sent at most once per fragment instance.
     */
    public int lastRequestedPosition = 0;
    public Toolbar toolbar;
    /**
     * Supplies the external share text and has its own loading state, which goes through the same
     * loader handling as the feed.
     */
    public ContentViewModel2 channelViewModel;
    /**
     * Post waiting for its external share text. It is set by item event 23 and cleared once the
     * share has been launched.
     */
    public SocialFeedDataModel selectedFeed;
    /**
     * Menu id from the arguments, 0 when absent. It is written into a post's edited text before
     * that post's details or editor is opened.
     */
    public int menuId;

    /**
     * Builds a fragment for one channel. A null channel leaves the channel keys out of the
     * arguments. The label is always empty, so bindHeaderViews falls back to the social string for
     * the title.
     */
    public static SocialFeedFragment newInstance(SocialChannelModel channel) {
        SocialFeedFragment fragment = new SocialFeedFragment();
        Bundle b = new Bundle();
        if (channel != null) {
            b.putParcelable("extra_social_channel", channel);
            b.putBoolean("IS_INCLUDE_SOCIAL_CHANNEL", true);
        }
        b.putString("extra_label", "");
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Builds a fragment for a dashboard menu entry. The channel's detail label becomes the title
     * label when it is present, and options type 4 adds the SEGMENTED flag. The options object is
     * passed on with the arguments, and the menu id is read back into menuId in onViewCreated.
     */
    public static SocialFeedFragment newInstanceForMenu(AppMenu menu) {
        SocialFeedFragment fragment = new SocialFeedFragment();
        Bundle b = new Bundle();
        if (menu != null && menu.getSocialChannel() != null) {
            b.putParcelable("extra_social_channel", menu.getSocialChannel());
            b.putBoolean("IS_INCLUDE_SOCIAL_CHANNEL", true);
        }

        b.putBoolean("extra_can_submit", menu.canSubmit());
        if (menu.getSocialChannel() != null && menu.getSocialChannel().getDetails() != null && !TextUtils.isEmpty(menu.getSocialChannel().getDetails().getLabel())) {
            b.putString("extra_label", menu.getSocialChannel().getDetails().getLabel());
        } else {
            b.putString("extra_label", "");
        }

        if (menu.getOptions() != null && menu.getOptions().getType() != null && menu.getOptions().getType().intValue() == 4) {
            b.putBoolean("SEGMENTED", true);
        }
        if (menu.getOptions() != null) {
            b.putParcelable("Options", menu.getOptions());
        }
        b.putInt("menu_id", menu.getId());
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Builds a fragment filtered to a hashtag. The hashtag is the default label. When the source
     * post has a channel, that channel is included and its name replaces the label.
     */
    public static SocialFeedFragment newInstanceForHashtag(String hashtag, SocialFeedDataModel model) {

        SocialFeedFragment fragment = new SocialFeedFragment();
        Bundle b = new Bundle();
        b.putString("HASHTAG", hashtag);
        b.putString("extra_label", hashtag);
        if (model != null && model.getChannel() != null) {
            b.putParcelable("extra_social_channel", model.getChannel());
            b.putBoolean("IS_INCLUDE_SOCIAL_CHANNEL", true);
            b.putString("extra_label", model.getChannel().getName());
        }


        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Acts only on the toolbar's search item. It opens global search with the social deep-link
     * screen type and scopes the search to the current channel unless that channel is hidden.
     */
    private void openGlobalSearch(MenuItem item) {
        if (item.getItemId() != android.R.id.home && item.getItemId() == R.id.action_search) {
            ArrayList<ElementPair<View, String>> views = new ArrayList<>();
            Bundle searchParams = new Bundle();
            searchParams.putInt("type_to_open_screen", DeepLinkHelper.DeepLinkScreens.SOCIAL.getValue());
            if (viewModel.getChannel() != null && !viewModel.getChannel().isHidden()) {
                searchParams.putInt("extra_social_channel_id", viewModel.getChannel().getId());
            }
            searchParams.putBoolean("extra_show_global_search", true);
            navigationListener.navigate(GlobalSearchFragment.newInstance(searchParams), views);
        }
    }

    /**
     * Shows the title chosen in bindHeaderViews. It is called again after channel details load and
     * after a theme change.
     */
    public final void loadHashTagLabel() {
        setToolbarTitle(hashTag);
    }

    /**
     * Tints the post button's background, icon and text from the theme. A null button, as before
     * the views are bound, is skipped.
     */
    public final void applyThemeColors() {
        if (postButton != null) {
            postButton.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getButtonBackgroundColor(getActivity())));
            postButton.setIconTint(ColorStateList.valueOf(ThemeHelper.getButtonForegroundColor(getActivity())));
            postButton.setTextColor(ThemeHelper.getButtonForegroundColor(getActivity()));
        }
    }

    @Override
    public Class<SocialChannelFeedViewModel> getViewModelClass() {
        return SocialChannelFeedViewModel.class;
    }

    /**
     * Applies a comment update from another screen to the post whose id matches. Only the first
     * match gets the new count, the new comment list and a refresh() call, and then onComplete
     * redraws just that row. When no post matches, the holder stays at -1 and nothing is redrawn.
     * An exception inside the scan is logged, and the Completable still completes normally.
     */
    public BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int contentId = intent.getIntExtra("extra_content_id", -1);
            final int commentCount = intent.getIntExtra("extra_comment_count", 0);

            // A one-element array is used because the anonymous Action can only capture
            // effectively final locals. It is written in the action and read in onComplete, both
            // on the main thread, after the action has finished.
            final int[] positionHolder = new int[]{-1};

            /* Completing at UI Thread*/
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        ArrayList commentList = intent.getParcelableArrayListExtra("extra_comment_list");
                        Utilities.e("List CommentCount", String.valueOf(commentCount));
                        if (feedList != null && !feedList.isEmpty()) {
                            for (int i = 0; i < feedList.size(); i++) {

                                if (feedList.get(i) != null) {

                                    if (contentId == feedList.get(i).getPostId()) {
                                        feedList.get(i).setCommentCount(commentCount);
                                        feedList.get(i).setComments(commentList);
                                        feedList.get(i).refresh();
                                        positionHolder[0] = i;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            })
                    /* Observing the result at UI Thread */
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            if (contentId != -1 && positionHolder[0] != -1) {
                                feedAdapter.notifyItemChanged(positionHolder[0]);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            logError(e);
                        }
                    });
        }
    };

    /**
     * For a channel whose id is not -1, outside hashtag mode, this picks between the post button
     * and the channel action. A subscribed channel shows the post button, a pending one shows the
     * pending text, and a subscribable one shows the subscribe text. If none of these holds,
     * visibility is left as it is. Without such a channel, a hashtag feed returns at once; any
     * other feed shows the post button only while the view model reports refreshing.
     */
    public final void updateSubscribeButton() {
        if (viewModel.getChannel() != null && viewModel.getChannel().getId() != -1 && TextUtils.isEmpty(viewModel.getHashtag())) {
            if (viewModel.getChannel().isSubscribed()) {
                postButton.setVisibility(View.VISIBLE);
                channelAction.setVisibility(View.GONE);
            } else if (viewModel.getChannel().isPending()) {
                postButton.setVisibility(View.GONE);
                channelAction.setVisibility(View.VISIBLE);
                channelAction.setText(getString(R.string.subscribe_pending));
                channelAction.setClickable(true);
            } else if (viewModel.getChannel().isSubscribable()) {
                postButton.setVisibility(View.GONE);
                channelAction.setVisibility(View.VISIBLE);
                channelAction.setText(getString(R.string.subscribe));
                channelAction.setClickable(true);
            }
        } else {
            if (!TextUtils.isEmpty(viewModel.getHashtag())) {
                return;
            }
            if (viewModel.isRefreshing()) {
                postButton.setVisibility(View.VISIBLE);
                channelAction.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The fragment's arguments are passed to the factory, so the keys written by the factory
        // methods reach the view model.
        return new SocialChannelViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    /**
     * Fills the expanded channel header and the status bar from the channel and the stored style
     * colors. A color of 0 is treated as absent, and the resource defaults are used instead. A
     * value that does not parse makes Color.parseColor throw; like any failure here, that stops
     * the rest of the binding and is only logged. Called when the show animation starts and after
     * channel details load.
     */
    public final void bindChannelHeader() {
        try {
            int bgColor = 0;
            int fgColor = 0;
            HashMap<String, String> styleMap = ThemeHelper.loadStyle(getContext());
            if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
                bgColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            }
            if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
                fgColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            }

            RelativeLayout topRelativeLayout = rootView.findViewById(R.id.rlTop);
            TextView tvTitle = rootView.findViewById(R.id.tvTitle);
            TextView tvDescription = rootView.findViewById(R.id.tvDescription);
            // Lets a long description scroll inside its own view.
            tvDescription.setMovementMethod(new ScrollingMovementMethod());
            UserProfileImageView channelImage = rootView.findViewById(R.id.ivSocialChannel);

            if (bgColor != 0) {
                getActivity().getWindow().setStatusBarColor(bgColor);
            } else {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.blue_status_bar_bg));
            }
            if (!TextUtils.isEmpty(viewModel.getChannel().getDescription())) {
                tvDescription.setVisibility(View.VISIBLE);
                SpannableStringBuilder formattedString = new SpannableStringBuilder(viewModel.getChannel().getDescription());
                formattedString.setSpan(new CustomFontSpan(getContext(), "fonts/roboto_light.ttf"), 0, formattedString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvDescription.setText(formattedString);
            } else {
                tvDescription.setVisibility(View.INVISIBLE);
            }
            SpannableStringBuilder formattedString = new SpannableStringBuilder(viewModel.getChannel().getName());
            formattedString.setSpan(new CustomFontSpan(getContext(), "fonts/roboto_light.ttf"), 0, formattedString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTitle.setText(formattedString);
            if (bgColor != 0) {
                topRelativeLayout.setBackgroundColor(bgColor);
            } else {
                topRelativeLayout.setBackgroundColor(getResources().getColor(R.color.blue_nav_bar_bg));
            }
            // Without a foreground color only the title turns white; the description keeps its
            // layout color.
            if (fgColor != 0) {
                tvTitle.setTextColor(fgColor);
                tvDescription.setTextColor(fgColor);
            } else {
                tvTitle.setTextColor(getResources().getColor(android.R.color.white));
            }
            // The channel name goes with the image url, or with an empty url when the channel has
            // no image or the url is empty.
            channelImage.setNameAndImageUrl(Utilities.getName(viewModel.getChannel().getName(), ""), viewModel.getChannel() != null && viewModel.getChannel().getImage() != null && !TextUtils.isEmpty(viewModel.getChannel().getImage().getUrl()) ? viewModel.getChannel().getImage().getUrl() : "");


        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Makes the overlay visible and clickable, then fades it to full opacity over 300 ms. The
     * header is bound when the fade starts, so each opening shows the latest channel data.
     */
    public final void showChannelDetails() {

        channelDetailsLayout.setVisibility(View.VISIBLE);
        channelDetailsLayout.setClickable(true);
        channelDetailsLayout.animate().alpha(1f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        bindChannelHeader();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


    }

    /**
     * Maps a loading state from either the feed view model or the share view model to loader, menu
     * and theme changes. Completion hides the loader, rebuilds the options menu and stops the
     * refresh spinner. The circular states change the status bar color and then restore the theme.
     */
    public final void applyFeedLoadState(LoadingState state) throws Exception {

        switch (state) {

            case LOADING:
                // The full loader appears only while the list is empty and no pull-to-refresh is
                // running, so paging and refresh do not cover posts that are already shown.
                if (!swipeRefresh.isRefreshing() && !shouldShowToast()) {
                    showLoader();
                }
                break;

            case LOADING_COMPLETED:
                hideLoader();
                getActivity().invalidateOptionsMenu();

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                break;
            case CIRCULAR_LOADING:
                applyStatusBarColor();
                break;
            case CIRCULAR_LOADING_COMPLETED:
                refreshTheme();
                break;

            default:
                break;
        }
    }

    /**
     * Sends tracking for posts newly scrolled into view. With lastRequestedPosition at 0 and a
     * last visible position of 9, pageCount becomes 10 and posts 0 to 9 are sent; a later check at
     * position 14 sends posts 10 to 14. Nothing is sent after scrolling back above the last
     * position sent, or while the list holds fewer than pageCount posts. An empty list reports -1,
     * which gives a pageCount of 0 and sends nothing.
     */
    public final void sendAppTrackingForPage(int lastVisibleItemPosition) throws Exception {

        pageCount = lastVisibleItemPosition + 1;
        if (feedList.size() >= pageCount) {
            if (lastRequestedPosition < pageCount) {
                List<SocialFeedDataModel> list = feedList.subList(lastRequestedPosition, pageCount);
                lastRequestedPosition = pageCount;
                feedViewModel.sendAppTracking(list, TrackingSource.MENU.getValue(), "");
            }
        }
    }

    /**
     * Acts only on event 1. It sets liked, locked and pinned on the local post and redraws the row
     * with the post as payload, which RecyclerView passes to the adapter for a partial bind.
     */
    @Override
    public void onLike(int position, int event, boolean isLiked, boolean pinned) {

        if (event == 1) {
            feedList.get(position).setLiked(isLiked);
            feedList.get(position).setLocked(true);
            feedList.get(position).setPinned(pinned);
            feedAdapter.notifyItemChanged(position, feedList.get(position));
        }

    }

    /**
     * Returns true when any posts are loaded. A true result suppresses the full loader and makes
     * retry do nothing.
     */
    @Override
    public boolean shouldShowToast() {
        if (feedList != null && feedList.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Routes adapter clicks by event code, and ignores codes not listed. Code 8 opens the post's
     * details with its list index, and 16 reads the object as an Integer user id and opens that
     * profile. Code 19 opens the editor with request code 555, 22 opens the feed of the post's
     * channel, and 23 stores the post and requests its external share text. Before details or the
     * editor open, the post's cached text is set to the menu tracking source and its edited text
     * to menuId.
     */
    @Override
    public void onItemClick(int event, Object object, int index) {
        if (event == 8) {
            try {
                SocialFeedDataModel model = (SocialFeedDataModel) object;
                model.setCachedText(TrackingSource.MENU.getValue());
                model.setEditedText(String.valueOf(menuId));
                ArrayList<ElementPair<View, String>> views = new ArrayList<>();
                navigationListener.navigate(SocialFeedDetailsFragment.newInstanceWithPosition(getActivity(), model, model.getPostId(), index, true), views);
            } catch (Exception e) {
                logError(e);
            }
        } else if (event == 16) {
            ArrayList<ElementPair<View, String>> views = new ArrayList<>();
            Bundle profileParams = new Bundle();
            profileParams.putInt("extra_user_id", (Integer) object);
            profileParams.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
            profileParams.putBoolean("ExtraParamsDeepLink", true);
            navigationListener.navigate(ProfileFragment.newInstance(profileParams), views);
        } else if (event == 19) {
            SocialFeedDataModel model = (SocialFeedDataModel) object;
            model.setCachedText(TrackingSource.MENU.getValue());
            model.setEditedText(String.valueOf(menuId));

            // The editor reports back through onActivityResult, with request code 555 and the
            // index passed here.
            PostFeedActivityNew.startForEdit(this, 555, model, index, model.getChannel() != null && model.getChannel() != null ? model.getChannel() : null, true);

        } else if (event == 22) {
            if (object instanceof SocialFeedDataModel) {
                try {
                    if (((SocialFeedDataModel) object).getChannel() != null) {

                        ArrayList<ElementPair<View, String>> views = new ArrayList<>();
                        navigationListener.navigate(SocialFeedFragment.newInstance(((SocialFeedDataModel) object).getChannel()), views);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        } else if (event == 23) {
            if (object instanceof SocialFeedDataModel) {
                try {
                    SocialFeedDataModel model = (SocialFeedDataModel) object;
                    selectedFeed=model;

                    channelViewModel.fetchExternalShare(model.getPostId());
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Inflates into the fragment's own toolbar, not into the supplied menu. Clearing first stops
     * the invalidateOptionsMenu calls made after loads from stacking duplicate items. A hashtag
     * feed gets no items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }

            if (TextUtils.isEmpty(viewModel.getHashtag())) {
                toolbar.inflateMenu(R.menu.menu_idea);
                Menu fMenu = toolbar.getMenu();
                if (fMenu != null) {
                    tintMenuIcons(fMenu);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Pull-to-refresh resets paging to position 0. When that page arrives, observeFeedList clears
     * the old posts before adding the new ones.
     */
    @Override
    public void onRefresh() {
        try {
            viewModel.setPosition(0);
            requestFeedPage();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Applies post changes broadcast by any screen, this one included. For events 1, 6, 555, 11
     * and 12 it builds the broadcast post's spanned text and puts it in place of the first post
     * with the same id, unless isRefreshing marks the broadcast as this fragment's own. Event 5
     * removes the matching post; event 13 inserts a post at the top and scrolls there.
     * LocalBroadcastManager delivers on the main thread after sendBroadcast returns, so local
     * changes made right after sending are already done when this runs.
     */
    public BroadcastReceiver feedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int event = intent.getIntExtra("extra_social_feed_action", -1);
                int id = intent.getIntExtra("extra_social_feed_id", -1);
                if (event == 1 || event == 6 || event == 555 || event == 11 || event == 12) {
                    if (feedList != null && !feedList.isEmpty()) {
                        if (!isRefreshing) {
                            for (int i = 0; i < feedList.size(); i++) {
                                if (feedList.get(i) != null) {
                                    if (feedList.get(i).getPostId() == id) {
                                        SocialFeedDataModel model = intent.getParcelableExtra("extra_social_feed");
                                        model.buildRawSpannedText(getActivity(), true);
                                        feedList.set(i, model);
                                        if (feedAdapter != null) {
                                            feedAdapter.notifyItemChanged(i);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Cleared whether or not a post matched, so one own broadcast is skipped
                        // at most. The flag stays set when the list is empty or the event is of
                        // another kind.
                        isRefreshing = false;
                    }
                } else if (event == 5) {
                    if (feedList != null && !feedList.isEmpty()) {
                        for (int i = 0; i < feedList.size(); i++) {
                            if (feedList.get(i).getPostId() == id) {
                                feedList.remove(feedList.get(i));
                                if (feedAdapter != null) {
                                    feedAdapter.notifyItemRemoved(i);
                                }
                                break;
                            }
                        }
                    }
                } else if (event == 13) {
                    SocialFeedDataModel model = intent.getParcelableExtra("extra_social_feed");

                    if (model != null && feedList != null) {
                        feedList.add(0, model);
                        if (feedAdapter != null) {
                            // Inserting at index 0 moves every existing row down by one, so the
                            // whole list is redrawn.
                            feedAdapter.notifyDataSetChanged();
                        }
                        if (feedRecycler != null) {
                            feedRecycler.scrollToPosition(0);
                        }
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    };

    /**
     * Matches the registration in initFeedViews, so broadcasts stop reaching this fragment once
     * its view is gone.
     */
    @Override
    public void onDestroyView() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(feedUpdateReceiver);
            localBroadcastManager.unregisterReceiver(commentUpdateReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Unregisters both receivers again during destruction; any failure is only logged.
     */
    @Override
    public void onDestroy() {
        try {
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(feedUpdateReceiver);
                localBroadcastManager.unregisterReceiver(commentUpdateReceiver);
            }
        } catch (Exception e) {
            logError(e);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles results from the editor (request 555) and the composer (request 10), both started by
     * this fragment. Either way, the returned post's spanned text is built first. Its channel
     * label is hidden when the post belongs to the channel this feed shows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 555 && data != null) {
                try {
                    if (getActivity() != null) {
                        SocialFeedDataModel model = data.getParcelableExtra("extra_param_result_key");

                        if (model != null) {
                            model.buildRawSpannedText(getActivity(), true);
                            try {
                                if (model.getChannel() != null && viewModel.getChannel() != null && model.getChannel().getId() == viewModel.getChannel().getId()
                                        ) {
                                    model.setChannelVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                Utilities.Log(e);
                            }

                            // A position outside the list, including the default of -1, makes set
                            // throw, and the exception is logged. Only a position other than -1 is
                            // redrawn.
                            int position = data.getIntExtra("socialFeedPosition", -1);
                            try {
                                feedList.set(position, model);

                            } catch (Exception e) {
                                Utilities.Log(e);
                            }

                            if (position != -1) {
                                feedAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }

            } else if (requestCode == 10) {
                try {
                    SocialFeedDataModel model = data.getParcelableExtra("extra_social_feed");

                    model.buildRawSpannedText(getActivity(), true);
                    try {
                        if (model.getChannel() != null && viewModel.getChannel() != null && model.getChannel().getId() == viewModel.getChannel().getId()
                                ) {
                            model.setChannelVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                    // The new post is added only when it belongs to the channel shown, or when
                    // neither the feed nor the post has a channel.
                    if (
                            (viewModel.getChannel() == null && model.getChannel() == null) ||
                                    (viewModel.getChannel() != null && model.getChannel() != null && viewModel.getChannel().getId() == model.getChannel().getId())) {
                        viewModel.addPost(model);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void refreshChannelData() {
        ((SocialChannelFeedViewModel) viewModel).loadChannelDetails();
    }

    /**
     * While no posts are shown, reloads the channel details and the first page; while posts are
     * present, it does nothing.
     */
    @Override
    public void retry() {
        if (!shouldShowToast()) {
            refreshChannelData();
            onRefresh();
        }
    }

    /**
     * Reads menu_id and applies the stored preferences in a separate try, so a failure there does
     * not stop view setup. The views, the header and then the title are bound in that order.
     * initFeedViews finds the views that bindHeaderViews uses, and bindHeaderViews sets the title
     * that loadHashTagLabel shows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            boolean canSubmit = getArguments().getBoolean("extra_can_submit", false);
            menuId = getArguments().getInt("menu_id", 0);
            android.content.SharedPreferences preferences = AppPreferences.getInstance(getActivity());
            ActionHelper.applyPreferences(getActivity(), preferences);
        } catch (Exception e) {
            logError(e);
        }
        try {
            rootView = view;
            initFeedViews(rootView);
            bindHeaderViews();
            loadHashTagLabel();

        } catch (Exception e) {
            Utilities.Log(e);
        }


    }

    /**
     * Re-evaluates the post and subscribe controls each time the refresh LiveData emits, whatever
     * the value.
     */
    public final void observeSubscribeStateChanges() {
        ((SocialChannelFeedViewModel) viewModel).getRefreshLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                try {
                    updateSubscribeButton();
                } catch (Exception exception) {
                    logError(exception);
                }
            }
        });
    }

    /**
     * Finds the views, builds the list and adapter, registers the receivers and observers, then
     * requests the first page. The order matters: layoutManager must exist before
     * initEndlessScroll captures it, and both view models before the observers that use them. The
     * observers are bound to the view lifecycle, so a recreated view registers new ones.
     */
    public final void initFeedViews(View view) throws Exception {
        toolbar = view.findViewById(R.id.app_bar);
        hashTagView = view.findViewById(R.id.tvHashTag);
        hashTagLayout = view.findViewById(R.id.llHashTag);
        View divider = view.findViewById(R.id.channelDivider);
        channelDetailsLayout = view.findViewById(R.id.rlSocialChannelDetails);
        feedRecycler = view.findViewById(R.id.rvSocialFeed);
        LinearLayout llSelection = view.findViewById(R.id.llSelection);
        LinearLayout rlFilterChannel = view.findViewById(R.id.rlFilterChannel);
        channelNewLayout = view.findViewById(R.id.rlSocialChannelNew);

        channelImage = view.findViewById(R.id.ivSocialChannelImage);
        channelTitle = view.findViewById(R.id.tvSocialChannelTitle);
        RelativeLayout rlActions = view.findViewById(R.id.rlActions);
        channelAction = view.findViewById(R.id.tvSocialChannelAction);
        TextView tvLeaveAccept = view.findViewById(R.id.tvSocialLeaveAccept);
        postButton = view.findViewById(R.id.fabPost);
        postButton.setText(getString(R.string.submit) + " " + getString(R.string.social_post));

        postButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
        postButton.extend();

        layoutManager = new LinearLayoutManager(getContext());
        feedRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) feedRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        feedAdapter = new SocialFeedAdapter(getContext(), feedList, this, this);
        feedRecycler.setAdapter(feedAdapter);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_socialfeed_item));
        feedRecycler.addItemDecoration(itemDecor);
        feedRecycler.setItemAnimator(null);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        scrollTopButton = view.findViewById(R.id.fbScrollTop);
        // The button starts hidden; scrolling up once the scroll offset is at least 500 shows it.
        scrollTopButton.hide();

        // The receivers are registered here and unregistered in onDestroyView, so each view
        // registers them once. They check feedAdapter for null.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(feedUpdateReceiver, new IntentFilter("social_feed_object_update_action"));
        localBroadcastManager.registerReceiver(commentUpdateReceiver, new IntentFilter("action_comment_update"));
        scrollTopButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
        channelNewLayout.setOnClickListener(new ClickListenerWrapper(this::onClick));
        channelDetailsLayout.setOnClickListener(new ClickListenerWrapper(this::onClick));
        postButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
        channelAction.setOnClickListener(new ClickListenerWrapper(this::onClick));

        initEndlessScroll();

        feedRecycler.addOnScrollListener(endlessScrollListener);

        feedViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
        channelViewModel = ViewModelProviders.of(this).get(ContentViewModel2.class);
        applyThemeColors();
        observeFeedState();
        observeChannelFeedState();
        observeChannelState();
        observeErrors();
        observeFeedList();
        observeExternalShare();
        observeSubscribeStateChanges();
        requestFeedPage();

        // Channel details are fetched only when the channel's id is not -1.
        if (viewModel.getChannel() != null && viewModel.getChannel().getId() != -1) {
            refreshChannelData();
        }
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getToolbarBgColor());
        }

    }

    /**
     * Builds the paging listener over layoutManager. Each load-more raises the view model's
     * position by one and requests that page, and hasMore decides whether more loads happen. The
     * refresh gesture is disabled while the list scrolls and enabled again when it settles.
     * Tracking runs when scrolling stops and on each scroll up.
     */
    public final void initEndlessScroll() {
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public boolean hasMore() {
                return viewModel.hasMoreDataFlag();
            }

            @Override
            public void onScrollDown() {
                if (scrollTopButton != null) {
                    setFabVisibilityInternal(scrollTopButton, true);
                }
            }

            @Override
            public void onLoadMore() {
                // The position grows by one per load, not by the page size: after two loads it is
                // 2, and the request's offset is "2".
                viewModel.setPosition(viewModel.getPosition() + 1);
                requestFeedPage();

            }

            @Override
            public void onScrollStarted() {
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onScrollIdle() {
                try {
                    if (swipeRefresh != null) {
                        swipeRefresh.setEnabled(true);
                    }
                    sendAppTrackingForPage(layoutManager.findLastVisibleItemPosition());
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScrollUp() {
                try {

                    if (feedRecycler != null && feedRecycler.computeVerticalScrollOffset() >= 500 && scrollTopButton != null) {
                        setFabVisibilityInternal(scrollTopButton, false);
                    }

                    // On a scroll up, the largest visible position reported by the listener is
                    // used as the last visible item.
                    sendAppTrackingForPage(Collections.max(endlessScrollListener.getVisiblePositions()));
                } catch (Exception e) {
                    logError(e);
                }

            }


        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_feed;
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Drives the channel action through the subscription and channel-detail states. While
     * subscribing, the action shows the pending text and cannot be clicked, and onClick subscribes
     * only on the subscribe text, so no second request can start. On completion the action can be
     * clicked again. A successful subscribe marks the channel subscribed and shows a toast;
     * otherwise the subscribe text comes back. Loaded channel details rebuild the menu, reset the
     * title and rebind the header.
     */
    public final void applySubscribeState(ActionLoadingState state) throws Exception {
        switch (state) {
            case LOADING_STARTED_SUBSCRIBE_CHANNEL:
                channelAction.setText(getString(R.string.subscribe_pending));
                channelAction.setClickable(false);
                showLoader();
                break;

            case LOADING_COMPLETED_SUBSCRIBE_CHANNEL:
                channelAction.setClickable(true);
                if (viewModel.isChannelSubscribed()) {
                    viewModel.getChannel().setSubscribed(true);
                    Toast.makeText(getContext(), getString(R.string.channel_subscribe), Toast.LENGTH_LONG).show();
                } else {
                    channelAction.setText(getString(R.string.subscribe));
                }
                hideLoader();
                break;

            case LOADING_COMPLETED_GET_CHANNEL_DETAILS:
                getActivity().invalidateOptionsMenu();
                loadHashTagLabel();
                if (viewModel.getChannel() != null) {
                    bindChannelHeader();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the composer with request code 10, for the current channel when there is one; the new
     * post comes back through onActivityResult.
     */
    public final void openPostComposer() {
        if (viewModel.getChannel() != null) {
            PostFeedActivityNew.startForChannel(this, 10, viewModel.getChannel(), true);
        } else {
            PostFeedActivityNew.startWithTitle(this, "", 10);
        }
    }

    /**
     * Passes each action state from the feed view model to applySubscribeState and logs any
     * failure.
     */
    public final void observeChannelState() throws NullPointerException {

        ((SocialChannelFeedViewModel) viewModel).getActionStateLiveData().observe(getViewLifecycleOwner(), new Observer<ActionLoadingState>() {
            @Override
            public void onChanged(ActionLoadingState state) {
                try {
                    applySubscribeState(state);

                } catch (Exception throwable) {
                    logError(throwable);
                }
            }
        });
    }

    /**
     * When the response carries data, the removal is broadcast with the post before the post is
     * taken out locally. Because delivery comes later, this feed's receiver then finds the post
     * already gone, while other screens remove it. When the list ends up empty, an empty page is
     * posted so that observeFeedList shows the empty-content message.
     */
    public final void removeFeedItem(int position, BaseModel<SocialFeedDataModel> feedObject1) {
        try {
            if (feedObject1.getData() != null) {
                broadcastFeedUpdate(feedList.get(position), 5);
                feedList.remove(position);
                feedAdapter.notifyItemRemoved(position);
            }
            if (feedList == null || (feedList != null && feedList.size() == 0)) {
                ((SocialChannelFeedViewModel) viewModel).getPostsLiveData().postValue(new ArrayList<>());
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * For each feed error, the paging footer is removed and the scroll-top button hidden. An HTTP
     * 401 then goes to handleUnauthorized, and any other error to handleError.
     */
    public final void observeErrors() {
        ((SocialChannelFeedViewModel) viewModel).getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (feedAdapter != null) {
                        feedAdapter.removeLoadingFooter();
                    }
                    setFabVisibilityInternal(scrollTopButton, true);
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                        handleUnauthorized();
                    } else {

                        handleError(throwable);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Finishes a share started by item event 23. The fetched text becomes the post's draft text,
     * the post is shared, and the selection is cleared. With no selection, as when LiveData
     * replays its last value to the observer of a recreated view, the emission is ignored.
     */
    public final void observeExternalShare() {
        channelViewModel.getExternalShare().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare share) {
                try {
                    if (selectedFeed == null) {
                        return;
                    }
                    selectedFeed.setDraftText(share.getShareText());

                    SessionManager.shareFeed(getActivity(), selectedFeed);
                    selectedFeed = null;

                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeChannelFeedState() throws NullPointerException {

        // Loading states for the share request go through the same handler as the feed's own
        // states.
        channelViewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    applyFeedLoadState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }

            }
        });

    }

    public final void observeFeedState() throws NullPointerException {
        ((SocialChannelFeedViewModel) viewModel).getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    applyFeedLoadState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }

            }
        });

    }

    /**
     * Merges each page into feedList. The loading footer is removed before the merge and added
     * back when the view model reports more data. A page at position 0 replaces the current posts
     * and later pages append, so an empty later page changes nothing but still redraws the list.
     */
    public final void observeFeedList() throws NullPointerException {
        ((SocialChannelFeedViewModel) viewModel).getPostsLiveData().observe(getViewLifecycleOwner(), new Observer<List<SocialFeedDataModel>>() {
            @Override
            public void onChanged(List<SocialFeedDataModel> feedDataModels) {
                hideLoader();
                feedAdapter.removeLoadingFooter();
                if (viewModel.getPosition() == 0 && feedList != null && !feedList.isEmpty()) {
                    feedList.clear();
                }
                feedList.addAll(feedDataModels);
                feedAdapter.notifyDataSetChanged();
                if (((SocialChannelFeedViewModel) viewModel).hasMoreDataFlag()) {

                    feedAdapter.addLoadingFooter();
                }
                // When the merged list is still empty, an error view with the label-based empty
                // message is shown.
                if (feedList == null || (feedList != null && feedList.size() == 0)) {
                    NoContentException ncException = new NoContentException(getActivity().getResources().getString(R.string.empty_message, ((SocialChannelFeedViewModel) viewModel).getLabel()), ErrorType.ERROR_VIEW);
                    handleError(ncException);
                }

            }
        });
    }

    /**
     * When the response carries data, marks the post flagged, shows a toast and broadcasts event
     * 6; onAction redraws the row.
     */
    public final void flagFeedItem(int position, BaseModel<SocialFeedDataModel> feedObject) {
        if (feedObject.getData() != null) {
            feedList.get(position).setFlagged(true);
            Toast.makeText(getContext(), getString(R.string.post_flagged), Toast.LENGTH_SHORT).show();
            broadcastFeedUpdate(feedList.get(position), 6);
        }
    }

    /**
     * Copies the like state from the response: the count, the liked flag and its visibility, with
     * pinned cleared and locked set. The liked-users list is replaced in place when the response
     * has users, and is created first if it is missing; an empty or missing list in the response
     * leaves the old users. The change is broadcast as event 1, which this feed's own receiver
     * skips. The response data must not be null.
     */
    public final void updateFeedItem(int position, BaseModel<SocialFeedDataModel> feedObject) {
        SocialFeedDataModel feedDataModel = feedObject.getData();
        feedList.get(position).setLikeCount(feedDataModel.getLikeCount());
        feedList.get(position).setLiked(feedDataModel.isLiked());
        feedList.get(position).setPinned(false);
        feedList.get(position).setLikeVisibility(feedDataModel.getLikeVisibility());
        feedList.get(position).setLocked(true);
        if (feedDataModel.getLikedUsers() != null && !feedDataModel.getLikedUsers().isEmpty()) {
            if (feedList.get(position).getLikedUsers() != null)
                feedList.get(position).getLikedUsers().clear();
            else {
                feedList.get(position).setLikedUsers(new ArrayList<>());
            }

            feedList.get(position).getLikedUsers().addAll(feedDataModel.getLikedUsers());
        }
        broadcastFeedUpdate(feedList.get(position), 1);

    }

    /**
     * Shows a translation only when the response is expanded and carries translated text, and
     * builds that text's spanned form. Every other case, including a null response or null data,
     * collapses the post.
     */
    public final void updateFeedItemMedia(int position, BaseModel<SocialFeedDataModel> feedObject) {
        if (feedObject != null && feedObject.getData() != null) {
            if (feedObject.getData().isExpanded() && !TextUtils.isEmpty(feedObject.getData().getTranslatedText())) {
                feedList.get(position).setTranslatedText(feedObject.getData().getTranslatedText());
                feedList.get(position).buildTranslatedSpannedText(getActivity(), true);
                feedList.get(position).setExpanded(true);
            } else {
                feedList.get(position).setExpanded(false);
            }
        } else {
            feedList.get(position).setExpanded(false);
        }
    }

    /**
     * Sets isRefreshing before sending, so feedUpdateReceiver skips this fragment's own
     * replace-style echo. The post, its id and the event code go under the extras the receiver
     * reads.
     */
    public final void broadcastFeedUpdate(SocialFeedDataModel model, int event) {
        try {
            isRefreshing = true;
            Intent i = new Intent("social_feed_object_update_action");
            i.putExtra("extra_social_feed", model);
            i.putExtra("extra_social_feed_id", model.getPostId());
            i.putExtra("extra_social_feed_action", event);
            localBroadcastManager.sendBroadcast(i);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Applies results of adapter actions by event code. Code 1 updates the like state, 5 removes
     * the post, 14 toggles the translation and 6 flags the post. Changed rows redraw with the post
     * as payload, while a removal redraws the whole list; failures are logged.
     */
    @Override
    public void onAction(int position, int event, BaseModel<SocialFeedDataModel> feedObject) {
        try {
            if (event == 1) {
                updateFeedItem(position, feedObject);
                feedAdapter.notifyItemChanged(position, feedList.get(position));
            } else if (event == 5) {
                removeFeedItem(position, feedObject);
                feedAdapter.notifyDataSetChanged();
            } else if (event == 14) {
                updateFeedItemMedia(position, feedObject);
                feedAdapter.notifyItemChanged(position, feedList.get(position));
            } else if (event == 6) {
                flagFeedItem(position, feedObject);
                feedAdapter.notifyItemChanged(position, feedList.get(position));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Requests the page at the view model's current position, with the filters from
     * buildFeedQueryParams.
     */
    public final void requestFeedPage() {

        ((SocialChannelFeedViewModel) viewModel).loadPosts(buildFeedQueryParams());

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Search handling goes to the app executor, and the base result is returned without
        // waiting for it.
        AppExecutors.getInstance().execute(() -> openGlobalSearch(item));

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request filters. The offset is the view model's position, userId is added unless
     * it is -1, and a hashtag is added with every "#" removed, so "#summer" becomes "summer". A
     * channel whose id is not -1 takes precedence over the menu options. Without one, options type
     * 4 adds segmented=true, and type 5 with at least one group adds the group ids as text.
     */
    public final Map<String, String> buildFeedQueryParams() {
        Map<String, String> params = new HashMap<>();
        params.put("offset", viewModel.getPosition() + "");

        if (viewModel.getUserId() != -1) {
            params.put("userId", String.valueOf(viewModel.getUserId()));
        }

        if (!TextUtils.isEmpty(viewModel.getHashtag())) {
            params.put("hashTag", String.valueOf(viewModel.getHashtag().replace("#", "")));
        }

        if (viewModel.getChannel() != null && viewModel.getChannel().getId() != -1) {
            params.put("socialChannelId", String.valueOf(viewModel.getChannel().getId()));
        } else if (viewModel.getMenuOptions() != null && viewModel.getMenuOptions().getType() != null) {

            if (viewModel.getMenuOptions().getType().intValue() == 4) {
                params.put("segmented", "true");
            } else if (viewModel.getMenuOptions().getType().intValue() == 5 && viewModel.getMenuOptions().getGroups() != null && viewModel.getMenuOptions().getGroups().size() > 0) {
                params.put("userGroupIds", "" + viewModel.getMenuOptions().getGroupIds());
            }
        }
        return params;
    }

    /**
     * Picks the toolbar title and which header rows show. A hashtag feed uses the hashtag as the
     * title and hides the hashtag layout. Other feeds hide the hashtag text and use the label
     * argument, or the social string when the label is empty. The compact channel row shows only
     * for a channel that exists and is not hidden.
     */
    public final void bindHeaderViews() throws NullPointerException {

        if (!TextUtils.isEmpty(viewModel.getHashtag())) {
            hashTag = viewModel.getHashtag();
            hashTagLayout.setVisibility(View.GONE);
        } else {
            hashTagView.setVisibility(View.GONE);
            hashTag = !TextUtils.isEmpty(getArguments().getString("extra_label")) ? getArguments().getString("extra_label") : getString(R.string.social);
        }

        if (viewModel.getChannel() != null && !viewModel.getChannel().isHidden()) {
            channelTitle.setText(viewModel.getChannel().getName());

            channelImage.setNameAndImageUrl(Utilities.getName(viewModel.getChannel().getName(), " "), viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage().getUrl() : "");
            channelNewLayout.setVisibility(View.VISIBLE);
        } else {
            channelNewLayout.setVisibility(View.GONE);
        }


    }

    /**
     * A true hide sets the button to GONE and false makes it visible; a null button is ignored.
     */
    public final void setFabVisibilityInternal(FloatingActionButton fab, boolean hide) {
        if (fab != null) {
            if (hide) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dispatches clicks for the views wired in initFeedViews; any other view goes to the base
     * class.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fbScrollTop) {

            if (feedList != null && !feedList.isEmpty()) {
                // Holds the last visible position. Above 10 the list jumps to the top and the
                // button hides; otherwise it scrolls smoothly. For example, 25 jumps and 6
                // animates.
                int firstVisibleItemPos = layoutManager.findLastVisibleItemPosition();
                if (firstVisibleItemPos > 10) {
                    feedRecycler.getLayoutManager().scrollToPosition(0);
                    setFabVisibilityInternal(scrollTopButton, true);
                } else {
                    feedRecycler.getLayoutManager().smoothScrollToPosition(feedRecycler, null, 0);
                }
            }

        } else if (v == channelNewLayout) {

            if (viewModel.getChannel() != null && viewModel.getChannel().getId() != -1) {
                showChannelDetails();
            }

        } else if (v == channelDetailsLayout) {
            hideChannelDetails();
        } else if (v == postButton) {
            openPostComposer();
        } else if (v == channelAction) {
            // Subscribes only while the action shows the subscribe text, compared trimmed and
            // ignoring case, so a tap on the pending text does nothing.
            if (channelAction.getText().toString().trim().equalsIgnoreCase(getString(R.string.subscribe))) {
                try {
                    if (viewModel.getChannel() != null) {
                        ((SocialChannelFeedViewModel) viewModel).subscribeChannel(viewModel.getChannel().getId());
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        } else
            super.onClick(v);
    }

    /**
     * Fades the overlay out over 200 ms. Only when the fade ends is it made unclickable and GONE,
     * so a tap during the fade still reaches onClick and starts the fade again.
     */
    public final void hideChannelDetails() {

        channelDetailsLayout.animate().alpha(0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        channelDetailsLayout.setClickable(false);
                        channelDetailsLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }

    @Override
    public void onMentionClicked(LinkMode mode, String mention, SocialFeedDataModel feedDataModel) {

    }

    /**
     * Reapplies the button colors and the title after a theme change; failures are logged.
     */
    @Override
    public void onThemeUpdated() {
        try {
            applyThemeColors();
            setToolbarTitle(hashTag);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

}
