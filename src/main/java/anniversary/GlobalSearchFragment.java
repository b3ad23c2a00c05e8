/*
 * Searches a unified feed for a typed query and shows paged results in a swipe-refreshable list.
 * search, onRefresh, retry and the endless scroll listener each build a request through
 * buildSearchRequest and ask the view model for a page. observeFeeds then replaces or extends the
 * shared feeds list, which the adapter renders directly, with page and searchPending deciding
 * which. A local broadcast receiver patches cached items when content changes elsewhere, and
 * scrolling reports newly seen items to analytics once each through sentPosition. onCreate reads
 * the arguments before initViews wires views and observers.
 */
package anniversary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.adapters.UnifiedFeedAdapter;
import app.contentlist.ContentDetailFragment;
import app.contentlist.RecognitionDetailFragment;
import app.dashboard.GlobalSearchViewModel;
import app.dashboard.GlobalSearchViewModelFactory;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.appactivitytrackor.models.AppActivityType;
import com.cybenex.base.BaseFragment2;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.CalendarHelper;

import app.analytics.AnalyticsViewModel;
import errors.ErrorType;
import errors.GlobalSearchException;
import app.recycler.EndlessScrollListener;
import preferences.AppPreferences;
import tracking.ScreenTracker;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import transition.ElementPair;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.ContentListProvider;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalSearchFragment extends BaseFragment2<GlobalSearchViewModel> implements SwipeRefreshLayout.OnRefreshListener, ContentListProvider {
    /**
     * Zero-based result page. At 0 the next result replaces the list instead of extending it, and
     * onLoadMore raises it before each further request.
     */
    public int page = 0;
    public LocalBroadcastManager localBroadcastManager;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public UnifiedFeedAdapter feedAdapter;
    public EndlessScrollListener scrollListener;
    public LinearLayoutManager layoutManager;
    /**
     * Item from the last calendar click, kept so the dialog callback in onPermissionDenied can add
     * it after confirmation.
     */
    public Content pendingContent;
    /**
     * The same list instance the adapter was built with, so each change here must be followed by a
     * notify call on feedAdapter.
     */
    public ArrayList<UnifiedFeed> feeds;
    public String searchText;
    public AnalyticsViewModel searchViewModel;
    /**
     * One past the last visible position at the latest report.
     */
    public int lastPosition = 0;
    /**
     * Exclusive end of the range already sent to analytics; items before it are not reported
     * again.
     */
    public int sentPosition = 0;
    /**
     * Set by search so that the first result of a new query clears the previous list.
     */
    public boolean searchPending;
    /**
     * tabId, tabFilterId, socialChannelId and typeToOpenScreen hold -1 when the argument is
     * absent, and buildSearchRequest treats -1 as not set.
     */
    public int tabId;
    public int tabFilterId;
    public int socialChannelId;
    public int typeToOpenScreen;
    public ArrayList<Integer> categories = new ArrayList<>();

    public static GlobalSearchFragment newInstance(Bundle args) {
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread and only changes the cached items in place. The adapter is
     * refreshed once the work completes. Action codes other than 9 and 16
     * change nothing, but they still trigger a refresh.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        int updateType = intent.getIntExtra("extra_content_action", -1);
                        intent.getIntExtra("extra_content_id", -1);
                        intent.getIntExtra("extra_content_comment_count", -1);
                        // 9: copy the updated comment data onto the cached content item
                        if (updateType == 9) {
                            // Nothing is cached yet, so there is nothing to patch.
                            if (feeds == null || feeds.isEmpty()) return;
                            Content content = intent.getParcelableExtra("extra_content_item");
                            /*Iterate through cached list of contents to find out
                             * the one for which update was received*/

                            for (UnifiedFeed feed : feeds) {
                                // Only type 0 entries are checked here, since those carry a
                                // content item.
                                if (feed.getType() == 0) {
                                    Content contentObj = feed.getContent();
                                    if (contentObj != null && content != null && content.getId() == contentObj.getId()) {
                                        contentObj.setCommentCount(content.getCommentCount());
                                        contentObj.setComments(content.getComments());
                                        contentObj.setRecentComment(content.getRecentComment());
                                        // Only the first entry with a matching id is updated.
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        // 16: replace the cached content item with the received one
                        if (updateType == 16) {
                            if (feeds == null || feeds.isEmpty()) {
                                return;
                            }
                            Content content = intent.getParcelableExtra("extra_content_item");
                            for (UnifiedFeed feed : feeds) {
                                // Unlike action 9, this matches on content id without checking the
                                // feed type, and it skips null entries.
                                if (feed != null && feed.getContent() != null && content != null && content.getId() == feed.getContent().getId()) {
                                    feed.setContent(content);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    feedAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    logError(e);
                }
            });


        }
    };


    @Override
    public Class<GlobalSearchViewModel> getViewModelClass() {
        return GlobalSearchViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new GlobalSearchViewModelFactory(getActivity().getApplication(), getActivity());
    }

    /**
     * Builds the search request from the query, the page
     * and the tab, filter and screen type arguments.
     */

    public final GlobalSearchRequestModel buildSearchRequest() {
        GlobalSearchRequestModel searchRequestModel = new GlobalSearchRequestModel();
        searchRequestModel.setSearchText(searchText);
        searchRequestModel.setPage(page);
        // A global content search on the content tab sends only the query and page, without tab,
        // filter, screen type or categories.
        if (tabId == SessionManager.FeedType.CONTENT.getId() && ActionHelper.isGlobalContentSearch(getContext())) {
            return searchRequestModel;
        }
        // A -1 is sent as null, so the request carries no tab or filter.
        if (tabId != -1) {
            searchRequestModel.setTabId(tabId);
        } else {
            searchRequestModel.setTabId(null);
        }
        if (tabFilterId != -1) {
            searchRequestModel.setTabFilterId(tabFilterId);
        } else {
            searchRequestModel.setTabFilterId(null);
        }
        if (typeToOpenScreen != -1) {
            searchRequestModel.setTypeToOpenScreen(typeToOpenScreen);
            // The social channel is sent only for the social screen type and only when it was
            // given.
            if (typeToOpenScreen == DeepLinkHelper.DeepLinkScreens.SOCIAL.getValue()) {
                if (socialChannelId != -1) {
                    searchRequestModel.setSocialChannelId(socialChannelId);
                }
            }
        }
        // An empty category list is left off the request.
        if (categories != null && !categories.isEmpty()) {
            searchRequestModel.setCategories(categories);
        }
        return searchRequestModel;
    }

    public final void initViews() throws Exception {
        // getting the local broadcast manger instance
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroyView, so content updates are applied only
        // while the view exists.
        IntentFilter filter = new IntentFilter("content_object_update_action");
        localBroadcastManager.registerReceiver(contentUpdateReceiver, filter);

        refreshLayout = rootView.findViewById(ViewIds.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(ViewIds.rvGlobalSearch);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // feeds must exist before the adapter is built, because the adapter keeps this same list.
        feeds = new ArrayList<>();
        feedAdapter = new UnifiedFeedAdapter(getContext(), feeds, this);
        recyclerView.setAdapter(feedAdapter);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setItemAnimator(null);

        // This analytics view model is used only by reportViewedItems.
        searchViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // page is raised before buildSearchRequest reads it, so after page 0 the next
                // request asks for page 1.
                page++;
                recyclerView.getRecycledViewPool().clear();
                viewModel.searchFeeds(buildSearchRequest(), tabId, typeToOpenScreen);
            }

            @Override
            public void onScrollStarted() {
                if (refreshLayout != null) {
                    // Pull to refresh is switched off while the list scrolls.
                    refreshLayout.setEnabled(false);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setActivated(false);
                }
            }

            @Override
            public void onScrollStopped() {
                // shouldShowToast returns false in this class, so refresh is re-enabled here only
                // if a subclass overrides it.
                if (shouldShowToast()) {
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(true);
                        refreshLayout.setActivated(true);
                    }
                }
                try {
                    // After a scroll stops, the last visible position marks the end of the range
                    // to report.
                    reportViewedItems(layoutManager.findLastVisibleItemPosition());
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMore();
            }

            @Override
            public void onVisibleItemsChanged() {
                try {
                    // Collections.max throws on an empty collection, which is caught and logged.
                    reportViewedItems(Collections.max(scrollListener.getVisiblePositions()));
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScrolledByUser() {
                try {
                    ActionHelper.hideKeyboard(getActivity());
                } catch (Exception e) {
                    logError(e);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        // Refresh stays off until the first results arrive in observeFeeds.
        refreshLayout.setEnabled(false);
        applyColorScheme();
        // Observers are attached last because their callbacks use refreshLayout and feedAdapter.
        observeNetworkState();
        observeFeeds();
        observeErrors();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments become -1, the value buildSearchRequest treats as not set.
            tabId = getArguments().getInt("extra_tab_id", -1);
            tabFilterId = getArguments().getInt("extra_tabFilter_id", -1);
            typeToOpenScreen = getArguments().getInt("type_to_open_screen", -1);
            socialChannelId = getArguments().getInt("extra_social_channel_id", -1);
            // A missing categories argument gives null, so it is replaced with an empty list.
            categories = (ArrayList<Integer>) getArguments().getSerializable("extra_categories");
            if (categories == null) {
                categories = new ArrayList<>();
            }
        }
    }

    /**
     * it will observe live data
     * and update the content
     * when feeds are updated
     */

    public final void observeFeeds() throws Exception {
        viewModel.getFeeds().observe(getViewLifecycleOwner(), new Observer<List<UnifiedFeed>>() {
            @Override
            public void onChanged(List<UnifiedFeed> contents) {
                // The first result after search clears the results of the previous query.
                if (searchPending) {
                    searchPending = false;
                    if (feeds != null) {
                        feeds.clear();
                    }
                }
                hideEmptyState();
                // On page 0, reached through search, refresh or retry, old results are dropped;
                // later pages are appended.
                if (page == 0) {
                    if (feeds != null) {
                        feeds.clear();
                    }
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                    refreshLayout.setActivated(true);
                }
                // The loading row is removed before the new items are appended and added back only
                // when the view model reports more pages, so it sits after the new items.
                feedAdapter.removeLoadingItem();
                feeds.addAll(contents);
                feedAdapter.notifyDataSetChanged();
                if (viewModel.getHasMore()) {
                    feedAdapter.addLoadingItem();
                }
            }
        });
    }

    /**
     * Observe error from the view model
     * and notify the error to user
     */

    public final void observeErrors() throws Exception {
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                refreshLayout.setActivated(false);
                handleError(throwable);
                // With shouldShowToast false here, the loading row is not removed on error.
                if (feedAdapter != null && shouldShowToast()) {
                    feedAdapter.removeLoadingItem();
                }
            }
        });
    }

    /**
     * It will observe network state,
     * and trigger action accordingly
     */

    public final void observeNetworkState() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleNetworkState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    @Override
    public void trackScreen() {
        ScreenTracker.trackScreen(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ActionHelper.applyAppSetting(getActivity(), AppPreferences.getAppSetting(getActivity()));
        try {
            // Before any query exists, the empty search message is shown.
            handleError(new GlobalSearchException(getString(StringResourceIds.error_empty_search_content), ErrorType.ERROR_VIEW));
            initViews();
        } catch (Exception e) {
            logError(e);
        }
        return rootView;
    }

    @Override
    public void onThemeUpdated() {

    }

    @Override
    public void onPermissionDenied(int requestCode) {
        if (requestCode == 3) {
            try {
                CalendarHelper.addToCalendar(getContext(), pendingContent);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    public void search(String query) {
        try {
            // Queries shorter than two characters after trimming are not sent. For example, "a "
            // trims to "a", length 1, which clears the list and shows the empty message, while
            // "ab" starts a page 0 search.
            if (TextUtils.isEmpty(query.trim()) || query.trim().length() < 2) {
                feeds.clear();
                searchText = query;
                feedAdapter.notifyDataSetChanged();
                handleError(new GlobalSearchException(getString(StringResourceIds.error_empty_search_content), ErrorType.ERROR_VIEW));
                return;
            }
            int maxLength = 2;
            if (query.trim().length() >= maxLength) {
                searchPending = true;
                searchText = query;
                page = 0;
                viewModel.searchFeeds(buildSearchRequest(), tabId, typeToOpenScreen);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onDestroyView() {
        // unRegistering the local broadcast
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        super.onDestroyView();
    }

    public final void applyColorScheme() throws Exception {
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getToolbarBgColor());
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_global_search;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    /**
     * It will handle all the network related action
     */
    public final void handleNetworkState(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                // While the swipe spinner is already showing, no second loader is shown.
                if (!refreshLayout.isRefreshing()) {
                    if (!shouldShowToast()) {
                        showLoader();
                    }
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            case SURVEY_LOADING:
                applyStatusBarColor();
                break;
            case SURVEY_LOADING_COMPLETED:
                refreshTheme();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page to 0 makes observeFeeds replace the list when the result arrives.
        page = 0;
        viewModel.searchFeeds(buildSearchRequest(), tabId, typeToOpenScreen);
    }

    public final void reportViewedItems(int currentPosition) throws Exception {
        List<UnifiedFeed> feedsList;
        // For example, with sentPosition 0 and last visible position 4, lastPosition becomes 5 and
        // items 0 to 4 are sent, after which sentPosition is 5. A later call with position 3 gives
        // lastPosition 4, which is not past 5, so nothing is sent.
        lastPosition = currentPosition + 1;
        // Only report the items that became visible since the last report
        if (feeds.size() >= lastPosition && sentPosition < lastPosition) {
            feedsList = feeds.subList(sentPosition, lastPosition);
            sentPosition = lastPosition;
            searchViewModel.trackItems(feedsList, AppActivityType.SEARCH.getValue(), searchText);
        }
    }

    @Override
    public void onItemClick(int contentType, Object item, int position) {
        // 8: social feed post
        if (contentType == 8) {
            try {
                // item is cast according to contentType; a wrong type is caught and printed for
                // types 8 and 0.
                SocialFeedDataModel social = (SocialFeedDataModel) item;
                ArrayList<ElementPair<View, String>> pairArrayList = new ArrayList<>();
                SocialFeedDetailsFragment socialFeedDetailsFragment = SocialFeedDetailsFragment.newInstanceWithPosition(getActivity(), social, social.getPostId(),
                        position, false);
                navigationListener.openFragment(socialFeedDetailsFragment, pairArrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // 0: content item
        } else if (contentType == 0) {
            try {
                Content feed = (Content) item;
                ArrayList<ElementPair<View, String>> pairArrayList = new ArrayList<>();

                // Content of type 7 opens the recognition detail screen; other content opens the
                // content detail screen.
                if (feed.getType() == 7) {
                    RecognitionDetailFragment dashboardFragment = RecognitionDetailFragment.newInstanceWithContent(feed);
                    navigationListener.openFragment(dashboardFragment, pairArrayList);
                } else {
                    ContentDetailFragment dashboardFragment = ContentDetailFragment.newInstance(feed);
                    navigationListener.openFragment(dashboardFragment, pairArrayList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        // 16: user profile
        } else if (contentType == 16) {
            ArrayList<ElementPair<View, String>> pairArrayList = new ArrayList<>();
            // For type 16, item is the user's id as an Integer.
            ProfileFragment dashboardFragment = ProfileFragment.newInstanceForUser(getActivity(), (Integer) item,
                    false);
            navigationListener.openFragment(dashboardFragment, pairArrayList);

        // 3: calendar event, confirm before adding it
        } else if (contentType == 3) {
            // Kept for onPermissionDenied, which adds it to the calendar when request code 3
            // arrives.
            pendingContent = (Content) item;
            ActionHelper.showConfirmDialog(getContext(), this, getContext().getResources().getString(StringResourceIds.alert), getContext().getResources().
                    getString(StringResourceIds.calendar_event_alert_message, pendingContent.getTitle()),
                    getContext().getResources().getString(StringResourceIds.yes),
                    getContext().getResources().getString(StringResourceIds.cancel));
        // 9: interaction
        } else if (contentType == 9) {
            InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) item;
            // Opening is handed to the view model by the interaction's id.
            viewModel.openInteraction(interactionDetailsModel.getId());
        }
    }

    @Override
    public void onLoadFinish() {
    }

    @Override
    public void retry() {
        if (shouldShowToast()) {
            return;
        }
        // The retry stops when there is no query or the query is blank after trimming.
        if (searchText == null || TextUtils.isEmpty(searchText.trim()) && searchText.trim().length() <= 2) {
            return;
        }
        // Like onRefresh, this restarts from page 0 so the results replace the list.
        page = 0;
        viewModel.searchFeeds(buildSearchRequest(), tabId, typeToOpenScreen);
    }

    @Override
    public void onSocketConnected() throws Exception {
    }

    @Override
    public void onSocketDisconnected() throws Exception {
    }

}
