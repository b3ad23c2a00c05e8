/*
 * Shows a paged, sortable feed of content items in a RecyclerView, with a featured-items pager
 * above it, and keeps the feed in step with item changes sent by local broadcast. The two factory
 * methods fix the arguments, and onCreate reads them. setupViews then builds the list, registers
 * two broadcast receivers and subscribes to the view model's LiveData streams before it requests
 * page 0. The fragment and its ContentFeedAdapter share one contentList, so each observer or
 * receiver changes that list on the main thread and then notifies the adapter. Pull-to-refresh and
 * sort changes both empty the list, reset currentPage to 0 and reload, while scrolling requests
 * further pages and reports impressions.
 */
package app.contentlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.cybenex.appactivitytrackor.models.TrackingSource;
import com.cybenex.base.BaseFragment2;
import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.dashboard.customviews.CustomViewPagerLayoutUsingRecyclerView;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.newmodels.StickyHeader;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.CalendarHelper;
import com.cybenex.util.Utilities;

import app.content2.ContentFeedAdapter;
import app.analytics.AnalyticsViewModel;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.sticky.StickyHeaders;
import errors.ErrorEvent;
import errors.ErrorException;
import events.EventRegistry;
import app.util.AppExecutors;
import feed.ContentClickListener;
import callbacks.ContentListProvider;
import feed.FeaturedClickListener;
import app.feed.FeedEvent;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import preferences.AppPreferences;
import io.reactivex.functions.Action;
import anniversary.ProfileFragment;
import anniversary.TabbedSearchFragment;
import app.recycler.EndlessScrollListener;
import dashboard.listeners.SortListener;
import sortdialog.SortDialogFragment;
import transition.ElementPair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.content3.ContentListViewModel;
import app.content3.ContentListViewModelFactory;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the listener for swipe refresh, feed item clicks, featured-pager clicks, feed events
 * and sort selection. The adapter, the sticky-header decoration and the pager call back into it,
 * and its view model owns loading, sort options, share links and error events.
 */
public class ContentListFragment extends BaseFragment2<ContentListViewModel> implements SwipeRefreshLayout.OnRefreshListener, ContentClickListener, ContentListProvider,
        FeaturedClickListener, FeedEvent, SortListener {
    public SwipeRefreshLayout swipeRefresh;
    public ContentFeedAdapter adapter;
    public AnalyticsViewModel feedViewModel;
    public LinearLayoutManager layoutManager;
    public EndlessScrollListener scrollListener;
    public AppBarLayout appBar;
    public MenuItem postStoryItem;
    public CustomViewPagerLayoutUsingRecyclerView featuredPager;
    public LocalBroadcastManager broadcastManager;
    public String label;
    /**
     * Read from the arguments in onCreate, with 9 as the default. Types 9 and 12 can show the
     * post-story menu item, and type 12 makes that item open the recognition screen instead of the
     * story screen.
     */
    public int menuType;
    public int menuId;
    /**
     * Zero-based index of the page last requested. Refresh and sort change reset it to 0,
     * onLoadMore increments it, and observeContent checks it to decide whether to insert the
     * sticky header.
     */
    public int currentPage = 0;
    /**
     * Mirrors the view model's getHasData value. onCreateOptionsMenu uses it to show or hide the
     * post-story item.
     */
    public boolean canPost;
    /**
     * The item whose share link is being fetched. It is set just before loadShare so that
     * observeShare can use it when the URL arrives.
     */
    public Content sharedContent;
    /**
     * Set when the calendar action (code 3) is chosen, and read later by onPermissionDenied.
     */
    public Content calendarContent;
    /**
     * True for click action 23 and false for action 17. observeShare uses it to choose between
     * sharing the content object and sharing plain text built from it.
     */
    public boolean pendingShare;
    /**
     * onCreate replaces this with the serialized argument. That argument is absent for fragments
     * built by newInstanceFromBundle or for menus without categories, so the field can be null
     * afterwards.
     */
    public ArrayList<Integer> categories = new ArrayList<>();
    /**
     * Number of leading rows seen so far, computed as the last visible position plus one.
     */
    public int loadedCount = 0;
    /**
     * Number of leading rows already reported as impressions. loadNextPage reports only rows from
     * this index up to loadedCount, and in this class the value only grows.
     */
    public int sentCount = 0;
    /**
     * When true, the next action-9 broadcast leaves the list unchanged. The receiver then clears
     * the flag whenever the list has items.
     */
    public boolean ignoreUpdates;
    /**
     * Passed unchanged to the search screen. It is 0 when the argument is missing.
     */
    public int openScreenType;
    /**
     * Non-null only while the featured pager's auto-advance chain is scheduled. releaseHandler
     * clears it and scheduleRefresh creates a new one.
     */
    public Handler handler;
    /**
     * setupViews passes this same list instance to the adapter. Every add, set or clear here
     * therefore changes what the adapter shows and must be followed by a notify call.
     */
    public List<Content> contentList;
    public DelayedRefreshTask refreshTask = new DelayedRefreshTask();
    /**
     * Stays -1 unless the arguments set it. Any other value hides the toolbar and skips loading
     * featured items.
     */
    public int contentFilterUserId;
    /**
     * When true, no options menu is requested and featured items are not loaded.
     */
    public boolean fromUserRecognition;

    /**
     * Applies item changes broadcast on content_object_update_action, including those this
     * fragment sends itself through broadcastContentUpdate. Code 9 copies like, view and
     * liked-user state onto the row with the same id. Code 14 marks that row viewed, code 16
     * copies its RSVP status and count, and code 10 inserts a new item near the top.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing action extra becomes -1. That value matches no branch in either step, so
            // such an intent changes nothing.
            final int action = intent.getIntExtra("extra_content_action", -1);
            final int contentId = intent.getIntExtra("extra_content_id", -1);
            final int updatedCount = intent.getIntExtra("extra_content_comment_count", -1);
            // A one-element array so the action can hand the changed position to the
            // observer running on the main thread, since captured locals must be effectively
            // final.
            final int[] positions = new int[1];
            // The list is mutated on the main thread, where the adapter reads it; the adapter is
            // only notified afterwards, in onComplete.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        // Only the first row with a matching id is updated, because each loop
                        // breaks after its match.
                        if (action == 9) {
                            if (contentList != null && !contentList.isEmpty()) {
                                Content likedContent = intent.getParcelableExtra("extra_content_item");
                                if (!ignoreUpdates) {
                                    if (likedContent != null) {
                                        for (int i = 0; i < contentList.size(); i++) {
                                            if (contentList.get(i) != null) {
                                                if (likedContent.getId() == contentList.get(i).getId()) {
                                                    positions[0] = i;
                                                    contentList.get(i).setLiked(likedContent.isLiked());
                                                    contentList.get(i).setLikeCount(likedContent.getLikeCount());
                                                    contentList.get(i).setViewed(likedContent.isViewed());
                                                    contentList.get(i).setLikedUsers(likedContent.getLikedUsers());
                                                    contentList.get(i).refresh();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Because the flag is cleared here, it suppresses at most one
                                // broadcast that arrives while the list has items.
                                ignoreUpdates = false;
                            }
                        } else if (action == 14) {
                            if (contentList != null && !contentList.isEmpty()) {
                                Content viewedContent = intent.getParcelableExtra("extra_content_item");
                                if (viewedContent != null) {
                                    for (int i = 0; i < contentList.size(); i++) {
                                        if (contentList.get(i) != null) {
                                            if (contentList.get(i).getId() == viewedContent.getId()) {
                                                positions[0] = i;
                                                contentList.get(i).setViewed(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (action == 16) {
                            if (contentList != null && !contentList.isEmpty()) {
                                Content rsvpContent = intent.getParcelableExtra("extra_content_item");
                                if (rsvpContent != null) {
                                    for (int i = 0; i < contentList.size(); i++) {
                                        if (contentList.get(i) != null) {
                                            if (contentList.get(i).getId() == rsvpContent.getId()) {
                                                positions[0] = i;
                                                contentList.get(i).setRsvpStatus(rsvpContent.getRsvpStatus());
                                                contentList.get(i).setRsvpCount(rsvpContent.getRsvpCount());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (action == 10) {
                            Content newContent = intent.getParcelableExtra("extra_content_item");
                            if (newContent != null) {
                                // New items are inserted only when no sort is selected or the
                                // selected sort has id 1. Under any other sort the list is left as
                                // it is, and onComplete applies the same test before notifying.
                                // For example, with a type -1 header row at index 0, the item goes
                                // to index 1 and positions[0] is 1.
                                if (viewModel.getSelectedSort() == null || (viewModel.getSelectedSort() != null && viewModel.getSelectedSort().getId() == 1)) {
                                    if (contentList != null && contentList.size() > 0 && contentList.get(0).getType() == -1) {
                                        // Position 0 holds the sort header
                                        positions[0] = 1;
                                        contentList.add(1, newContent);
                                    } else {
                                        positions[0] = 0;
                                        contentList.add(0, newContent);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception during the change is logged and swallowed, so onComplete
                        // still runs afterwards.
                        logError(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            try {
                                if (action == 9) {
                                    // When no row matched, positions[0] keeps its initial 0, so
                                    // row 0 is the one notified in that case.
                                    if (positions[0] >= 0) {
                                        adapter.notifyItemChanged(positions[0], contentList.get(positions[0]));
                                    }
                                } else if (action == 16 || action == 15 || action == 14) {
                                    if (positions[0] >= 0) {
                                        adapter.notifyItemChanged(positions[0], contentList.get(positions[0]));
                                    }
                                } else if ((action == 10)) {
                                    if (viewModel.getSelectedSort() == null || (viewModel.getSelectedSort() != null && viewModel.getSelectedSort().getId() == 1)) {
                                        // The inserted row is reported to the adapter whether or
                                        // not a header sits at index 0.
                                        if (positions[0] >= 0 && intent.getParcelableExtra("extra_content_item") != null) {
                                            adapter.notifyItemInserted(positions[0]);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Failures here are only printed, not passed to logError as in the
                                // action step.
                                e.printStackTrace();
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
     * Applies comment updates broadcast on action_comment_update. The first row whose id matches
     * extra_content_id gets the new count and comment list. A missing count becomes 0, and a
     * missing id becomes -1.
     */
    public BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The comment count and list are applied on the main thread, where the adapter reads
            // them; the whole adapter is then refreshed.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        int contentId = intent.getIntExtra("extra_content_id", -1);
                        int commentCount = intent.getIntExtra("extra_comment_count", 0);
                        ArrayList comments = intent.getParcelableArrayListExtra("extra_comment_list");
                        Utilities.e("List CommentCount", String.valueOf(commentCount));
                        if (contentList != null && !contentList.isEmpty()) {
                            for (Content content : contentList) {
                                if (content != null) {
                                    if (contentId == content.getId()) {
                                        content.setCommentCount(commentCount);
                                        content.setComments(comments);
                                        content.refresh();
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            // The whole adapter is rebound because the action step does not record
                            // which row changed.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            logError(e);
                        }
                    });

        }
    };

    /**
     * Builds a fragment for another screen from that screen's bundle. The menu type is fixed at
     * 12, the category at 0 and submission is off. Both filter values default to -1 when the
     * source bundle lacks them, and a user filter of -1 keeps the toolbar title visible.
     */
    public static ContentListFragment newInstanceFromBundle(Bundle bundle) {
        ContentListFragment fragment = new ContentListFragment();
        Bundle args = new Bundle();
        args.putString("extra_label", bundle.getString("extra_label"));
        args.putString("extra_user_name", bundle.getString("extra_user_name"));
        args.putInt("extra_menu_type", 12);
        args.putInt("extra_category", 0);
        args.putInt("extra_posted_by", bundle.getInt("extra_posted_by"));
        args.putInt("extra_content_filter", bundle.getInt("extra_content_filter", -1));
        args.putInt("extra_content_filter_userid", bundle.getInt("extra_content_filter_userid", -1));
        args.putBoolean("extra_can_submit", false);
        args.putBoolean("extra_from_user_recognition", bundle.getBoolean("extra_from_user_recognition", false));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the arguments from a menu entry. Filter values are added only when present, so for a
     * menu without them, setupViews falls back to sort -1 and onCreate leaves categories null.
     * When openScreenType is null it is left out and later read as 0.
     */
    public static ContentListFragment newInstance(AppMenu menu, Integer openScreenType) {
        ContentListFragment fragment = new ContentListFragment();
        Bundle args = new Bundle();
        args.putString("extra_label", menu.getLabel());
        args.putInt("extra_menu_id", menu.getId());
        if (openScreenType != null) {
            args.putInt("type_to_open_screen", openScreenType);
        }
        if (menu.getFilters() != null) {
            if (menu.getFilters().getCategories() != null) {
                args.putSerializable("extra_categories", menu.getFilters().getCategories());
            }
            if (menu.getFilters().getPostedBy() != null) {
                args.putInt("extra_posted_by", menu.getFilters().getPostedBy());
            }
            if (menu.getFilters().getContentSort() != null) {
                args.putInt("extra_content_sort", menu.getFilters().getContentSort());
            }
        }
        args.putInt("extra_menu_type", menu.getType());
        args.putBoolean("extra_can_submit", menu.canSubmit());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Class<ContentListViewModel> getViewModelClass() {
        return ContentListViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the same argument bundle that onCreate reads, so the view model and
        // the fragment see the same filters.
        return new ContentListViewModelFactory(getActivity().getApplication(), getArguments());
    }

    @Override
    public void onThemeUpdated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the arguments into fields before the view is built. The defaults here (menu type
        // 9, screen type 0, menu id 0, user filter -1) apply whenever a factory did not set that
        // key.
        label = getArguments().getString("extra_label");
        menuType = getArguments().getInt("extra_menu_type", 9);
        openScreenType = getArguments().getInt("type_to_open_screen", 0);
        menuId = getArguments().getInt("extra_menu_id", 0);
        categories = (ArrayList<Integer>) getArguments().getSerializable("extra_categories");
        contentFilterUserId = getArguments().getInt("extra_content_filter_userid", -1);
        fromUserRecognition = getArguments().getBoolean("extra_from_user_recognition", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Builds the menu on the fragment's own toolbar and ignores the menu passed in. Clearing
        // first stops repeated calls, such as those after invalidateOptionsMenu, from adding the
        // items twice.
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(MenuIds.menu_idea);
            Menu newMenu = toolbar.getMenu();
            if (newMenu != null) {
                postStoryItem = newMenu.findItem(ViewIds.action_post_story);
                // The post-story item is visible only for menu types 9 and 12, and only when
                // canPost is true. Every other type hides it.
                if (menuType == 9) {
                    if (canPost) {
                        postStoryItem.setVisible(true);
                    } else {
                        postStoryItem.setVisible(false);
                    }
                } else if (menuType == 12) {
                    if (canPost) {
                        postStoryItem.setVisible(true);
                    } else {
                        postStoryItem.setVisible(false);
                    }
                } else {
                    postStoryItem.setVisible(false);
                }
                tintMenuIcons(newMenu);
            }
        }
    }

    @Override
    public void onUnregister() {
        EventRegistry.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // The theme is applied before any view setup. With a user filter set, the toolbar is
            // hidden instead of titled. If setupViews throws, the error is logged and the root
            // view is still returned, possibly only partly wired.
            ActionHelper.applyTheme(getContext(), AppPreferences.getTheme(getContext()));
            if (!fromUserRecognition) {
                setHasOptionsMenu(true);
            }
            if (contentFilterUserId == -1) {
                setToolbarTitle(label);
            } else {
                toolbar.setVisibility(View.GONE);
            }
            setupViews();
        } catch (Exception e) {
            logError(e);
        }
        return rootView;
    }

    /**
     * Pull-to-refresh and retry both end up here. The error row is removed, the shared list is
     * emptied and the adapter is told, all before page 0 is requested with the current sort id, so
     * rows from the old load are not kept alongside the new ones.
     */
    @Override
    public void onRefresh() {
        try {
            hideAdapterProgress();
            currentPage = 0;
            contentList.clear();
            adapter.notifyDataSetChanged();
            viewModel.loadContent(currentPage, viewModel.getSelectedSortId());
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the featured auto-advance and unregisters both receivers. broadcastManager is
        // assigned only in setupViews, so this needs setupViews to have run.
        releaseHandler();
        broadcastManager.unregisterReceiver(contentUpdateReceiver);
        broadcastManager.unregisterReceiver(commentUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public void onFeaturedClick(HEFeaturedItem featuredData, int position) {
        try {
            ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
            // Featured items of type 7 open the recognition detail by id and type, and every other
            // type opens the generic content detail. The shared-element list passed along is
            // always empty here.
            if (featuredData.getType() == 7) {
                navigationListener.navigate(RecognitionDetailFragment.newInstanceByIds(featuredData.getId(), featuredData.getType()), sharedElements);
            } else {
                navigationListener.navigate(ContentDetailFragment.newInstance(featuredData.getId(), featuredData.getType()), sharedElements);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onItemClick(final int action, final Object object, final int position) {
        try {
            ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
            // Dispatches adapter actions by code. Opening a detail screen first tags the item's
            // share link with the menu tracking source, and type 7 items again go to the
            // recognition detail.
            if (action == 0) {
                Content content = ((Content) object);
                content.setShareLink(TrackingSource.MENU.getValue());
                if (content.getType() == 7) {
                    navigationListener.navigate(RecognitionDetailFragment.newInstanceWithContent(content), sharedElements);
                } else {
                    navigationListener.navigate(ContentDetailFragment.newInstance(content), sharedElements);
                }
            } else if (action == 1) {
                replaceContent(position, (Content) object);
                // This broadcast also reaches contentUpdateReceiver here. It finds the same row by
                // id and copies the like, view and liked-user fields onto it, unless ignoreUpdates
                // is set.
                broadcastContentUpdate(contentList.get(position), 9);
            } else if (action == 26) {
                // Posted to the UI thread so that handleError runs there whichever thread
                // delivered this call.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (object instanceof ErrorEvent) {
                            ErrorEvent event = (ErrorEvent) object;
                            handleError(event);
                        }
                    }
                });
            } else if (action == 16) {
                // For code 16 the payload is a user id, cast to Integer.
                navigationListener.navigate(ProfileFragment.newInstanceForUser(getActivity(), Integer.class.cast(object), false), sharedElements);
            } else if (action == 17) {
                pendingShare = false;
                sharedContent = Content.class.cast(object);
                viewModel.loadShare(sharedContent.getId());
            } else if (action == 23) {
                pendingShare = true;
                sharedContent = Content.class.cast(object);
                viewModel.loadShare(sharedContent.getId());
            } else if (action == 2) {
                Content content = ((Content) object);
                navigationListener.navigate(ContentLikesFragment.newInstance(content.getTitle(), content.getId()), sharedElements);
            } else if (action == 3) {
                // The item is kept because the confirmation dialog answers later, and
                // onPermissionDenied reads it from this field.
                calendarContent = (Content) object;
                ActionHelper.showConfirmDialog(getContext(), this, getContext().getResources().getString(StringResourceIds.alert),
                        getContext().getResources().getString(StringResourceIds.calendar_event_alert_message, calendarContent.getTitle()),
                        getContext().getResources().getString(StringResourceIds.yes),
                        getContext().getResources().getString(StringResourceIds.cancel));

            } else if (action == 18) {
                retry();
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The item is handled on an AppExecutors thread, so this returns the superclass result at
        // once without waiting. onMenuItemSelected then starts an activity or navigates from that
        // executor thread.
        AppExecutors.getInstance().execute(() -> onMenuItemSelected(item));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            // Auto-advance of the featured pager stops while the fragment is hidden and restarts
            // when it is shown again, but only if the pager is visible. When the pager is gone,
            // the handler is left as it is.
            if (hidden) {
                if (featuredPager.getVisibility() == View.VISIBLE) {
                    releaseHandler();
                }
            } else {
                if (featuredPager.getVisibility() == View.VISIBLE) {
                    scheduleRefresh();
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void retry() {
        onRefresh();
    }

    @Override
    public void onSortChanged(Sort oldSort, Sort newSort) {
        // Applies the first argument, and only when it is non-null. Failures are written with
        // Utilities.Log rather than logError.
        if (oldSort != null) {
            try {
                applySort(oldSort);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    private void onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button returns early and does nothing here.
        if (id == android.R.id.home) {
            return;
        }

        if (id == ViewIds.action_post_story) {

            // Menu type 12 opens the recognition posting screen. Every other type opens the story
            // posting screen with this menu's categories, which may be null.
            if (menuType == 12) {
                startActivity(new Intent(getActivity(), HEPostRecognition.class));
            } else {
                Intent intent = new Intent(getActivity(), HEPostStory.class);
                intent.putExtra("extra_categories", categories);
                startActivity(intent);
            }

        } else if (id == ViewIds.action_search) {
            // Opens tabbed search with global search turned on, passing the screen type and
            // categories through.
            ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putInt("type_to_open_screen", openScreenType);
            bundle.putBoolean("extra_show_global_search", true);
            bundle.putSerializable("extra_categories", categories);
            navigationListener.navigate(TabbedSearchFragment.newInstance(bundle), sharedElements);
        }
    }

    public final void setupViews() throws Exception {
        // Runs in a fixed order. The preset sort is set first so that updateSorts and the sticky
        // title see it. The receivers are registered before any load, and every observer is
        // attached before page 0 and the featured items are requested.
        int Sort = getArguments().getInt("extra_content_sort", -1);
        // A sort argument of 0, 1 or 2 selects comments, date or likes. With -1 or any other
        // value, the view model's selection is left as it was.
        if (Sort == 0) {
            viewModel.setSelectedSort(new Sort(getString(StringResourceIds.comments), 0, DrawableRes.ic_comment));
        } else if (Sort == 1) {
            viewModel.setSelectedSort(new Sort(getString(StringResourceIds.date), 1, DrawableRes.ic_calendar));
        } else if (Sort == 2) {
            viewModel.setSelectedSort(new Sort(getString(StringResourceIds.likes), 2, DrawableRes.ic_like));
        }
        updateSorts();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Unregistering first means that a second call to setupViews does not leave either
        // receiver registered twice.
        broadcastManager.unregisterReceiver(contentUpdateReceiver);
        broadcastManager.unregisterReceiver(commentUpdateReceiver);
        broadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));
        broadcastManager.registerReceiver(commentUpdateReceiver, new IntentFilter("action_comment_update"));
        appBar = rootView.findViewById(ViewIds.appbar);
        swipeRefresh = rootView.findViewById(ViewIds.swipe_container);
        swipeRefresh.setDistanceToTriggerSync(150);
        featuredPager = rootView.findViewById(ViewIds.mCustomViewPagerLayout);
        if (viewModel.getSelectedSort() != null && !TextUtils.isEmpty(viewModel.getSelectedSort().getTitle())) {
            featuredPager.setStickyTitle(viewModel.getSelectedSort().getTitle());
        }
        featuredPager.setOnViewPagerItemClickListener(this);
        // Lets the featured pager turn pull-to-refresh off and on, through the same method the
        // fragment exposes.
        featuredPager.setSwipeRefreshEnableDisableListener(this::setSwipeRefreshEnabled);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.recyclerView_content);
        // The new list is handed to the adapter as its backing data. Every later change to
        // contentList is therefore a change to the rows shown.
        contentList = new ArrayList<>();
        adapter = new ContentFeedAdapter(this, contentList);
        adapter.onFeedUpdate(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With item animations off, the notify calls in this class redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new StickyHeaders(recyclerView, adapter, this));
        // Orientation 1 is DividerItemDecoration.VERTICAL, so a divider is drawn between rows
        // using the feed divider drawable.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
        recyclerView.addItemDecoration(itemDecoration);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The page number advances before the request. The sort id sent is -1 when no sort
                // is selected.
                currentPage++;
                viewModel.loadContent(currentPage, viewModel.getSelectedSort() != null ? viewModel.getSelectedSort().getId() : -1);
            }

            @Override
            public void onScrollStarted() {
                // Swipe refresh is turned off while the list scrolls. onScrollStopped turns it on
                // again and reports impressions up to the last visible row.
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onScrollStopped() {
                swipeRefresh.setEnabled(true);
                try {
                    loadNextPage(layoutManager.findLastVisibleItemPosition());
                } catch (Exception e) {
                    logError(e);
                }

            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMore();
            }

            @Override
            public void onLastItemVisible() {
                try {
                    // Uses the largest visible position reported by the scroll listener.
                    // Collections.max throws on an empty collection, and that exception is logged.
                    loadNextPage(Collections.max(scrollListener.getVisiblePositions()));
                } catch (Exception e) {
                    logError(e);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        observeLoadState();
        observeShare();
        observeContent();
        observePostPermission();
        observeToast();
        observeFeatured();
        observeErrors();
        viewModel.loadContent(currentPage, viewModel.getSelectedSortId());

        // Featured items are requested only for a plain menu feed, meaning neither a user filter
        // nor the recognition flag is set.
        if (!fromUserRecognition && contentFilterUserId == -1) {

            viewModel.loadFeatured(viewModel.getSelectedSortId());
        }

        // The analytics view model is scoped to this fragment. It receives impression reports from
        // loadNextPage and share tracking from observeShare.
        feedViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
        swipeRefresh.setOnRefreshListener(this);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getToolbarBgColor());
        }
    }

    /**
     * Replaces the row in place and notifies the adapter with the new item as payload. The index
     * must already be inside the list, or set throws.
     */
    public void replaceContent(int Content, Content newContent) throws Exception {
        contentList.set(Content, newContent);
        adapter.notifyItemChanged(Content, contentList.get(Content));
    }

    /**
     * Sends the item on content_object_update_action, the same action that contentUpdateReceiver
     * listens to. This fragment and any other registered receiver therefore both update their
     * copies.
     */
    public final void broadcastContentUpdate(Content content, int action) {
        try {
            Intent shareIntent = new Intent("content_object_update_action");
            shareIntent.putExtra("extra_content_item", content);
            shareIntent.putExtra("extra_content_action", action);
            broadcastManager.sendBroadcast(shareIntent);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onHeaderClick() {
        Bundle args = new Bundle();
        try {
            // Opens the sort picker only when there are at least two sort options. The selection
            // flags are refreshed first. The options are then sorted in place by ascending id, so
            // the dialog and the view model's list share that order.
            if (viewModel.getSortOptions() != null && viewModel.getSortOptions().size() > 1) {
                updateSorts();
                Collections.sort(viewModel.getSortOptions(), new SortComparator());
                args.putParcelableArrayList("extra_sorts", viewModel.getSortOptions());
                SortDialogFragment dialogFragment = SortDialogFragment.newInstance(args);
                dialogFragment.setSortListener(this);
                dialogFragment.show(getActivity().getSupportFragmentManager(), SortDialogFragment.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketConnected() throws Exception {
    }

    @Override
    public void onSocketDisconnected() throws Exception {
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPageRefreshed() {

    }

    @Override
    public boolean shouldShowToast() {
        try {
            // Returns true only when the list exists and has rows. observeErrors adds an inline
            // error row only when this returns false.
            return contentList != null && (contentList == null || !contentList.isEmpty());
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public final void releaseHandler() {
        // Pausing first makes any queued run return without posting again. All callbacks are then
        // removed and the handler is dropped, so that scheduleRefresh can start a fresh chain.
        if (handler != null) {
            refreshTask.pause();
            handler.removeCallbacks(refreshTask);
            handler.removeMessages(0);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public final void scheduleRefresh() {
        // Clears the pause flag, then posts the first run five seconds ahead, but only when no
        // handler exists. Repeated calls while a chain is running just resume it and never start a
        // second chain.
        refreshTask.resume();
        try {
            if (handler == null) {
                handler = new Handler();
                handler.postDelayed(refreshTask, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void observePostPermission() {
        // Each value from getHasData becomes canPost. Invalidating the options menu then makes
        // onCreateOptionsMenu show or hide the post-story item to match.
        viewModel.getHasData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                try {
                    canPost = aBoolean;
                    getActivity().invalidateOptionsMenu();
                } catch (Exception e) {
                    logError(e);
                }

            }
        });
    }

    public final void observeContent() {
        // Each emission is one page, appended to the shared list. The loading row is removed
        // before the append and added again after it if the view model reports more pages. On page
        // 0 the sticky header goes in at index 0 before the single notify, so the header stays
        // first. The featured pager is shown once it holds items.
        viewModel.getContentList().observe(getViewLifecycleOwner(), new Observer<List<Content>>() {
            @Override
            public void onChanged(List<Content> contents) {
                try {
                    swipeRefresh.setRefreshing(false);
                    adapter.removeLoadingItem();
                    contentList.addAll(contents);
                    if (contents != null && !contents.isEmpty()) {
                        hideAdapterProgress();
                    }
                    if (viewModel.getHasMore()) {
                        adapter.addLoadingItem();
                    }
                    if (currentPage == 0) {
                        updateSorts();
                        addStickyHeader(contentList);
                    }
                    adapter.notifyDataSetChanged();
                    if (featuredPager != null && featuredPager.getFaturedList() != null && !featuredPager.getFaturedList().isEmpty()) {
                        appBar.setExpanded(true);
                        featuredPager.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void addStickyHeader(List<Content> contentList) throws Exception {
        // Inserts a type -1 row carrying the sort header at index 0, but only when a sort is
        // selected and there are two or more options. The title is the "by" string, a space, then
        // the sort title. A null list throws ErrorException instead.
        if (contentList != null) {
            if (viewModel.getSelectedSort() != null && viewModel.getSortOptions() != null && viewModel.getSortOptions().size() > 1) {
                Content content = new Content();
                // Type -1 marks the header row, and contentUpdateReceiver checks for it so that it
                // inserts new items after the header.
                content.setType(-1);

                StickyHeader header = new StickyHeader();
                header.setTitle(getActivity().getString(StringResourceIds.by) + " " + viewModel.getSelectedSort().getTitle());
                header.setIconVisibility(View.VISIBLE);
                header.setIconRes(DrawableRes.ic_sort_blue);
                header.setDividerVisibility(View.GONE);
                content.setStickyHeader(header);
                contentList.add(0, content);
            }
        } else {
            throw new ErrorException("Contentlist is null");
        }


    }

    public final void updateSorts() throws Exception {
        // Makes the option list and the selected sort agree. For example, with options of ids 0, 1
        // and 2 and selected id 2, only the third option is flagged, and it becomes the selected
        // object. A selected id of 5 matches nothing, so the second loop selects and flags the
        // first option. With nothing selected, the first option is chosen. A null or empty option
        // list changes nothing.
        if (viewModel.getSortOptions() != null && viewModel.getSortOptions().size() > 0) {

            boolean isAlreadySelected = false;
            for (int i = 0; i < viewModel.getSortOptions().size(); i++) {
                if (viewModel.getSelectedSort() != null) {
                    if (viewModel.getSelectedSort().getId() == viewModel.getSortOptions().get(i).getId()) {
                        // The option instance replaces the selected object, so its selected flag
                        // and the one seen through getSelectedSort are the same value.
                        viewModel.setSelectedSort(viewModel.getSortOptions().get(i));
                        viewModel.getSortOptions().get(i).setSelected(true);
                        isAlreadySelected = true;
                    } else {
                        viewModel.getSortOptions().get(i).setSelected(false);
                    }
                } else {
                    if (i == 0) {
                        viewModel.setSelectedSort(viewModel.getSortOptions().get(i));
                        viewModel.getSortOptions().get(i).setSelected(true);
                        isAlreadySelected = true;
                    } else {
                        viewModel.getSortOptions().get(i).setSelected(false);
                    }
                }
            }

            if (!isAlreadySelected) {
                for (int i = 0; i < viewModel.getSortOptions().size(); i++) {
                    if (i == 0) {
                        viewModel.setSelectedSort(viewModel.getSortOptions().get(i));
                        viewModel.getSortOptions().get(i).setSelected(true);
                    } else {
                        viewModel.getSortOptions().get(i).setSelected(false);
                    }
                }
            }

        }
    }

    public final void observeErrors() {
        // Every error goes to handleError and stops the pull-to-refresh spinner. An inline error
        // row is added only when the list is null or empty and no error row is already shown, so a
        // failure on a later page leaves the existing rows alone.
        viewModel.getErrorEvents().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);

                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                if (!shouldShowToast()) {
                    if (adapter != null && !adapter.isErrorShown()) {
                        adapter.addErrorItem(throwable);
                    }
                }
            }
        });
    }

    public final void observeShare() {
        // When the link arrives, action 23 stores the URL as the item's reward text and shares the
        // whole item. Action 17 shares the title plus the URL as plain text and records a
        // content-share event with the item id.
        viewModel.getShareResult().observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare shareResponse) {
                try {
                    if (pendingShare) {
                        sharedContent.setRewardText(shareResponse.getUrl());
                        SessionManager.shareContent(getActivity(), sharedContent);
                    } else {
                        SessionManager.shareText(getActivity(), sharedContent.getTitle() + " " + shareResponse.getUrl());
                        feedViewModel.trackShare(String.valueOf(sharedContent.getId()), "content-share");
                    }
                } catch (Exception e) {
                    logError(e);
                }

            }
        });
    }

    public final void observeFeatured() {
        // Each new featured list goes to the pager, restarts auto-advance through scheduleRefresh
        // and shows the pager. If a chain is already running, no second chain starts.
        viewModel.getFeaturedItems().observe(getViewLifecycleOwner(), new Observer<List<HEFeaturedItem>>() {
            @Override
            public void onChanged(List<HEFeaturedItem> heFeaturedItems) {
                try {

                    featuredPager.setData(heFeaturedItems);
                    scheduleRefresh();
                    featuredPager.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeToast() {
        // Null or empty messages are ignored, and any other message is shown as a short toast.
        viewModel.getMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logError(e);
                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_contentlist;
    }

    public final void observeLoadState() throws NullPointerException {
        // Every loading-state change is forwarded to handleLoadState, and exceptions from it are
        // logged.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState state) {
                try {
                    handleLoadState(state);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Removes the adapter's error row when one is shown. It is called on refresh and after a
     * non-empty page arrives.
     */
    public final void hideAdapterProgress() {
        if (adapter != null && adapter.isErrorShown()) {
            adapter.removeErrorItem();
        }
    }

    /**
     * Orders sorts by ascending id. Using Integer.compareTo avoids the overflow that subtracting
     * ids could hit.
     */
    public class SortComparator implements Comparator<Sort> {
        @Override
        public int compare(Sort one, Sort another) {
            return Integer.valueOf(one.getId()).compareTo(Integer.valueOf(another.getId()));
        }
    }

    /**
     * Records the count of rows seen up to the given position, then sends any rows not yet
     * reported to trackImpressions, tagged with the menu tracking source and this menu's id.
     */
    public final void loadNextPage(int visibleItemPosition) throws Exception {
        // Reports items that became visible since the last report
        loadedCount = visibleItemPosition + 1;
        // For example, sentCount 0 and a last visible position of 4 give loadedCount 5, so rows 0
        // to 4 are reported and sentCount becomes 5. A later position of 3 gives 4, which is not
        // above 5, so nothing is sent. The size check keeps subList inside the list.
        if (contentList.size() >= loadedCount && sentCount < loadedCount) {
            List<Content> loadingList = contentList.subList(sentCount, loadedCount);
            sentCount = loadedCount;
            feedViewModel.trackImpressions(loadingList, TrackingSource.MENU.getValue(), String.valueOf(menuId));

        }
    }

    public final void applySort(Sort sort) throws Exception {
        // Reloads only when the id differs from the current one, so choosing the active sort again
        // does nothing. Otherwise it resets the page, empties the list and notifies the adapter
        // before requesting page 0.
        if (sort.getId() != viewModel.getSelectedSortId()) {
            viewModel.setSelectedSort(sort);
            currentPage = 0;
            contentList.clear();
            adapter.notifyDataSetChanged();
            viewModel.loadContent(currentPage, viewModel.getSelectedSortId());
        }
    }

    public final void handleLoadState(LoadingState state) throws Exception {
        // Maps each loading state to the base fragment's loader calls. Circular-loading completion
        // is handled by refreshTheme, and any other state is ignored.
        switch (state) {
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
                refreshTheme();
                break;
            default:
                break;
        }
    }

    @Override
    public void setSwipeRefreshEnabled(boolean enabled) {
        // The null check allows the pager or base class to call this before setupViews has found
        // the view.
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enabled);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // For request code 3, the item stored by the calendar action is added through
        // CalendarHelper. Other codes are ignored.
        if (requestCode == 3) {
            try {
                CalendarHelper.addToCalendar(getContext(), calendarContent);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    // Advances the featured pager every five seconds until paused
    public class DelayedRefreshTask implements Runnable {

        /**
         * Checked at the start of each run. Once it is set, the chain ends because run returns
         * without posting again.
         */
        public boolean paused = false;

        public final void pause() {
            paused = true;
        }

        /**
         * Only clears the flag. A stopped chain restarts only when scheduleRefresh also posts the
         * task again.
         */
        public final void resume() {
            paused = false;
        }

        @Override
        public void run() {
            if (paused) {
                return;
            }

            featuredPager.scrollToNextItem();
            // Posts again through the handler field every 5000 ms, which keeps the chain going
            // until pause or releaseHandler stops it.
            handler.postDelayed(refreshTask, 5000);
        }
    }

}
