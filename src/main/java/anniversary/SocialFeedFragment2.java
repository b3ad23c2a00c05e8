/*
 * Shows a paged social feed tab whose paging, channel, sort and cursor state live in the
 * ChannelViewModel held as viewModel. initViews4 attaches LiveData observers, so fetch states,
 * feed pages, channel lists, errors and refresh signals all flow back into the views. Channel
 * picks, sort changes, swipes and reaching the list end reset or advance the page and call
 * fetchFeedPage; observeFeedList replaces the list on page 0 and appends on later pages. feedList
 * is the adapter's own list and is changed in place, so each change is followed by a notify. Item
 * edits travel as local broadcasts, with feedUpdatePending marking this fragment's own sends.
 * DashboardActivity's poll view model drives a new-posts banner.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cybenex.appactivitytrackor.models.TrackingType;
import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.PollRequestSocialFeed;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETab;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETabSort;
import com.cybenex.network.ActionLoadingState;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import feed.SocialFeedAdapter;
import app.analytics.AnalyticsViewModel;
import app.channel.ChannelViewModel;
import app.channel.ChannelViewModelFactory;
import app.res.ColorIds;
import core.R;
import android.drawable.ids.DrawableIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.PluralIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import androidx.core.content.ContextCompat;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import socialchannels.SocialChannelListener;
import callbacks.ContentListProvider;
import app.content3.ContentViewModel2;
import design.ColorRes;
import dialogs.SocialChannelsDialog;
import io.reactivex.disposables.Disposable;
import errors.ErrorType;
import errors.NoContentException;
import listeners.FeedActionListener;
import app.util.DateFormatter;
import io.reactivex.functions.Action;
import app.util.AppExecutors;
import app.util.ClickListenerWrapper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.links.OnMentionClickListener;
import preferences.AppPreferences;
import app.recycler.EndlessScrollCallbacks;
import app.recycler.EndlessScrollListener;
import sortdialog.SortDialogFragment;
import dashboard.listeners.SortListener;
import spans.CustomFontSpan;
import app.theme.ThemeHelper;
import item.ItemState;
import item.TourOverlayHelper;
import transition.ElementPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Through its generic parameter, viewModel is typed as ChannelViewModel. The implemented
 * interfaces let the swipe layout, the adapter, the sort dialog and the channel dialog call
 * straight back into this fragment.
 */
public class SocialFeedFragment2 extends BaseFragment2<ChannelViewModel> implements
        SwipeRefreshLayout.OnRefreshListener, FeedActionListener, OnMentionClickListener, ContentListProvider, SortListener, SocialChannelListener {

    public Toolbar appBar;
    public TextView hashTagText;
    public LinearLayout hashTagLayout;
    public View fragmentView;
    /**
     * One past the position passed to trackVisibleFeedItems. Together with trackedFeedPage it
     * bounds the half-open slice of feedList whose impressions are reported next.
     */
    public int feedPage = 0;
    /**
     * Count of leading feed items already reported as impressions. It only grows in this class;
     * nothing here lowers it when the list is cleared or refilled.
     */
    public int trackedFeedPage = 0;

    public RelativeLayout channelCentreLayout;
    public LinearLayout channelFilterLayout;
    public LinearLayout channelActionsLayout;
    public RelativeLayout channelHeader;
    public ImageView filterIcon;
    public TextView filterText;
    public TextView sortText;
    public ImageView sortIcon;
    public TextView channelActionText;

    public TextView channelLeaveAcceptText;
    public RecyclerView feedRecyclerView;
    public LinearLayoutManager feedLayoutManager;
    public SocialFeedAdapter feedAdapter;
    /**
     * This same instance is handed to SocialFeedAdapter in initViews4, so clear, add, set and
     * remove here change what the adapter draws. Each change needs a matching notify call.
     */
    public ArrayList<SocialFeedDataModel> feedList = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public FloatingActionButton scrollTopButton;
    public EndlessScrollListener scrollListener;
    public RelativeLayout channelDetailsOverlay;
    public LinearLayout channelHeaderContainer;
    public ImageView channelCloseButton;
    public LocalBroadcastManager broadcastManager;
    public ExtendedFloatingActionButton postButton;
    public UserProfileImageView channelImage;
    public TextView channelTitle;
    public AnalyticsViewModel feedTrackingViewModel;
    /**
     * Set by broadcastFeedUpdate just before it sends and cleared by feedUpdateReceiver. The
     * receiver uses it to skip replacing an item with its own echoed broadcast.
     */
    public boolean feedUpdatePending;
    /**
     * Replaced on every showChannelPicker call. observeChannelPicker reads it to select a row and
     * close it after a join position arrives.
     */
    public SocialChannelsDialog channelPickerDialog;
    public UserProfileImageView channelCentreImage;
    public TextView channelCentreTitle;
    public TextView channelCentreJoinButton;
    public TextView newPostsText;
    public LinearLayout newItemsLayout;
    public ImageView newPostIcon;
    /**
     * A second view model, separate from viewModel, used only for share links and for its loading
     * state.
     */
    public ContentViewModel2 channelViewModel;
    /**
     * Read from the "tab_position" argument in onCreate and passed to the toolbar setup each time
     * the theme is applied.
     */
    public int tabPosition;

    /**
     * The post whose share link was last requested through action 23. observeShareEvents writes
     * the returned URL onto it, so only the most recent request is kept.
     */
    public SocialFeedDataModel sharedFeedModel;

    /**
     * Keeps the position in the arguments Bundle rather than a constructor parameter, because
     * Android restores fragment arguments when it re-creates the fragment; onCreate reads the
     * value back.
     */
    public static SocialFeedFragment2 newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("tab_position", position);
        SocialFeedFragment2 fragment = new SocialFeedFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Colours the extended post button's background, icon and label from ThemeHelper's button
     * colours. The null check allows this to run before initViews4 has bound the button.
     */
    public final void applyThemeColors() {
        if (postButton != null) {
            postButton.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getButtonBackgroundColor(getActivity())));
            postButton.setIconTint(ColorStateList.valueOf(ThemeHelper.getButtonForegroundColor(getActivity())));
            postButton.setTextColor(ThemeHelper.getButtonForegroundColor(getActivity()));
        }


    }

    /**
     * Acts only when a real channel is selected (not null, id not -1) and no hashtag filter is
     * set. For membership channels, a joined channel that allows leaving shows the leave label;
     * otherwise the centre join panel is shown. Then subscription state decides the action row:
     * subscribed recomputes posting, pending shows the pending text, subscribable shows the
     * subscribe text, and anything else hides the post button. With no real channel and no
     * hashtag, only posting is recomputed, and only when the view model asks for a refresh.
     */
    public final void updateChannelHeaderState(boolean isChannelChange) {
        if (viewModel.getChannel() != null && viewModel.getChannel().getId() != -1
                && TextUtils.isEmpty(viewModel.getHashtag()))
        {
            if (viewModel.getChannel().isMembershipEnabled())
            {
                channelLeaveAcceptText.setVisibility(View.VISIBLE);
                if (viewModel.getChannel().isLeaveAllowed() && viewModel.getChannel().isJoined()) {
                    channelLeaveAcceptText.setText(getString(StringResourceIds.leave_channel));
                    channelLeaveAcceptText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.color_leave_channel));
                    channelLeaveAcceptText.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.color_bg_leave_channel));
                    //hide channel centre layout
                    channelCentreLayout.setVisibility(View.GONE);
                    // observeRefreshEvents passes true. The feed is reloaded only for a joined
                    // channel; an unjoined one shows the centre join panel instead of posts.
                    if(isChannelChange) {
                        onRefresh();
                    }
                } else {
                    // The label text is reset to join but then hidden, because the centre panel's
                    // join button takes over for channels that are not joined.
                    channelLeaveAcceptText.setText(StringResourceIds.join);
                    channelLeaveAcceptText.setVisibility(View.GONE);
                    channelLeaveAcceptText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.social_feed_username_color));
                    channelLeaveAcceptText.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.social_channel_join_bg));
                    // Clears any empty-state view so it does not sit over the centre join panel.
                    hideEmptyState();
                    //show channel centre
                    channelCentreLayout.setVisibility(View.VISIBLE);
                    // When the channel has no image object, an empty URL is passed, so the view
                    // falls back to the name alone.
                    channelCentreImage.setNameAndImageUrl(Utilities.getName(viewModel.getChannel().getName(), " "), viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage().getUrl() : "");
                    channelCentreTitle.setText(viewModel.getChannel().getName());
                }

            } else {
                // Without membership, joining and leaving do not apply, so the leave/join label
                // stays hidden.
                channelLeaveAcceptText.setVisibility(View.GONE);
            }
            if (viewModel.getChannel().isSubscribed()) {
                updatePostButtonState();
            } else if (viewModel.getChannel().isSubscriptionPending()) {
                channelActionsLayout.setVisibility(View.VISIBLE);
                channelActionText.setText(getString(StringResourceIds.subscribe_pending));
                channelActionText.setVisibility(View.VISIBLE);
            } else if (viewModel.getChannel().isSubscribable()) {
                channelActionsLayout.setVisibility(View.VISIBLE);
                String datatext = getString(StringResourceIds.subscribe);
                // The subscribe string may contain line breaks, which are turned into spaces here.
                // The click handler in initViews4 makes the same replacement before comparing, so
                // the two must change together.
                datatext = datatext.replace("\n", " ");
                channelActionText.setText(datatext);
                channelActionText.setVisibility(View.VISIBLE);
            } else {
                // The channel is neither subscribed, pending nor subscribable, so posting is
                // hidden outright instead of going through updatePostButtonState.
                postButton.setVisibility(View.GONE);
            }
        } else if (TextUtils.isEmpty(viewModel.getHashtag())){
            if (viewModel.getShouldRefresh()) {
                updatePostButtonState();
            }
        }
    }
    @Override
    public Class<ChannelViewModel> getViewModelClass() {
        return ChannelViewModel.class;
    }

    /**
     * Wraps the filter entry from createFilterTooltip in a list and shows it through
     * TourOverlayHelper, anchored on the ViewIds target and skip views. The dismiss callback does
     * nothing.
     */
    public final void showFilterTooltip() {
        ArrayList<ItemState> stateArrayList = new ArrayList<>();
        stateArrayList.add(createFilterTooltip());


        if (!stateArrayList.isEmpty()) {
            TourOverlayHelper.show(getActivity(), stateArrayList, ViewIds.targetLayout1, ViewIds.btnSkip1, new TourOverlayHelper.OnTourDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    /**
     * Hands the application, the activity and this fragment's arguments to
     * ChannelViewModelFactory, so values the creator stored in the arguments reach the view model.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ChannelViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public void onThemeUpdated() {
        // Reapplies the post button colours, then the toolbar and banner colours, for a theme
        // change after the views exist.
        applyThemeColors();

        // appBar is null until initViews4 has run, so the toolbar is restyled only once views are
        // bound.
        if (appBar != null)
            ThemeHelper.setupInteractionToolbar(SocialFeedFragment2.this, appBar, getString(StringResourceIds.social), tabPosition);
        // Restyling failures are logged and not rethrown, so a bad theme value cannot break the
        // caller's theme update.
        try {
            if (newItemsLayout != null) {
                ThemeHelper.setStateListFillAndText(newItemsLayout, ThemeHelper.getButtonBackgroundColor(getActivity()),
                        ThemeHelper.getButtonForegroundColor(getActivity()), Utilities.dpToPx(2, getResources()));
                newPostIcon.setColorFilter(ThemeHelper.getButtonForegroundColor(getActivity()));
                newPostsText.setTextColor(ThemeHelper.getButtonForegroundColor(getActivity()));
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Styles the channel details panel with the toolbar colours from ThemeHelper.loadStyle and
     * fills in the channel's name, description and image. A colour value of 0 means "not
     * configured" and selects the built-in resource. A configured colour that parses to 0, such as
     * fully transparent black, also falls back. A malformed colour string makes Color.parseColor
     * throw, and the outer catch logs it.
     */
    public final void populateChannelDetails() {
        try {
            HashMap<String, String> map = ThemeHelper.loadStyle(getContext());
            int toolbarBgColor = 0;
            if (map != null && map.containsKey("app_toolbar_background_color")) {
                toolbarBgColor = Color.parseColor(map.get("app_toolbar_background_color"));
            }
            int toolbarForegroundColor = 0;
            if (map != null && map.containsKey("app_toolbar_foreground_color")) {
                toolbarForegroundColor = Color.parseColor(map.get("app_toolbar_foreground_color"));
            }

            RelativeLayout rlTop = fragmentView.findViewById(ViewIds.rlTop);
            TextView tvTitle = fragmentView.findViewById(ViewIds.tvTitle);
            TextView tvDescription = fragmentView.findViewById(ViewIds.tvDescription);
            // Lets a long description scroll inside its own TextView instead of stretching the
            // panel.
            tvDescription.setMovementMethod(new ScrollingMovementMethod());
            UserProfileImageView ivChannel = fragmentView.findViewById(ViewIds.ivSocialChannel);

            // The status bar takes the same toolbar colour so the panel and the status bar match.
            if (toolbarBgColor != 0)
                getActivity().getWindow().setStatusBarColor(toolbarBgColor);
            else
                getActivity().getWindow().setStatusBarColor(getResources().getColor(ColorRes.blue_status_bar_bg));


            if (!TextUtils.isEmpty(viewModel.getChannel().getDescription())) {
                tvDescription.setVisibility(View.VISIBLE);
                SpannableStringBuilder SS = new SpannableStringBuilder(viewModel.getChannel().getDescription());
                // The span runs from 0 to the full length with SPAN_EXCLUSIVE_INCLUSIVE, so the
                // light font covers the whole description, including any text appended at the end
                // later.
                SS.setSpan(new CustomFontSpan(getContext(), "fonts/roboto_light.ttf"), 0, SS.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvDescription.setText(SS);
            } else {
                // INVISIBLE rather than GONE keeps the description's space, so the title and image
                // stay in the same place whether or not a description exists.
                tvDescription.setVisibility(View.INVISIBLE);
            }

            SpannableStringBuilder SS = new SpannableStringBuilder(viewModel.getChannel().getName());
            SS.setSpan(new CustomFontSpan(getContext(), "fonts/roboto_light.ttf"), 0, SS.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTitle.setText(SS);

            if (toolbarBgColor != 0)
                rlTop.setBackgroundColor(toolbarBgColor);
            else
                rlTop.setBackgroundColor(getResources().getColor(ColorRes.blue_nav_bar_bg));

            if (toolbarForegroundColor != 0) {
                tvTitle.setTextColor(toolbarForegroundColor);
                tvDescription.setTextColor(toolbarForegroundColor);
            } else {
                // With no configured foreground colour, only the title is set to white; the
                // description keeps its layout colour.
                tvTitle.setTextColor(getResources().getColor(android.R.color.white));
            }
            // Falls back to an empty URL when the image or its URL is missing, so the view shows
            // the name alone.
            ivChannel.setNameAndImageUrl(Utilities.getName(viewModel.getChannel().getName(), ""), viewModel.getChannel() != null && viewModel.getChannel().getImage() != null && !TextUtils.isEmpty(viewModel.getChannel().getImage().getUrl()) ? viewModel.getChannel().getImage().getUrl() : "");
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Closes a picker that is still showing before creating a new one, so at most one picker from
     * this fragment is open. The listener is this fragment, so the selection arrives in
     * onChannelClick.
     */
    public final void showChannelPicker() {
        if (channelPickerDialog != null && channelPickerDialog.isShowing()) {
            channelPickerDialog.dismiss();
        }
        channelPickerDialog = new SocialChannelsDialog(getActivity());
        channelPickerDialog.show();
        channelPickerDialog.setListener(this);
    }

    /**
     * Returns early with the button hidden when posting is globally off. Otherwise the button is
     * shown for the all-channels feed, for a default channel with channel posting enabled, or for
     * a subscribed channel, and hidden otherwise. Example: a non-default, unsubscribed channel
     * hides it; a default channel with channel posting off but subscribed still shows it through
     * the second branch.
     */
    public final void updatePostButtonState() {
        if (SessionManager.isPostingEnabled(getActivity())) {
            if (viewModel.getChannel() == null || (viewModel.getChannel() != null && viewModel.getChannel().isDefaultChannel() && SessionManager.isChannelPostingEnabled(getActivity()))) {
                postButton.show();
            } else if (viewModel.getChannel() != null && viewModel.getChannel().isSubscribed()) {
                postButton.show();
            } else {
                postButton.hide();
            }
        } else {
            postButton.hide();
        }
    }

    /**
     * Shared by the feed fetch state and channelViewModel's loading state. States without a case
     * here do nothing.
     */
    public final void handleFeedState(LoadingState state)throws Exception {
        switch (state) {
            case LOADING:
                // The full-screen loader appears only when no swipe spinner is running and the
                // list is empty, so refreshes and next-page loads keep existing posts visible.
                if (!refreshLayout.isRefreshing() && !shouldShowToast()) {
                    showLoader();
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                // Rebuilds the options menu after loading, because onCreateOptionsMenu inflates
                // the toolbar's own menu.
                getActivity().invalidateOptionsMenu();
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                break;
            case CIRCULAR_LOADING:
                applyStatusBarColor();
                break;
            case CIRCULAR_LOADING_COMPLETED:

                hideCircularLoader();
                break;
        }
    }

    /**
     * Applies the like result only when state is 1. It marks the row liked and locked, sets
     * pinned, then notifies with the item as payload so the adapter can rebind just that row.
     * position must be a valid index into feedList.
     */
    @Override
    public void onLike(int position, int state, boolean isLiked, boolean isPinned) {
        if (state == 1) {
            feedList.get(position).setLiked(isLiked);
            feedList.get(position).setLocked(true);
            feedList.get(position).setPinned(isPinned);
            feedAdapter.notifyItemChanged(position, feedList.get(position));
        }
    }

    /**
     * Sends impressions only for items not yet reported. Example: trackedFeedPage 3, position 7
     * gives feedPage 8; with 20 items, subList(3, 8) reports items 3 to 7 and trackedFeedPage
     * becomes 8. Scrolling back to position 5 gives feedPage 6, which is not above 8, so nothing
     * is sent. The size check skips positions beyond the list, such as a loading footer row.
     */
    public final void trackVisibleFeedItems(int firstItem)throws Exception {
        feedPage = firstItem + 1;
        if (feedList.size() >= feedPage && trackedFeedPage < feedPage) {
            List<SocialFeedDataModel> socialFeedList = feedList.subList(trackedFeedPage, feedPage);
            trackedFeedPage = feedPage;
            feedTrackingViewModel.trackImpressions(socialFeedList, TrackingType.FEED.getValue(), "");
        }
    }

    /**
     * For a selected channel, shows the channel header with its name and image and the centre
     * panel, and hides the "all" filter label. Without a channel, it shows the filter label and
     * hides both channel views.
     */
    public final void showCurrentChannelHeader() {
        if (viewModel.getChannel() != null) {
            filterText.setVisibility(View.GONE);
            channelTitle.setText(viewModel.getChannel().getName());
            channelImage.setNameAndImageUrl(Utilities.getName(viewModel.getChannel().getName(), " "), viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage().getUrl() : "");
            channelHeader.setVisibility(View.VISIBLE);
            hideEmptyState();
            //show channel centre
            channelCentreLayout.setVisibility(View.VISIBLE);
            channelCentreImage.setNameAndImageUrl(Utilities.getName(viewModel.getChannel().getName(), " "), viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage().getUrl() : "");
            channelCentreTitle.setText(viewModel.getChannel().getName());
        }
         else {
            channelHeader.setVisibility(View.GONE);
            filterText.setVisibility(View.VISIBLE);

            //hide channel centre layout
            channelCentreLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Switches the feed to the picked channel. It resets the page, the list and the sort, rebuilds
     * the sort options and shows the header. The filter icon becomes a close icon, whose click
     * handler in initViews4 calls resetChannelFilter while a channel is set. The post button stays
     * hidden until a later state update recomputes it.
     */
    @Override
    public void onChannelClick(int channelNumber, SocialChannelModel selectedChannel) {
        viewModel.setChannel(selectedChannel);
        viewModel.setPage(0);
        feedList.clear();
        viewModel.setSort(null);
        refreshSortOptions();
        showCurrentChannelHeader();
        filterIcon.setImageResource(DrawableRes.ic_close);
        postButton.hide();

        // For a membership channel the user has not joined, an empty page is posted instead of
        // fetching. observeFeedList then renders nothing, and the centre join panel takes the
        // list's place.
        if(viewModel.getChannel() != null && viewModel.getChannel().isMembershipEnabled() &&
                !viewModel.getChannel().isJoined()){
            ((ChannelViewModel)viewModel).getFeedItems().postValue(new ArrayList<>());
            //show channel centre
            channelCentreLayout.setVisibility(View.VISIBLE);
            channelCentreImage.setNameAndImageUrl(Utilities.getName(viewModel.getChannel().getName(), " "), viewModel.getChannel().getImage() != null ? viewModel.getChannel().getImage().getUrl() : "");
            channelCentreTitle.setText(viewModel.getChannel().getName());
            hideEmptyState();
        }else {
            //hide channel centre layout
            channelCentreLayout.setVisibility(View.GONE);
            // Joined or open channels load page 0 right away.
            onRefresh();
        }

        if(viewModel.getChannel() != null && viewModel.getChannel().getId() != -1){
            // Real channels (id not -1) also load their details; the result arrives as
            // LOADING_COMPLETED_GET_CHANNEL_DETAILS in handleChannelRequest.
            loadChannelFeed();
        }else {
            channelLeaveAcceptText.setVisibility(View.GONE);
            channelActionText.setVisibility(View.GONE);
        }
        // Closes the picker once the switch is done, whether the pick came from the dialog or from
        // observeChannelPicker.
        if (channelPickerDialog != null && channelPickerDialog.isShowing()) {
            channelPickerDialog.dismiss();
        }
    }

    /**
     * True when the feed holds at least one post. handleFeedState, retry and the banner click use
     * it to mean "content is already shown".
     */
    @Override
    public boolean shouldShowToast() {
        return feedList != null && feedList.size() > 0;
    }

    /**
     * Chooses the banner by poll data. If new items are reported and their count is above 0, it
     * shows ic_polling_up with the plural posts string resolved for quantity 2 and an empty
     * argument. Otherwise it shows the refresh icon and the refresh text.
     */
    public final void showPollBanner(PollResponse pollResponse) {
        try {
            String bannerText;
            if (pollResponse.getPollData() != null && pollResponse.getPollData().hasNewItems()
                    && pollResponse.getPollData().getNewItemCount() > 0) {
                newPostIcon.setImageResource(DrawableRes.ic_polling_up);
                bannerText = getResources().getQuantityString(PluralIds.plurals_new_posts, 2, "");
            } else {
                newPostIcon.setImageResource(DrawableRes.ic_refresh_icon);
                bannerText = getResources().getString(StringResourceIds.refresh_txt);
            }
            newPostsText.setText(bannerText);


            newItemsLayout.setVisibility(View.VISIBLE);
            // bringToFront raises the banner above its sibling views so the list does not cover
            // it.
            newItemsLayout.bringToFront();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Handles the result of the edit flow that action 19 starts with request code 555. The
     * returned post replaces the one at "socialFeedPosition", and only that row is rebound. super
     * is always called after the handling, even when it fails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            if (resultCode == Activity.RESULT_OK && requestCode == 555 && data != null && getActivity() != null) {

                SocialFeedDataModel socialFeedDataModel = data.getParcelableExtra(
                        "extra_param_result_key");
                if(socialFeedDataModel != null) {

                    socialFeedDataModel.buildRawSpannedText(getActivity(), true);

                    try {
                        if (socialFeedDataModel.getChannel() != null && viewModel.getChannel() != null &&
                                socialFeedDataModel.getChannel().getId() == viewModel.getChannel().getId()) {
                            // Posts from the channel already on screen hide their channel label,
                            // since the header already names it.
                            socialFeedDataModel.setChannelVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }

                    int socialFeedPosition = data.getIntExtra(
                            "socialFeedPosition", -1);

                    // A bad position such as the default -1 makes set throw; that is logged here
                    // so the -1 check below can still skip the notify.
                    try {
                        feedList.set(socialFeedPosition, socialFeedDataModel);
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }

                    if (socialFeedPosition != -1) {
                        feedAdapter.notifyItemChanged(socialFeedPosition);
                    }
                }

            }

        } catch (Exception e) {
            logError(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads the tab position the factory method stored, before any view is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position");
        }
    }

    /**
     * Routes taps on both the sort label and the sort icon to onClick, which opens the sort
     * dialog. The scroll listener calls this again whenever scrolling becomes idle.
     */
    public final void bindSortListeners() {
        sortText.setOnClickListener(new ClickListenerWrapper(this::onClick));
        sortIcon.setOnClickListener(new ClickListenerWrapper(this::onClick));
    }

    /**
     * Maps channel action states. A subscribe start shows the loader. A finished subscribe updates
     * the model and header (without reloading) only when the view model reports success, and hides
     * the loader either way. Loaded channel details rebuild the menu and fill the details panel.
     */
    public final void handleChannelRequest(ActionLoadingState state)throws Exception {
        switch (state) {
            case LOADING_STARTED_SUBSCRIBE_CHANNEL:
                showLoader();
                break;
            case LOADING_COMPLETED_SUBSCRIBE_CHANNEL:
                if (viewModel.getSubscribed()) {
                    viewModel.getChannel().setSubscribed(true);
                    Toast.makeText(getContext(), getString(StringResourceIds.channel_subscribe), Toast.LENGTH_LONG).show();
                    updateChannelHeaderState(false);
                }
                hideLoader();
                break;
                case LOADING_COMPLETED_GET_CHANNEL_DETAILS:
                getActivity().invalidateOptionsMenu();
                if(viewModel.getChannel() != null) {
                    populateChannelDetails();
                }
        }
    }

    /**
     * Does nothing for channels without membership. For a joined channel that allows leaving, it
     * asks the view model to leave; in every other membership case it asks to join, passing -1 as
     * the position where onJoinClick passes a dialog row.
     */
    public final void requestChannelJoin() {
        if (viewModel.getChannel().isMembershipEnabled()) {
            if (viewModel.getChannel().isLeaveAllowed() && viewModel.getChannel().isJoined()) {
                viewModel.leaveChannel(viewModel.getChannel());
            } else {
                viewModel.joinChannel(viewModel.getChannel(), -1);
            }
        }
    }

    /**
     * Works on the toolbar's own menu and ignores the passed one. The clear before inflating stops
     * items from doubling when onHiddenChanged calls this again. Errors are logged.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            if(appBar != null) {
                if (appBar.getMenu() != null) {
                    appBar.getMenu().clear();
                }
                appBar.inflateMenu(R.menu.menu_feed_search);
                if (appBar.getMenu() != null) {
                    tintMenuIcons(appBar.getMenu());
                }
            }
        }catch (Exception e){
            logError(e);
        }
    }

    /**
     * Asks the view model for the selected channel's details; handleChannelRequest receives the
     * completion and populates the details panel.
     */
    public final void loadChannelFeed() {
        viewModel.loadChannelDetails();
    }

    /**
     * Asks the view model to load the channel list, which observeChannelList receives to decide
     * how the channel header looks.
     */
    public final void clearFeedState() {
        ((ChannelViewModel) viewModel).loadChannels();
    }
    /**
     * Hides the new-posts banner, resets to page 0 and fetches. feedList is not cleared here;
     * observeFeedList clears it when the page-0 result arrives, so old posts stay visible until
     * then.
     */
    @Override
    public void onRefresh() {
        try {
            hideNewItemsBanner();
            viewModel.setPage(0);
            fetchFeedPage();
        }catch (Exception e){
            logError(e);
        }
    }

    /**
     * Unregisters both receivers that initViews4 registered, before the base class tears down.
     */
    @Override
    public void onDestroy() {
        try {
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(feedUpdateReceiver);
                broadcastManager.unregisterReceiver(commentUpdateReceiver);
            }
        } catch (Exception e) {
            logError(e);
        }
        super.onDestroy();
    }

    /**
     * Builds the query from the current page, channel and sort. The page arrives through the
     * feed-items LiveData and the loading state through the fetch-state LiveData.
     */
    public final void fetchFeedPage() {
        ((ChannelViewModel) viewModel).fetchFeed(buildFeedQueryParams());
    }

    /**
     * Sends a fresh poll request to DashboardActivity's poll view model, either when forced or
     * when on page 0. It carries the loaded content ids, the cursor date (unless the sort id is
     * 1), the last item id and the sort id. Outside DashboardActivity nothing is polled. Errors
     * are logged and not rethrown.
     */
    public final void loadPollUpdates(boolean triggerService)
    {
        try {
            if (triggerService || viewModel.getPage() == 0) {

                PollRequestSocialFeed pollRequest = new PollRequestSocialFeed();
                pollRequest.setContentIds(((ChannelViewModel) viewModel).getFeedDataModelArrayList());
                // The condition reduces to "no sort, or a sort whose id is not 1"; only those
                // requests carry a from-date.
                if(viewModel.getSort() == null || (viewModel.getSort() != null && viewModel.getSort().getId() != 1))
                {
                    pollRequest.setFromDate(DateFormatter.formatIsoDate(viewModel.getNextCursor()));
                }
                pollRequest.setLastItemId(viewModel.getLastItemId());
                if (viewModel.getSort() != null) {
                    pollRequest.setSortType(viewModel.getSort().getId());
                }
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();

                    activity.getPollViewModel().setPollRequest(pollRequest);
                    activity.getPollViewModel().startPolling();
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Updates the comment count and comment list of the first post whose id matches
     * "extra_content_id", then rebinds that row. A missing count extra reads as 0, and a missing
     * id reads as -1, which matches no post and skips the notify.
     */
    public BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int contentId = intent.getIntExtra("extra_content_id", -1);
            final int commentCount = intent.getIntExtra("extra_comment_count", 0);
            // A one-element array, because the anonymous Action and observer can only capture
            // effectively final locals, yet both must share the found position.
            final int[] updatedPosition = {-1};

            // Both subscribeOn and observeOn use the main thread, so the list change and the
            // adapter notify run on the UI thread in order.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        final ArrayList commentModels = intent.getParcelableArrayListExtra("extra_comment_list");
                        Utilities.e("List CommentCount", String.valueOf(commentCount));
                        if (feedList != null && !feedList.isEmpty()) {
                            for (int i = 0; i < feedList.size(); i++) {
                                if (feedList.get(i) != null && contentId == feedList.get(i).getPostId()) {
                                    feedList.get(i).setCommentCount(commentCount);
                                    feedList.get(i).setComments(commentModels);
                                    feedList.get(i).refresh();
                                    updatedPosition[0] = i;
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            if (contentId != -1 && updatedPosition[0] != -1) {
                                feedAdapter.notifyItemChanged(updatedPosition[0]);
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
     * Returns a tour entry anchored on the filter icon while the "overly_social_feed_list_filter"
     * preference reads false, and null once it is set. The title holds that preference key and the
     * key is empty. Selected is always false here, since the branch is taken only when the same
     * preference reads false.
     */
    public final ItemState createFilterTooltip() {
        if (!AppPreferences.getBoolean(getActivity(), "overly_social_feed_list_filter")) {
            ItemState itemState = new ItemState();
            itemState.setKey("");
            itemState.setSubtitle(getResources().getString(StringResourceIds.overlay_socialfeed_filter));
            itemState.setTitle("overly_social_feed_list_filter");
            itemState.setSelected(AppPreferences.getBoolean(getActivity(), "overly_social_feed_list_filter"));
            itemState.setView(filterIcon);
            return itemState;
        }
        return null;
    }
    /**
     * Keeps feedList in sync with "social_feed_object_update_action" broadcasts. Actions 1, 6,
     * 555, 11 and 12 replace the matching post with the broadcast copy. Action 5 removes the
     * matching post. Action 13 inserts a new post. Any other action, including 273 from
     * observeChannelPicker, has no effect here. Any failure is logged.
     */
    public BroadcastReceiver feedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int action = intent.getIntExtra("extra_social_feed_action", -1);
                int feedId = intent.getIntExtra("extra_social_feed_id", -1);
                if (action == 1 || action == 6 || action == 555 || action == 11
                        || action == 12) {
                    if (feedList != null && !feedList.isEmpty()) {
                        // updates broadcast by this fragment itself are already applied
                        if (!feedUpdatePending) {
                            for (int i = 0; i < feedList.size(); i++) {
                                if (feedList.get(i) != null && feedList.get(i).getPostId() == feedId) {
                                    // The replacement is the model carried by the intent, so its
                                    // spanned text is rebuilt and the model refreshed before the
                                    // adapter binds it.
                                    SocialFeedDataModel feedModel = intent.getParcelableExtra(
                                            "extra_social_feed");
                                    feedModel.buildRawSpannedText(getActivity(), true);
                                    feedModel.refresh();
                                    feedList.set(i, feedModel);
                                    if (feedAdapter != null)
                                    {
                                        feedAdapter.notifyItemChanged(i);
                                    }
                                    break;
                                }
                            }
                        }
                        // Cleared whether or not a match was found, so only the first update
                        // broadcast after a local change is skipped.
                        feedUpdatePending = false;
                    }
                } else if (action == 5) {
                    // Removal does not check feedUpdatePending, but clears it. A delete broadcast by
                    // this fragment reaches here after the item is gone, finds no matching id and
                    // leaves the list alone.
                    feedUpdatePending = false;
                    if (feedList != null && !feedList.isEmpty()) {
                        for (int i = 0; i < feedList.size(); i++) {
                            if (feedList.get(i).getPostId() == feedId) {
                                // Only the first post with this id is removed. Later posts shift
                                // down one index, which is what notifyItemRemoved(i) tells the
                                // adapter.
                                feedList.remove(feedList.get(i));
                                if (feedAdapter != null) {
                                    feedAdapter.notifyItemRemoved(i);
                                }
                                break;
                            }
                        }
                    }
                }
                else if(action == 13){
                    try {
                        SocialFeedDataModel socialFeedDataModel = intent.getParcelableExtra(
                                "extra_social_feed");
                        // Spanned text is built before the model is shown, as onActivityResult
                        // does for edited posts.
                        socialFeedDataModel.buildRawSpannedText(getActivity(), true);
                        try {
                            if (socialFeedDataModel.getChannel() != null && viewModel.getChannel() != null &&
                                    socialFeedDataModel.getChannel().getId() == viewModel.getChannel().getId()) {
                                socialFeedDataModel.setChannelVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        // The new post belongs here when both channels are null (the all-channels
                        // feed and a channel-less post) or both have the same id. Example: viewing
                        // channel 7, a post to channel 7 is inserted and a post to channel 9 is
                        // not.
                        if ((viewModel.getChannel() == null && socialFeedDataModel.getChannel() == null)
                                || (viewModel.getChannel() != null && socialFeedDataModel.getChannel() != null
                                && viewModel.getChannel().getId() == socialFeedDataModel.getChannel().getId())) {
                            // With the sort id 1 no insert is made; otherwise the post goes on
                            // top, and the cursor and last item id move to it.
                            if(viewModel.getSort() == null || (viewModel.getSort() != null && viewModel.getSort().getId() != 1)) {
                                viewModel.prependFeedItem(socialFeedDataModel);
                                viewModel.setNextCursor(socialFeedDataModel.getRawPostedOn());
                                viewModel.setLastItemId(socialFeedDataModel.getPostId());
                                // Passing true bypasses the page-0 check, so polling restarts from
                                // the new cursor even when later pages are loaded.
                                loadPollUpdates(true);
                            }
                        }

                    } catch (Exception e) {
                        logError(e);
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the query map. Example: page 2, channel id 14, sort id 3 gives offset "2",
     * socialChannelIds "14" and sort "3". offset carries the page number, not an item count, and
     * the channel and sort keys are left out when unset.
     */
    public final Map<String, String> buildFeedQueryParams() {
        Map<String, String> map = new HashMap<>();
        map.put("offset", viewModel.getPage() + "");
        if (viewModel.getChannel() != null) {
            map.put("socialChannelIds", String.valueOf(viewModel.getChannel().getId()));
        }
        if (viewModel.getSort() != null) {
            map.put("sort", String.valueOf(viewModel.getSort().getId()));
        }
        return map;
    }
    /**
     * Builds the sort choices from the server's social tab settings; without them the list is
     * empty. Enabled options are added in the order id 2, id 3, id 1, and the id 2 option is
     * offered only for the all-channels feed or a default channel. The first one added starts
     * selected. If the view model already has a sort, selection moves to the option with the same
     * id, and none stays selected when no id matches. Example: all enabled, a non-default channel
     * and current sort id 1 gives [3, 1] with 1 selected.
     */
    public final ArrayList<Sort> buildSortOptions() {
        HETab serverTabSettings = SessionManager.getSocialTab(getContext());
        HETabSort socialFeedSort = null;
        if (serverTabSettings != null && serverTabSettings.getSettings() != null && serverTabSettings.getSettings().getSort() != null) {
            socialFeedSort = serverTabSettings.getSettings().getSort();
        }
        ArrayList<Sort> sortArrayList = new ArrayList<>();

        if (socialFeedSort != null) {
            boolean isDefaultSelected = false;

            if (viewModel.getChannel() == null || (viewModel.getChannel() != null && viewModel.getChannel().isDefaultChannel())) {
                if (socialFeedSort.isMyFeedEnabled()) {
                    Sort myFeedSort = ActionHelper.createSort(getActivity(), 2);
                    if (!isDefaultSelected) {
                        myFeedSort.setSelected(true);
                        isDefaultSelected = true;
                    }
                    sortArrayList.add(myFeedSort);
                }
            }

            if (socialFeedSort.isMostRepliesEnabled()) {
                Sort mostRepliesSort = ActionHelper.createSort(getActivity(), 3);
                if (!isDefaultSelected) {
                    mostRepliesSort.setSelected(true);
                    isDefaultSelected = true;
                }
                sortArrayList.add(mostRepliesSort);
            }

            if (socialFeedSort.isNewestEnabled()) {
                Sort newFeedsSort = ActionHelper.createSort(getActivity(), 1);
                if (!isDefaultSelected) {
                    newFeedsSort.setSelected(true);
                }
                sortArrayList.add(newFeedsSort);
            }
        }

        if (viewModel.getSort() != null && !sortArrayList.isEmpty()) {
            for (int j = 0; j < sortArrayList.size(); j++) {
                if (viewModel.getSort().getId() == sortArrayList.get(j).getId()) {
                    sortArrayList.get(j).setSelected(true);
                } else {
                    sortArrayList.get(j).setSelected(false);
                }
            }
        }
        else if(viewModel.getSort() != null && !sortArrayList.isEmpty()) {
            int previousSelectedPos = -1;
            for (int j = 0; j < sortArrayList.size(); j++) {
                if (sortArrayList.get(j).isSelected()) {
                    previousSelectedPos = j;
                    break;
                }
            }

            for (int j = 0; j < sortArrayList.size(); j++) {
                if (j == previousSelectedPos) {
                    sortArrayList.get(j).setSelected(true);
                } else {
                    sortArrayList.get(j).setSelected(false);
                }
            }
        }
        return sortArrayList;
    }
    /**
     * Dispatches adapter item actions by code. Action 8 opens the post details. Action 16 opens
     * the profile of the user id passed as an Integer. Action 19 opens the editor with request
     * code 555, which onActivityResult handles. Action 22 opens the post's channel feed. Action 23
     * requests a share link. Other codes are ignored.
     */
    @Override
    public void onItemClick(int action, Object request, int position) {
        if (action == 8) {
            try {
                SocialFeedDataModel socialFeedDataModel = (SocialFeedDataModel) request;
                socialFeedDataModel.setSource(TrackingType.FEED.getValue());
                socialFeedDataModel.setSourceDetail("");
                // An empty list means the navigation runs without shared-element transitions.
                ArrayList<ElementPair<View, String>> contents = new ArrayList<>();
                navigationListener.navigateTo(SocialFeedDetailsFragment.newInstanceWithPosition(getActivity(), socialFeedDataModel, socialFeedDataModel.getPostId(), position, true), contents);
            } catch (Exception e) {
                logError(e);
            }
        } else if (action == 16) {
            ArrayList<ElementPair<View, String>> contents = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_user_id", (Integer) request);
            bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
            bundle.putBoolean("ExtraParamsDeepLink", true);
            navigationListener.navigateTo(ProfileFragment.newInstance(bundle), contents);
        } else if (action == 19) {
            SocialFeedDataModel socialFeedDataModel = (SocialFeedDataModel) request;
            socialFeedDataModel.setSource(TrackingType.FEED.getValue());
            socialFeedDataModel.setSourceDetail("");
            SocialChannelModel socialChannelModel = (socialFeedDataModel.getChannel() != null && socialFeedDataModel.getChannel() != null) ? socialFeedDataModel.getChannel() : null;
            PostFeedActivityNew.startForEdit(SocialFeedFragment2.this, 555, socialFeedDataModel, position, socialChannelModel, true);
        } else if (action == 22) {
            if (request instanceof SocialFeedDataModel) {
                try {
                    if (((SocialFeedDataModel) request).getChannel() != null) {
                        ArrayList<ElementPair<View, String>> contents = new ArrayList<>();
                        navigationListener.navigateTo(SocialFeedFragment.newInstance(((SocialFeedDataModel) request).getChannel()), contents);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        }else if(action == 23){
            if (request instanceof SocialFeedDataModel) {
                try {
                    // Remembered before the request, because observeShareEvents needs the post
                    // when the link arrives.
                    sharedFeedModel = (SocialFeedDataModel) request;
                    channelViewModel.fetchShareLink(sharedFeedModel.getPostId());
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * When the tab becomes visible again and the toolbar menu is missing or has no visible items,
     * it rebuilds the menu directly. It then shows the filter tour if the filter icon is visible.
     * Each step logs its own errors, so a tour failure does not undo the menu rebuild.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() != null && appBar != null) {
            if (appBar.getMenu() == null || (appBar.getMenu() != null && !appBar.getMenu().hasVisibleItems())) {
                try {
                    getActivity().invalidateOptionsMenu();
                    onCreateOptionsMenu(appBar.getMenu(), getActivity().getMenuInflater());
                    try {
                        if (!isHidden() && filterIcon.getVisibility() == View.VISIBLE) {
                            showFilterTooltip();
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * Shows the hashtag bar, painted with the toolbar colours, only when a hashtag is set and a
     * non-default channel is selected. Otherwise the hashtag views are hidden.
     */
    public final void updateHeaderText() throws NullPointerException {

        if (!TextUtils.isEmpty(viewModel.getHashtag())) {
            if (viewModel.getChannel() != null && !viewModel.getChannel().isDefaultChannel()) {
                viewModel.getChannel().getName();
                hashTagLayout.setVisibility(View.VISIBLE);
                hashTagText.setText(viewModel.getHashtag());
                hashTagLayout.setBackgroundColor(getToolbarBgColor());
                hashTagText.setBackgroundColor(getToolbarBgColor());
                hashTagText.setTextColor(getToolbarFgColor());
            } else {
                hashTagLayout.setVisibility(View.GONE);
                if (viewModel.getChannel() != null && viewModel.getChannel().isDefaultChannel()) {
                    viewModel.getChannel().getName();
                } else if (getArguments().getString("extra_label") != null) {
                    getArguments().getString("extra_label");
                } else {
                    getString(StringResourceIds.social_feed);
                }
            }
        } else {
            hashTagText.setVisibility(View.GONE);
            if (getArguments().getString("extra_label") != null) {
                getArguments().getString("extra_label");
            } else {
                getString(StringResourceIds.social_feed);
            }
        }
    }

    /**
     * Opens the post editor with request code 10. It is bound to the selected channel when there
     * is one, and opened with an empty title otherwise.
     */
    public final void launchPostEditor()
    {
        if (viewModel.getChannel() != null) {
            PostFeedActivityNew.startForChannel(SocialFeedFragment2.this, 10, viewModel.getChannel(), true);
        } else {
            PostFeedActivityNew.startWithTitle(SocialFeedFragment2.this, "", 10);
        }
    }
    /**
     * post_id is used as an index into feedList, not as a post id. Each code runs one helper that
     * changes the row in place, then the adapter is told. Action 1 applies a like result, 5
     * removes, 14 applies translation or collapse, and 6 flags. An out-of-range index or null data
     * throws and is logged.
     */
    @Override
    public void onAction(int post_id, int actionType,
                                   BaseModel<SocialFeedDataModel> request) {
        try {
            if (actionType == 1) {
                updateFeedItem(post_id, request);
                feedAdapter.notifyItemChanged(post_id, feedList.get(post_id));
            } else if (actionType == 5) {
                removeFeedItem(post_id, request);
                // The row is already reported removed by removeFeedItem; a full rebind follows so
                // the rows after it show their new positions.
                feedAdapter.notifyDataSetChanged();
            } else if (actionType == 14) {
                updateFeedItemMedia(post_id, request);
                feedAdapter.notifyItemChanged(post_id, feedList.get(post_id));
            } else if (actionType == 6) {
                flagFeedItem(post_id, request);
                feedAdapter.notifyItemChanged(post_id, feedList.get(post_id));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onSocketConnected()throws Exception {
    }

    @Override
    public void onSocketDisconnected()throws Exception {
    }

    @Override
    public void onSortCancelled() {
    }

    /**
     * Uses plain visibility rather than the button's hide/show animations, so the change is
     * immediate; a null button is ignored.
     */
    public final void setScrollTopHidden(FloatingActionButton button, boolean hidden) {
        if(button != null) {
            if (hidden) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads only when nothing is shown: it fetches the channel details and page 0. With posts on
     * screen, a retry does nothing.
     */
    @Override
    public void retry() {
        if (!shouldShowToast()) {
            loadChannelFeed();
            onRefresh();
        }
    }

    /**
     * Besides hiding the banner, clears the dashboard's indicator for tab 1, which
     * observePollEvents turns on when new posts arrive.
     */
    public final void hideNewItemsBanner() {
        if (newItemsLayout != null) {
            newItemsLayout.setVisibility(View.GONE);
        }
        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).showTabIndicator(1,false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The search and channel actions run inside an AppExecutors task. The return value is always
     * the base class's result, whichever item was picked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppExecutors.getInstance().execute(new AppExecutors.TaskCallback() {
            @Override
            public void run() {
                int i = item.getItemId();
                if (i == ViewIds.action_search) {
                    ArrayList<ElementPair<View, String>> contents = new ArrayList<>();
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_tab_id", SessionManager.FeedType.SOCIAL.getId());
                    navigationListener.navigateTo(TabbedSearchFragment.newInstance(bundle), contents);
                } else if (i == ViewIds.action_social_channel) {
                    showChannelPicker();
                }
            }
        });
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fades the details overlay to transparent over 200 ms. Only at the end does it become GONE
     * and stop taking clicks; a cancelled fade leaves it visible and clickable.
     */
    public final void hideChannelDetails() {
        channelDetailsOverlay.animate()
                .alpha(0.f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        channelDetailsOverlay.setClickable(false);
                        channelDetailsOverlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Ignores a null sort. Otherwise it stores the choice, shows its title, clears the list and
     * banner, and loads page 0 with the new sort.
     */
    @Override
    public void onSortChanged(Sort sort, Sort otherSort) {
        if (sort != null) {
            viewModel.setSort(sort);
            sortText.setText(viewModel.getSort().getTitle());
            viewModel.setPage(0);
            feedList.clear();
            hideNewItemsBanner();
            fetchFeedPage();
        }
    }


    /**
     * Binds every view, then wires click handlers, the list, the broadcast receivers and the
     * scroll listener. Next it gets the two fragment-scoped view models, styles the toolbar and
     * attaches all observers. Only then does it start the first loads: the feed page, the channel
     * list and, for a real channel, its details. Any exception propagates to onViewCreated, which
     * logs it.
     */
    public final void initViews4(View view)throws Exception {
        appBar = view.findViewById(ViewIds.app_bar);
        hashTagText = view.findViewById(ViewIds.tvHashTag);
        hashTagLayout = view.findViewById(ViewIds.llHashTag);
        view.findViewById(ViewIds.channelDivider);
        channelHeaderContainer = view.findViewById(ViewIds.llSelection);
        // The channel header stays hidden until observeChannelList receives at least one channel.
        channelHeaderContainer.setVisibility(View.GONE);
        channelFilterLayout = view.findViewById(ViewIds.rlFilterChannel);
        channelActionsLayout = view.findViewById(ViewIds.rlActions);
        filterIcon = view.findViewById(ViewIds.ivFilter);
        filterText = view.findViewById(ViewIds.tvFilter);
        channelActionText = view.findViewById(ViewIds.tvSocialChannelAction);
        channelLeaveAcceptText = view.findViewById(ViewIds.tvSocialLeaveAccept);
        channelHeader = view.findViewById(ViewIds.rlSocialChannel);
        channelImage = view.findViewById(ViewIds.ivSocialChannelImage);
        channelTitle = view.findViewById(ViewIds.tvSocialChannelTitle);
        channelCloseButton = view.findViewById(ViewIds.ivClose);
        channelCloseButton.setVisibility(View.GONE);
        channelActionText.setVisibility(View.GONE);
        channelLeaveAcceptText.setVisibility(View.GONE);
        sortText = view.findViewById(ViewIds.tvSort);
        sortIcon = view.findViewById(ViewIds.ivSort);
        postButton = view.findViewById(ViewIds.fabPost);

        channelCentreLayout = view.findViewById(ViewIds.rlCentreSocialChannel);
        channelCentreImage = view.findViewById(ViewIds.ivCentreSocialChannel);
        channelCentreTitle = view.findViewById(ViewIds.tvCentreTitle);
        channelCentreJoinButton = view.findViewById(ViewIds.btnCentreJoin);
        newPostsText = view.findViewById(ViewIds.btnNewPostsAvailable);
        newItemsLayout = view.findViewById(ViewIds.llNewItems);
        newPostIcon = view.findViewById(ViewIds.ivNewPostAvailable);
        if (newItemsLayout != null) {
            ThemeHelper.setStateListFillAndText(newItemsLayout, ThemeHelper.getButtonBackgroundColor(getActivity()), ThemeHelper.getButtonForegroundColor(getActivity()), Utilities.dpToPx(2, getResources()));
            newPostIcon.setColorFilter(ThemeHelper.getButtonForegroundColor(getActivity()));
            newPostsText.setTextColor(ThemeHelper.getButtonForegroundColor(getActivity()));
        }

        newItemsLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The banner click works only when posts are shown. It jumps to the top, shows
                    // the swipe spinner and reloads page 0.
                    if(shouldShowToast()) {
                        feedRecyclerView.scrollToPosition(0);
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        }));
        postButton.setText(getString(StringResourceIds.submit) + " " + getString(StringResourceIds.social_post));
        postButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
        // Collapses the extended button to its icon; the scroll callbacks collapse it again after
        // recomputing visibility.
        postButton.shrink();

        filterIcon.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter icon only clears an active channel filter; with no channel selected,
                // a tap does nothing.
                if (((ChannelViewModel)viewModel).getChannel() != null) {
                    resetChannelFilter();
                }
            }
        }));

        channelActionText.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String subscript=getString(StringResourceIds.subscribe);
                subscript=  subscript.replace("\n"," ");
                // Subscribes only while the label reads the subscribe text, with line breaks
                // replaced as in updateChannelHeaderState. The pending text does not match, so
                // tapping it does nothing.
                if(channelActionText.getText().toString().trim().equalsIgnoreCase(subscript)){
                    try {
                        if(((ChannelViewModel)viewModel).getChannel() != null)
                            ((ChannelViewModel)viewModel).subscribeChannel(((ChannelViewModel)viewModel).getChannel().getId());
                    }catch(Exception e) {
                        logError(e);
                    }

                }
            }
        }));

        channelCentreJoinButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChannelJoin();
            }
        }));

        channelLeaveAcceptText.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                requestChannelJoin();
            }
        }));

        channelFilterLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showChannelPicker();
            }
        }));
        channelDetailsOverlay = view.findViewById(ViewIds.rlSocialChannelDetails);

        feedRecyclerView = view.findViewById(ViewIds.rvSocialFeed);
        feedLayoutManager = new LinearLayoutManager(getContext());
        feedRecyclerView.setLayoutManager(feedLayoutManager);
        ((SimpleItemAnimator) feedRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter receives feedList itself, which is why every change to the list is followed
        // by a notify.
        feedAdapter = new SocialFeedAdapter(getContext(), feedList, this, this);
        feedRecyclerView.setAdapter(feedAdapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.divider_socialfeed_item));
        feedRecyclerView.addItemDecoration(itemDecorator);
        feedRecyclerView.setItemAnimator(null);

        refreshLayout = view.findViewById(ViewIds.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        scrollTopButton = view.findViewById(ViewIds.fbScrollTop);
        // Starts hidden; onScrollDown shows it once the list has scrolled at least 500 pixels.
        scrollTopButton.hide();
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Each receiver hears only its own action string. Both stay registered until onDestroy.
        broadcastManager.registerReceiver(feedUpdateReceiver, new IntentFilter("social_feed_object_update_action"));
        broadcastManager.registerReceiver(commentUpdateReceiver, new IntentFilter("action_comment_update"));

        scrollTopButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
        channelDetailsOverlay.setOnClickListener(new ClickListenerWrapper(this::onClick));

        bindSortListeners();

        initScrollListener();
        feedRecyclerView.addOnScrollListener(scrollListener);
        // ViewModelProviders.of(this) scopes both view models to this fragment, so they survive
        // configuration changes with it.
        feedTrackingViewModel =  ViewModelProviders.of(this).get(AnalyticsViewModel.class);
        channelViewModel = ViewModelProviders.of(this).get(ContentViewModel2.class);
        ThemeHelper.setupInteractionToolbar(SocialFeedFragment2.this, appBar, getResources().getString(StringResourceIds.social), tabPosition);
        applyThemeColors();
        observeFeedCommands();
        observeSubscriptionState();
        observeChannelState();
        observeChannelPicker();
        observeErrors();
        observeFeedList();
        observePollEvents();
        observeShareEvents();
        observeRefreshEvents();
        observeChannelList();
        // Sort options are settled before the first fetch, so buildFeedQueryParams can include any
        // forced sort.
        refreshSortOptions();
        fetchFeedPage();
        clearFeedState();
        if(viewModel.getChannel() != null && viewModel.getChannel().getId() != -1){
            loadChannelFeed();
        }
        if (refreshLayout != null) {
            // The swipe spinner uses the toolbar background colour from the theme.
            refreshLayout.setColorSchemeColors(getToolbarBgColor());
        }
        updatePostButtonState();
    }

        @Override
        public void onResume() {
            super.onResume();
        }

    /**
     * Creates the endless-scroll listener. Reaching the end increments the page and fetches it
     * while the view model reports more pages. Swipe-to-refresh is disabled during a scroll and
     * restored when it stops. Scrolling reports impressions, shows the scroll-to-top button past
     * 500 pixels and hides it on scroll up. Sort taps are unbound unless the list is idle.
     */
    public final void initScrollListener() {
        scrollListener = new EndlessScrollListener(feedLayoutManager) {
            @Override
            public void onLoadMore() {
                viewModel.setPage(viewModel.getPage()+1);
                fetchFeedPage();
            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMore();
            }

            @Override
            public void onScrollStarted() {
                if (refreshLayout != null) {
                    // Turning refresh off while scrolling keeps an upward fling at the top from
                    // also starting a reload.
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrollStopped() {
                try {
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(true);
                    }
                    // The last visible position is passed so every item seen so far is reported.
                    trackVisibleFeedItems(feedLayoutManager.findLastVisibleItemPosition());
                }catch (Exception e){
                    logError(e);
                }
            }

            @Override
            public void onScrollDown() {
                try {
                    if (feedRecyclerView != null && feedRecyclerView.computeVerticalScrollOffset() >= 500
                            && scrollTopButton != null) {
                        setScrollTopHidden(scrollTopButton, false);
                    }
                    // Collections.max throws NoSuchElementException when no positions are visible;
                    // the catch below logs it.
                    trackVisibleFeedItems(Collections.max(scrollListener.getVisiblePositions()));
                }catch (Exception e){
                    logError(e);
                }
            }

            @Override
            public void onScrollUp() {
                if (scrollTopButton != null) {
                    setScrollTopHidden(scrollTopButton, true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // sorting is only clickable while the list is idle
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    bindSortListeners();
                }
                else {
                    unbindSortListeners();
                }
            }
        };
        // At either end of the list, the post button's visibility is recomputed and the button
        // collapsed to its icon.
        scrollListener.setCallbacks(new EndlessScrollCallbacks() {

            @Override
            public void onReachedBottom() {
                if(postButton != null) {
                    updatePostButtonState();
                    postButton.shrink();
                }
            }

            @Override
            public void onReachedTop() {
                if (postButton != null) {
                    updatePostButtonState();

                    postButton.shrink();
                }
            }
        });
    }

    @Override
    public void onMentionClicked(LinkMode linkMode, String mention, SocialFeedDataModel socialFeedDataModel) {
    }

    /**
     * Joins from a dialog row pass that row's position to the view model, unlike
     * requestChannelJoin's -1.
     */
    @Override
    public void onJoinClick(int position, SocialChannelModel socialChannelModel) {
        viewModel.joinChannel(socialChannelModel, position);
    }

    /**
     * The emitted Boolean is ignored. Each emission recomputes the channel header with
     * isChannelChange true, so a joined channel reloads its feed.
     */
    public final void observeRefreshEvents()
    {

        ((ChannelViewModel) viewModel).getRefreshSignal().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean shouldUpdate) {
                try {
                    updateChannelHeaderState(true);
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }

    /**
     * Forwards channel action states to handleChannelRequest; its exceptions are logged here.
     */
    public final void observeChannelState() throws NullPointerException {

        ((ChannelViewModel) viewModel).getChannelState().observe(getViewLifecycleOwner(), new Observer<ActionLoadingState>() {
            @Override
            public void onChanged(ActionLoadingState state) {
                 try {
                     handleChannelRequest(state);
                 }catch (Exception e){
                     logError(e);
                 }
            }
        });
    }

    /**
     * On any error, the loading footer is removed and the scroll-to-top button hidden. HTTP 401
     * goes to handleUnauthorized. On a membership channel, the error view appears only for a
     * joined channel that allows leaving, so an unjoined channel keeps its centre join panel.
     * Every other case goes to handleError. removeFeedItem also posts a NoContentException into
     * this stream.
     */
    public final void observeErrors() {

        ((ChannelViewModel) viewModel).getErrorLive().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
                public void onChanged(Throwable error) {
                try {
                    if (feedAdapter != null) {
                        feedAdapter.removeLoadingFooter();
                    }
                    setScrollTopHidden(scrollTopButton, true);
                    if(error instanceof  HttpException && ((HttpException)error).code() == 401)
                    {
                        handleUnauthorized();
                    }
                    else if(viewModel.getChannel() != null && viewModel.getChannel().isMembershipEnabled()){
                        if(viewModel.getChannel().isLeaveAllowed() && viewModel.getChannel().isJoined())
                        {
                            handleError(error);
                        }
                    }
                    else {
                        handleError(error);
                    }
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }

    public final void observeShareEvents() {

        // Puts the returned URL on the post saved by action 23 and shares it. If nothing was
        // saved, the exception is logged.
        channelViewModel.getExternalShare().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare externalShare) {
                try {
                    sharedFeedModel.setUrl(externalShare.getUrl());
                    SessionManager.shareFeed(getActivity(), sharedFeedModel);
                }catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Forwards feed fetch states to handleFeedState.
     */
    public final void observeFeedCommands() throws NullPointerException {

        ((ChannelViewModel) viewModel).getFetchState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState state) {
                try {
                    handleFeedState(state);
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }

    /**
     * Observed with the activity as owner, not the view's lifecycle, so it stays attached as long
     * as the activity. When new items are reported on the all-channels feed, it lights tab 1's
     * indicator, sets the poll request to null and shows the banner. With a channel selected, it
     * turns the indicator off and shows no banner.
     */
    public final void observePollEvents() {

        if (getActivity() != null && getActivity() instanceof DashboardActivity) {
            DashboardActivity activity = (DashboardActivity) getActivity();
            activity.getPollViewModel().getPollResponse().observe(activity, new Observer<PollResponse>() {
                @Override
                public void onChanged(PollResponse pollResponse) {
                    if (pollResponse.getPollData() != null && pollResponse.getPollData().hasNewItems()) {
                        if (viewModel.getChannel() == null) {
                            activity.showTabIndicator(1, true);
                            activity.getPollViewModel().setPollRequest(null);
                            showPollBanner(pollResponse);
                        }
                        else {
                            activity.showTabIndicator(1, false);
                        }
                    }
                }
            });
        }
    }

    public final void observeSubscriptionState()  throws NullPointerException{

        // channelViewModel's loading state, such as a share link request, drives the same loader
        // and spinner logic as feed fetches.
        channelViewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState state) {
                try {
                    handleFeedState(state);
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }

    /**
     * Two separate try blocks keep a failure in menu or language setup from skipping view binding,
     * and a failure in binding is logged rather than crashing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {

            setHasOptionsMenu(true);
       getArguments().getBoolean("extra_can_submit", false);
            ActionHelper.applyLanguage(getActivity(), AppPreferences.getLanguage(getActivity()));
        } catch (Exception e) {
            logError(e);
        }
        try {
            fragmentView = view;
            initViews4(view);
            updateHeaderText();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * When a join reports a position above -1 and the picker is open, it selects that row, closes
     * the picker and switches the feed to that channel. The action 273 broadcast is sent whenever
     * the position is valid, even with no dialog open.
     */
    public final void observeChannelPicker() throws NullPointerException {

        ((ChannelViewModel) viewModel).getJoinPositionLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                try {
                    if (index != null && index > -1) {
                        if (channelPickerDialog != null && channelPickerDialog.isShowing()) {
                            channelPickerDialog.selectChannel(index);
                            channelPickerDialog.dismiss();

                            // The dialog is already dismissed, but its channel list is still read
                            // to find the joined channel at that index.
                            SocialChannelModel channelModel = (SocialChannelModel) channelPickerDialog.getChannels().get(index);
                            if(channelModel != null) {
                                onChannelClick(index, channelModel);
                            }
                        }
                        Intent customCounterIntent = new Intent("social_feed_object_update_action");
                        customCounterIntent.putExtra("extra_social_feed_action", 273);
                        broadcastManager.sendBroadcast(customCounterIntent);
                    }
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }
    /**
     * Handles clicks routed through ClickListenerWrapper. Scroll-to-top jumps instantly when the
     * last visible position is past 10 and hides the button; otherwise it scrolls smoothly.
     * Example: last visible 25 jumps, last visible 6 scrolls smoothly. The details overlay fades
     * out, sort views open the sort dialog with freshly built options, and the post button opens
     * the editor. Other views go to the base class.
     */
    @Override
    public void onClick (View v){
        if (v.getId() == ViewIds.fbScrollTop) {
            if (feedList != null && !feedList.isEmpty()) {
                if (feedLayoutManager.findLastVisibleItemPosition() > 10) {
                    feedRecyclerView.getLayoutManager().scrollToPosition(0);
                    setScrollTopHidden(scrollTopButton, true);
                }
                else {
                    feedRecyclerView.getLayoutManager().smoothScrollToPosition(feedRecyclerView, null, 0);
                }
            }
        } else if (v == channelDetailsOverlay) {
            hideChannelDetails();
        }
        else if (v == sortText || v == sortIcon) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("extra_sorts", buildSortOptions());
                SortDialogFragment dialog = SortDialogFragment.newInstance(bundle);
                dialog.setSortListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), SortDialogFragment.class.getName());
        } else if (v == postButton) {
            launchPostEditor();
        } else {
            super.onClick(v);
        }
    }

    /**
     * One channel is pinned through showSelectedChannel, with no picker. More than one shows the
     * filter controls. An empty or null list hides the channel header.
     */
    public final void observeChannelList() {

        ((ChannelViewModel) viewModel).getChannels().observe(getViewLifecycleOwner(), new Observer<ArrayList<SocialChannelModel>>() {
            @Override
            public void onChanged(ArrayList<SocialChannelModel> socialChannelModels) {
                try {
                    if (socialChannelModels != null && socialChannelModels.size() > 0) {
                        channelHeaderContainer.setVisibility(View.VISIBLE);
                        if (socialChannelModels.size() == 1) {
                            SocialChannelModel channel = socialChannelModels.get(0);
                            showSelectedChannel(channel);
                        } else {
                            channelFilterLayout.setVisibility(View.VISIBLE);
                            filterIcon.setVisibility(View.VISIBLE);
                            filterText.setVisibility(View.VISIBLE);
                             }
                    } else {
                        channelHeaderContainer.setVisibility(View.GONE);

                    }
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }


    /**
     * Each page clears the empty state and the loading footer. A page-0 result replaces the list
     * and restarts polling; later pages append. Example: page 0 with 20 posts then page 1 with 20
     * leaves 40. A footer row is added back while the view model reports more pages.
     */
    public final void observeFeedList() throws NullPointerException {

        ((ChannelViewModel) viewModel).getFeedItems().observe(getViewLifecycleOwner(), new Observer<List<SocialFeedDataModel>>() {
            @Override
            public void onChanged(List<SocialFeedDataModel> contentList) {
                hideEmptyState();
                feedAdapter.removeLoadingFooter();
                if (viewModel.getPage() == 0 && feedList != null && !feedList.isEmpty()) {
                    feedList.clear();
                }
                if(viewModel.getPage() == 0) {
                    loadPollUpdates(false);
                }
                feedList.addAll(contentList);
                feedAdapter.notifyDataSetChanged();
                if (viewModel.getHasMore()) {
                    feedAdapter.addLoadingFooter();
                }
            }
        });
    }

    /**
     * Broadcasts action 5 while the post is still in the list, then removes it and notifies.
     * feedUpdateReceiver later finds no matching id. If the list ends up empty, an empty page and
     * a NoContentException with the view model's label are posted, so observers show the empty
     * state. Failures are logged.
     */
    public final void removeFeedItem(int post_id, BaseModel<SocialFeedDataModel> request) {
        try {
            if(request.getData() != null) {
                broadcastFeedUpdate(feedList.get(post_id), 5);
                feedList.remove(post_id);
                feedAdapter.notifyItemRemoved(post_id);
            }
            if (feedList == null || (feedList != null && feedList.size() == 0)) {
                ((ChannelViewModel) viewModel).getFeedItems().postValue(new ArrayList<>());
                NoContentException exception = new NoContentException(
                        getActivity().getResources().getString(StringResourceIds.empty_message, viewModel.getLabel())
                        , ErrorType.ERROR_VIEW);
                ((ChannelViewModel) viewModel).getErrorLive().postValue(exception);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Only a response with data marks the post flagged, shows the toast and broadcasts action 6 so
     * other screens update the same post.
     */
    public final void flagFeedItem(int post_id, BaseModel<SocialFeedDataModel> request) {
        if(request.getData() != null) {
            feedList.get(post_id).setFlagged(true);
            Toast.makeText(getContext(), getString(StringResourceIds.post_flagged), Toast.LENGTH_SHORT).show();
            broadcastFeedUpdate(feedList.get(post_id), 6);
        }
    }
    /**
     * Copies the like count, liked flag and like visibility from the response, unpins the row and
     * locks it. The liked users are replaced only when the response lists some, so an empty
     * response keeps the old list. Action 1 is broadcast afterwards. A response without data
     * throws, which onAction logs.
     */
    public final void updateFeedItem(int post_id, BaseModel<SocialFeedDataModel> request) {
        SocialFeedDataModel feedDataModel = request.getData();
        feedList.get(post_id).setLikeCount(feedDataModel.getLikeCount());
        feedList.get(post_id).setLiked(feedDataModel.isLiked());
        feedList.get(post_id).setPinned(false);
        feedList.get(post_id).setLikeVisibility(feedDataModel.getLikeVisibility());
        feedList.get(post_id).setLocked(true);
        if (feedDataModel.getLikedUsers() != null && !feedDataModel.getLikedUsers().isEmpty()) {
            if (feedList.get(post_id).getLikedUsers() != null) {
                feedList.get(post_id).getLikedUsers().clear();
            } else {
                feedList.get(post_id).setLikedUsers(new ArrayList<>());
            }
            feedList.get(post_id).getLikedUsers().addAll(feedDataModel.getLikedUsers());
        }
        broadcastFeedUpdate(feedList.get(post_id), 1);
    }

    /**
     * With a response whose data is expanded and carries translated text, the row stores that
     * text, builds its spanned form and is marked expanded. In every other case, including a null
     * request, the row is collapsed. Example: expanded with empty text leads to collapsed.
     */
    public final void updateFeedItemMedia(int post_id, BaseModel<SocialFeedDataModel> request) {
        if (request != null && request.getData() != null) {
            if (request.getData().isExpanded() && !TextUtils.isEmpty(request.getData().getTranslatedText())) {
                feedList.get(post_id).setTranslatedText(request.getData().getTranslatedText());
                feedList.get(post_id).buildTranslatedSpannedText(getActivity(), true);
                feedList.get(post_id).setExpanded(true);
                return;
            }
        }
        feedList.get(post_id).setExpanded(false);
    }

    /**
     * Undoes a channel selection. It hides all channel views, clears the channel, sort, page and
     * list, and restores the filter icon. Then it rebuilds the sort options, loads page 0 of the
     * all-channels feed and recomputes posting.
     */
    public final void resetChannelFilter() {
        channelCentreLayout.setVisibility(View.GONE);
        channelHeader.setVisibility(View.GONE);
        channelLeaveAcceptText.setVisibility(View.GONE);
        filterText.setVisibility(View.VISIBLE);
        channelActionText.setVisibility(View.GONE);
        viewModel.setChannel(null);
        viewModel.setSort(null);
        viewModel.setPage(0);
        filterIcon.setImageResource(DrawableRes.ic_channel_filter);
        feedList.clear();
        refreshSortOptions();
        fetchFeedPage();
        updatePostButtonState();
    }


    /**
     * Removes the click handlers that bindSortListeners sets, so the sort dialog cannot open
     * mid-scroll.
     */
    public final void unbindSortListeners() {
        sortText.setOnClickListener(null);
        sortIcon.setOnClickListener(null);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_social_feed_tab;
    }

    /**
     * Sets feedUpdatePending before sending. LocalBroadcastManager.sendBroadcast delivers later on
     * the main thread, so this fragment's receiver still sees the flag set and skips its own echo.
     * The intent carries the post, its id and the action code.
     */
    public final void broadcastFeedUpdate(SocialFeedDataModel item, int action) {
        try {
            feedUpdatePending = true;
            Intent customCounterIntent = new Intent("social_feed_object_update_action");
            customCounterIntent.putExtra("extra_social_feed", item);
            customCounterIntent.putExtra("extra_social_feed_id", item.getPostId());
            customCounterIntent.putExtra("extra_social_feed_action", action);
            broadcastManager.sendBroadcast(customCounterIntent);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Used when only one channel exists. The filter row loses its click handler, so the picker
     * cannot open. The channel becomes selected, its details load and the sort is reset and
     * rebuilt. The header updates without reloading the feed.
     */
    public final void showSelectedChannel(SocialChannelModel channel) {
        channelFilterLayout.setVisibility(View.VISIBLE);
        channelFilterLayout.setOnClickListener(null);
        filterIcon.setVisibility(View.GONE);
        filterText.setVisibility(View.GONE);
        channelTitle.setText(channel.getName());
        channelImage.setNameAndImageUrl(Utilities.getName(channel.getName(), " "), channel.getImage() != null ? channel.getImage().getUrl() : "");
        viewModel.setChannel(channel);
        loadChannelFeed();
        viewModel.setSort(null);
        refreshSortOptions();
        updateChannelHeaderState(false);
    }
    /**
     * Calls buildSortOptions again on each use. Exactly one option hides the sort controls and
     * forces that sort; for example, with only id 3 enabled, sort 3 is set silently. A non-default
     * channel with a sort other than id 2 keeps its label. More than one option shows the controls
     * and adopts the selected one. No options hide the controls.
     */
    public final void refreshSortOptions() {
        if(buildSortOptions() != null && buildSortOptions().size() == 1) {
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.GONE);
            viewModel.setSort(buildSortOptions().get(0));
            return;
        }
        else if (viewModel.getChannel() != null && !viewModel.getChannel().isDefaultChannel()
                && viewModel.getSort() != null && viewModel.getSort().getId() != 2) {
            sortText.setText(viewModel.getSort().getTitle());
        }
        else if(buildSortOptions() != null && buildSortOptions().size() > 1) {
            sortText.setVisibility(View.VISIBLE);
            sortIcon.setVisibility(View.VISIBLE);
            for (int i = 0; i < buildSortOptions().size(); i++) {
                if(buildSortOptions().get(i).isSelected()) {
                    viewModel.setSort(buildSortOptions().get(i));
                    sortText.setText(viewModel.getSort().getTitle());
                    return;
                }
            }
        }
        else
        {
            sortText.setVisibility(View.GONE);
            sortIcon.setVisibility(View.GONE);
        }
    }
}
