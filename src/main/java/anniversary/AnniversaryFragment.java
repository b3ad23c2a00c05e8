/*
 * Shows a paged list of anniversary content in a RecyclerView. It runs either as a plain feed,
 * loaded page by page through the inherited ContentViewModel, or in search mode, set by the
 * IS_FROM_SEARCH argument, where pages come from submitMilestone with the stored query and
 * milestone type. LiveData observers append each delivered page to the contents list the adapter
 * reads. Likes go through ContentViewModel2 and wishes through CommentViewModel, and
 * selectedPosition records which row the last action targeted. A local broadcast receiver,
 * registered in setupViews and unregistered in onDestroyView, copies like and comment counts from
 * content changed elsewhere into the matching row.
 */
package anniversary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.content3.CommentViewModel;
import app.content3.ContentViewModel2;
import app.dashboard.ContentViewModel;
import app.dashboard.adapters.AnniversaryAdapter;
import dialogs.WishDialog;
import app.interaction.InteractionViewIds;
import transition.ElementPair;
import app.recycler.EndlessScrollListener;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import errors.GlobalSearchException;
import errors.ErrorType;
import app.util.AppExecutors;
import app.util.ClickListenerWrapper;
import app.util.TypefaceProvider;
import com.cybenex.base.BaseFragment2;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.network.LoadingState;
import com.cybenex.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

public class AnniversaryFragment extends BaseFragment2<ContentViewModel> implements AnniversaryAdapter
        .ActionListener, SwipeRefreshLayout.OnRefreshListener, WishDialog.Listener {

    /**
     * Zero-based page index: reset to 0 by refresh and by a new search, advanced by scroll
     * loading, and stepped back by observeErrors when a load fails.
     */
    public int page = 0;
    /**
     * Index into contents of the row last liked or wished. The like observers, the like-error
     * observer and onCommentSubmitted all read it, so it must still point at the same row when
     * their results arrive.
     */
    public int selectedPosition;
    /**
     * Content of the row whose wish dialog was last opened, read by observeWishSuccess to name the
     * person in the success toast.
     */
    private Content wishContent;
    public boolean isFromSearch;
    /**
     * Milestone type passed with search requests; it is -1 when the argument is missing.
     */
    public int milestoneType;

    public ContentViewModel2 contentViewModel;
    public RecyclerView recyclerView;
    /**
     * Created once in setupViews and handed to the adapter. After that it is only cleared,
     * appended to, or edited item by item, with an adapter notification after each change.
     */
    public ArrayList<Content> contents;
    public AnniversaryAdapter adapter;
    /**
     * The WishDialog last opened by onCommentClick. It stays null until then, so
     * updateCommentState's calls on it throw, and that exception is only logged.
     */
    public WishDialog commentsDialog;
    public SwipeRefreshLayout refreshLayout;
    public LocalBroadcastManager broadcastManager;

    public CommentViewModel commentViewModel;
    /**
     * Last query passed to search, stored even when it is too short to send.
     */
    public String searchQuery;
    /**
     * Set by search so that the next page delivered replaces the list instead of being appended to
     * it.
     */
    public boolean searching;

    public static AnniversaryFragment newInstance() {
        return new AnniversaryFragment();
    }

    /**
     * The bundle may carry "IS_FROM_SEARCH" and "milestone_type", which onCreate reads.
     */
    public static AnniversaryFragment newInstance(Bundle args) {
        AnniversaryFragment anniversaryFragment = new AnniversaryFragment();
        anniversaryFragment.setArguments(args);
        return anniversaryFragment;
    }

    @Override
    public Class<ContentViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * True only when rows are already shown. handleContentState uses it so the full-screen loader
     * appears only over an empty list. For example, with 20 rows shown, loading page 1 returns
     * true and no loader appears; after a refresh clears the list, it returns false and the loader
     * shows.
     */
    @Override
    public boolean shouldShowToast() {
        try {
            return contents != null && !contents.isEmpty();
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }

    /**
     * Joins the two strings with no separator between them; the result is the message of the
     * empty-state error shown in search mode.
     */
    public final String buildTitle() {
        return getString(StringResourceIds.search_for) + getString(StringResourceIds.anniversary_title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read here, before the view exists, because setupViews, called later
        // from onCreateView, branches on isFromSearch and sends milestoneType.
        if (getArguments() != null) {
            isFromSearch = getArguments().getBoolean("IS_FROM_SEARCH", false);
            milestoneType = getArguments().getInt("milestone_type", -1);
        }
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    /**
     * The order here matters: the receiver is registered first, then the view models are obtained,
     * then the list and adapter are built before any load, and the observers are attached last.
     * LiveData gives each new observer the latest value once the owner is active, so a result of
     * the first request still reaches observeContents.
     */
    public final void setupViews() throws Exception {
        // Registered once per view creation, because setupViews runs from onCreateView;
        // onDestroyView unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));
        RelativeLayout rlMain = rootView.findViewById(ViewIds.rlMain);
        // Both extra view models are scoped to this fragment, separate from the inherited
        // viewModel that loads the list.
        contentViewModel = ViewModelProviders.of(this)
                .get(ContentViewModel2.class);
        commentViewModel = ViewModelProviders.of(this)
                .get(CommentViewModel.class);

        contents = new ArrayList<>();
        recyclerView = rootView.findViewById(ViewIds.rvAnniversary);
        refreshLayout = rootView.findViewById(ViewIds.swipeRefreshLayout);
        adapter = new AnniversaryAdapter(this, contents, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // In search mode no request is sent until search receives a query, so the empty-state view
        // is shown with the built title.
        if (isFromSearch) {
            handleError(new GlobalSearchException(buildTitle(), ErrorType.ERROR_VIEW));
        } else {
            viewModel.loadContentsByPage(page);
        }

        refreshLayout.setOnRefreshListener(this);

        // The listener asks hasMore before loading further pages. Refresh is enabled only while
        // the list is at the top, so a swipe in mid-list scrolls instead of refreshing.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The page advances before the request, so the first scroll load asks for page 1;
                // it is rolled back if loading fails.
                page++;
                if (isFromSearch) {
                    // Later search pages reuse the stored searchQuery and milestoneType, not
                    // whatever the user is typing.
                    viewModel.submitMilestone(page, searchQuery, milestoneType);
                } else {
                    viewModel.loadContentsByPage(page);
                }
            }

            @Override
            public void onScrolledAwayFromTop() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onScrolledToTop() {
                refreshLayout.setEnabled(true);
            }

            @Override
            public boolean hasMore() {
                return viewModel.isHasMoreContent();
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });

        // Each observer feeds a shared field or the dialog: contents and page from the inherited
        // view model, the row at selectedPosition from ContentViewModel2, and commentsDialog from
        // CommentViewModel.
        observeContentState();
        observeCommentState();
        observeContents();
        observeErrors();
        observeContentUpdate();
        observeContentUpdateErrors();
        observeWishSuccess();
        observeCommentErrors();
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getResources().getColor(ColorIds.anniversary));
        }
    }

    /**
     * The passed menu is ignored. The toolbar menu is cleared before menu_idea is inflated, so
     * repeated calls, including the one from onHiddenChanged, do not duplicate items.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu()
                        .clear();
            }
            toolbar.inflateMenu(MenuIds.menu_idea);
            Menu newMenu = toolbar.getMenu();
            if (newMenu != null) {
                tintMenuIconsDefault(newMenu);
            }

        }
    }

    /**
     * setupViews runs after the super call and finds its views inside rootView. Any exception it
     * throws is logged, and rootView is returned anyway, possibly only partly set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            setupViews();
        } catch (Exception e) {
            logError(e);
        }
        return rootView;
    }

    /**
     * Fires each time CommentViewModel reports an added comment: it shows a toast naming the
     * wished person and closes the open dialog.
     */
    public final void observeWishSuccess() {
        commentViewModel.getAddedComment()
                .observe(this, new Observer<Comment>() {
                    @Override
                    public void onChanged(@Nullable Comment comment) {
                        // Uses the first user of the item last opened by onCommentClick, kept apart
                        // from the list so a refresh does not change it; an empty users list throws
                        // here and is only logged.
                        try {
                            Toast.makeText(getContext(), getContext().getResources()
                                    .getString(StringResourceIds.anniversary_wish_success_msg,
                                            wishContent
                                                    .getUsers()
                                                    .get(0)
                                                    .getName()), Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Exception e) {
                            logError(e);
                        }
                        // Null when no dialog has been opened in this fragment instance.
                        if (commentsDialog != null) {
                            commentsDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Starts over from page 0 with an empty list. In search mode with no query there is nothing to
     * reload, so only the spinner is stopped; otherwise it would keep spinning, because no
     * delivery would arrive to stop it.
     */
    @Override
    public void onRefresh() {
        try {
            page = 0;
            contents.clear();
            adapter.notifyDataSetChanged();
            if (isFromSearch) {
                if (!TextUtils.isEmpty(searchQuery)) {
                    viewModel.submitMilestone(page, searchQuery, milestoneType);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            } else {
                viewModel.loadContentsByPage(page);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Failures of adding a wish go to the shared error handling; the dialog stays open, because
     * only a success dismisses it.
     */
    public final void observeCommentErrors() {
        commentViewModel.getErrors()
                .observe(this, new Observer<Throwable>() {
                    @Override
                    public void onChanged(@Nullable Throwable throwable) {
                        handleError(throwable);
                    }
                });
    }

    /**
     * The only observer tied to the view lifecycle; the others use the fragment itself. Each
     * delivery is one page appended to contents. The progress row is removed before the append and
     * re-added afterward only when more pages exist, so it always sits last.
     */
    public final void observeContents() {
        viewModel.getContents()
                .observe(getViewLifecycleOwner(), new Observer<List<Content>>() {
                    @Override
                    public void onChanged(@Nullable List<Content> listContents) {
                        try {
                            if (isFromSearch) {
                                // For example, if 20 rows are shown and the user searches for
                                // "ab", searching is true, so the list is cleared and only the new
                                // page 0 rows appear; later pages for "ab" are appended because
                                // searching is now false.
                                if (searching) {
                                    searching = false;
                                    if (contents != null) {
                                        contents.clear();
                                    }
                                }
                            }
                            // Stops the pull-to-refresh spinner, whether this page came from a
                            // refresh or from scrolling.
                            refreshLayout.setRefreshing(false);
                            adapter.removeProgress();
                            // A null list here throws, and the exception is logged, which leaves
                            // the progress row removed and the adapter not notified.
                            contents.addAll(listContents);
                            if (viewModel.isHasMoreContent()) {
                                adapter.addProgress();
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                });
    }


    /**
     * Receives updates to content made in other screens, delivered through LocalBroadcastManager
     * with the action "content_object_update_action".
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // When the extra is missing, -1 is used, which matches no branch, so the list is left
            // unchanged.
            final int action = intent.getIntExtra("extra_content_action", -1);
            // One-element array so the action can hand the matched index to onComplete; it starts
            // at 0, so when no item matches, index 0 is still refreshed.
            final int[] position = new int[1];
            // The list is searched, changed and refreshed on the main thread, where the adapter
            // reads it.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        if (action == 9) {
                            if (contents != null && !contents.isEmpty()) {
                                Content content = intent.getParcelableExtra("extra_content_item");
                                if (content != null) {
                                    // Items are matched by id and null entries are skipped. The
                                    // loop breaks at the first match, so only one row is updated
                                    // even if ids repeat.
                                    for (int i = 0; i < contents.size(); i++) {
                                        if (contents.get(i) != null) {
                                            if (content.getId() == (contents.get(i)
                                                    .getId())) {
                                                position[0] = i;
                                                contents.get(i)
                                                        .setLiked(content.isLiked());
                                                contents.get(i)
                                                        .setLikeCount(content.getLikeCount());
                                                contents.get(i)
                                                        .setCommentCount(content.getCommentCount());
                                                contents.get(i)
                                                        .setLikeId(content.getLikeId());
                                                contents.get(i)
                                                        .refresh();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            // The matched item is passed as the payload, so the adapter can bind a
                            // partial change to that row.
                            try {
                                if (action == 9) {
                                    if (position[0] >= 0) {
                                        adapter.notifyItemChanged(position[0], contents.get(position[0]));
                                    }
                                }
                            } catch (Exception e) {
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
     * Pairs with the registration in setupViews, so broadcasts stop reaching a fragment whose
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        broadcastManager.unregisterReceiver(contentUpdateReceiver);
        super.onDestroyView();
    }

    /**
     * Shows the error, then undoes the page advance made by onLoadMore. For example, a scroll load
     * moves page from 0 to 1; if it fails, page returns to 0 and the next scroll asks for page 1
     * again. A failed page-0 load leaves page at 0.
     */
    public final void observeErrors() {
        viewModel.getErrorEvents()
                .observe(this, new Observer<Throwable>() {
                    @Override
                    public void onChanged(@Nullable Throwable throwable) {
                        handleError(throwable);
                        if (page > 0) {
                            page--;
                        }
                    }
                });
    }


    /**
     * Writes the like result into the row at selectedPosition: it copies the liked flag, the like
     * count and the like id, and clears the pinned flag. Unlike the broadcast receiver, it leaves
     * the comment count unchanged.
     */
    public final void observeContentUpdate() throws Exception {
        contentViewModel.getLikeResult()
                .observe(this, new Observer<Content>() {
                    @Override
                    public void onChanged(@Nullable Content content) {
                        try {

                            // The content argument is nullable; a null value, or an index outside
                            // the list, throws here and is only logged.
                            contents.get(selectedPosition)
                                    .setLiked(content.isLiked());
                            contents.get(selectedPosition)
                                    .setLikeCount(content.getLikeCount());
                            contents.get(selectedPosition)
                                    .setLikeId(content.getLikeId());
                            contents.get(selectedPosition)
                                    .setPinned(false);
                            contents.get(selectedPosition)
                                    .refresh();
                            adapter.notifyItemChanged(selectedPosition);
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                });

    }

    /**
     * The bounds check guards against a list that shrank, for example through a refresh, after the
     * like was sent.
     */
    public final void observeContentUpdateErrors() throws Exception {
        contentViewModel.getError()
                .observe(this, new Observer<Throwable>() {
                    @Override
                    public void onChanged(@Nullable Throwable throwable) {
                        handleError(throwable);
                        // Clears the pinned flag (set by the adapter's like tap) even on failure so
                        // the like control becomes usable again.
                        if (selectedPosition >= 0 && selectedPosition < contents.size()) {
                            contents.get(selectedPosition)
                                    .setPinned(false);
                            adapter.notifyItemChanged(selectedPosition);
                        }
                    }
                });

    }


    /**
     * When hidden, it clears the system UI flags and uses the toolbar background color for the
     * status bar. When shown again, it restores the light status bar on API 23 and above,
     * reapplies this screen's color, and rebuilds the toolbar menu if it has no visible items.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ((AppCompatActivity) getContext()).getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(0);
            ((AppCompatActivity) getContext()).getWindow()
                    .setStatusBarColor(getToolbarBgColor());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((AppCompatActivity) getContext()).getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            updateStatusBarColor();
            if (getActivity() != null && toolbar != null) {
                // The condition reduces to: the menu is null, or it has no visible items.
                if (toolbar.getMenu() == null || toolbar.getMenu() != null && !toolbar.getMenu()
                        .hasVisibleItems()) {
                    Utilities.debugLog("Notifications Fragment", "Menu was null.. Calling OnCreateOptions" +
                            "Menu Again");
                    try {
                        getActivity().invalidateOptionsMenu();
                        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
        }
    }

    /**
     * Handler exceptions are logged, so an unexpected loading state cannot crash the observer.
     */
    public final void observeContentState() throws NullPointerException {
        viewModel.getLoadingState()
                .observe(this, new Observer<LoadingState>() {
                    @Override
                    public void onChanged(@Nullable LoadingState loadingState) {
                        try {
                            handleContentState(loadingState);
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                });
    }

    /**
     * Drives the wish dialog's loader and its enabled state from CommentViewModel's loading state.
     */
    public final void observeCommentState() throws NullPointerException {
        commentViewModel.getLoadingState()
                .observe(this, new Observer<LoadingState>() {
                    @Override
                    public void onChanged(@Nullable LoadingState loadingState) {
                        try {
                            updateCommentState(loadingState);
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                });
    }

    /**
     * Queries are trimmed and checked for length. For example, " a " trims to "a", which has
     * length 1, so the list is cleared and the empty-state view shows; "ab" has length 2, so page
     * 0 is requested with searching set. A null query throws at trim, and the exception is logged.
     */
    public void search(String query) {
        try {
            if (TextUtils.isEmpty(query.trim()) || query.trim()
                    .length() < 2) {
                contents.clear();
                searchQuery = query;
                adapter.notifyDataSetChanged();
                handleError(new GlobalSearchException(buildTitle(), ErrorType.ERROR_VIEW));
            } else if (query.trim()
                    .length() >= 2) {
                searching = true;
                searchQuery = query;
                // A new query always starts from the first page, whatever page the previous query
                // reached.
                page = 0;
                viewModel.submitMilestone(page, query, milestoneType);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Retrying has the same effect as a pull-to-refresh.
     */
    @Override
    public void retry() {
        onRefresh();
    }


    /**
     * In search mode, -1 from getToolbarBgColor means no toolbar color, and a fixed fallback color
     * is used instead.
     */
    public final void updateStatusBarColor() {
        if (isFromSearch) {
            if (getToolbarBgColor() != -1) {
                ((AppCompatActivity) getContext()).getWindow()
                        .setStatusBarColor(getToolbarBgColor());
            } else {
                ((AppCompatActivity) getContext()).getWindow()
                        .setStatusBarColor(getResources().getColor(ColorIds.social_feed_username_color));
            }

        } else {
            ((AppCompatActivity) getContext()).getWindow()
                    .setStatusBarColor(getResources().getColor(ColorIds.anniversary));
        }
    }

    /**
     * Hands the work to the AppExecutors executor and returns true for every item, so each
     * selection counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AppExecutors.getInstance()
                .execute(() -> {
                    openSearch(item);
                });
        return true;
    }

    private void openSearch(MenuItem item) {
        // Only the search item navigates; any other item, including home, does nothing here.
        if (item.getItemId() != android.R.id.home && item.getItemId() == ViewIds.action_search) {
            ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
            Bundle bundle = new Bundle();
            // These are the same keys this fragment's onCreate reads, so the new fragment opens in
            // search mode with the Anniversary milestone type.
            bundle.putInt("milestone_type", DeepLinkHelper.MilestoneType.Anniversary.getValue());
            bundle.putBoolean("IS_FROM_SEARCH", true);
            navigator.navigate(MilestoneSearchFragment.newInstance(bundle), sharedElements);
        }
    }

    /**
     * A null state throws, and the observer catches and logs it. States not listed here are
     * ignored.
     */
    public final void handleContentState(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                if (!shouldShowToast()) {
                    showLoader();
                }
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
        }

    }

    /**
     * Opens the comments and likes screen unless both visibilities equal 8. The item's first user
     * is required, so an empty users list throws, and that exception is only logged.
     */
    @Override
    public void onItemClick(int position, Content content) {
        try {
            // both values equal to View.GONE means nothing to open
            if ( (content.getCommentsVisibility() != 8 || content.getLikesVisibility() != 8) ){
                Bundle bundle = new Bundle();
                bundle.putInt("extra_id", content.getId());
                bundle.putBoolean("extra_is_for_comment", true);
                bundle.putBoolean("extra_can_comment", content.getPermissions()
                        .canComment());
                bundle.putBoolean("extra_can_like", content.getPermissions()
                        .canLike());
                bundle.putBoolean("extra_can_view_comment", true);
                bundle.putBoolean("extra_is_liked", content.isLiked());
                bundle.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
                bundle.putString("extra_label", content.getTitle());
                bundle.putParcelable("extra_user", content.getUsers()
                        .get(0));
                bundle.putInt("extra_toolbar_color", getResources().getColor(ColorIds.anniversary));
                bundle.putString("extra_recognized_date", content.getRecognizedDate());
                bundle.putInt("CONTENT_TYPE", 2);
                RecognitionCommentsAndLikesActivity.start(getActivity(), bundle);
            }
        } catch (Exception e) {
            logError(e);
        }

    }

    /**
     * While a wish is being sent, the dialog shows its loader and is disabled, which stops a
     * second submit until loading completes.
     */
    public final void updateCommentState(LoadingState loadingState) throws
            Exception {
        try {
            switch (loadingState) {
                case LOADING:
                    commentsDialog.showLoader();
                    commentsDialog.setEnabled(false);
                    break;
                case LOADING_COMPLETED:
                    commentsDialog.hideLoader();
                    commentsDialog.setEnabled(true);
                    break;

            }
        } catch (Exception e1) {
            Utilities.Log(e1);
        }

    }



    /**
     * The position and content are recorded before the dialog opens. Registering this fragment as
     * the dialog's listener routes the submitted text to onCommentSubmitted, which uses that
     * position.
     */
    @Override
    public void onCommentClick(int position, View view, Content content) {
        try {
            selectedPosition = position;
            wishContent = content;
            commentsDialog = WishDialog.newInstance(content.getUsers()
                    .get(0));
            commentsDialog.setListener(this);
            commentsDialog.show(getActivity().getSupportFragmentManager(), WishDialog.class.getName());
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Fills in the toolbar's title, icon, colors and back button for this screen, then applies the
     * status bar style twice: at once (API 21 and above) and again 10 ms later through a Handler
     * on the current thread.
     */
    @Override
    public void onThemeUpdated() {
        RelativeLayout detailsView = toolbar.findViewById(InteractionViewIds.rlInteractionDetails);
        TextView tvTitle = toolbar.findViewById(InteractionViewIds.tvTitle);
        ImageView ivIcon = toolbar.findViewById(InteractionViewIds.ivImage);
        ImageView ivBack = toolbar.findViewById(InteractionViewIds.ivBack);

        detailsView.setVisibility(View.VISIBLE);
        tvTitle.setTypeface(TypefaceProvider.getInstance()
                .getTypeface(getContext()));
        tvTitle.setText(getResources().getString(StringResourceIds.anniversary_title));
        toolbar.setBackgroundColor(getResources().getColor(ColorIds.anniversary));
        detailsView.setBackgroundColor(getResources().getColor(ColorIds.anniversary));
        ivIcon.setImageResource(DrawableRes.ic_anniversary);
        ivBack.setColorFilter(getResources().getColor(ColorIds.black), PorterDuff.Mode.SRC_IN);
        ivBack.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        }));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((AppCompatActivity) getContext()).getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                updateStatusBarColor();
            }
        }, 10);
        // In search mode the toolbar is hidden, though it is still set as the support action bar
        // below.
        if (isFromSearch) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            updateStatusBarColor();
        }
    }

    /**
     * The result arrives in observeContentUpdate, or in observeContentUpdateErrors on failure, and
     * both use the position saved here.
     */
    @Override
    public void onLikeClick(int position, Content content) {
        selectedPosition = position;
        contentViewModel.likeContent(content);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_anniversary;
    }

    /**
     * Builds a wish that is not posted as admin, for the item at selectedPosition. Success is
     * handled by observeWishSuccess and failure by observeCommentErrors.
     */
    @Override
    public void onCommentSubmitted(String comment) throws Exception {
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setPostedAsAdmin(false);
        commentRequest.setComment(comment);
        commentViewModel.addComment(contents.get(selectedPosition)
                .getId(), commentRequest);
    }


    /**
     * Intentionally empty: this screen takes no action when a permission is denied.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }
}
