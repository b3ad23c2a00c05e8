/*
 * Shows birthday content items in a paged RecyclerView with pull-to-refresh and endless scroll,
 * and a search mode (the IS_FROM_SEARCH argument) driven by onSearchQueryChanged. The base
 * fragment's view model loads or searches pages and publishes the list, the loading state and
 * errors. A second content view model handles likes, and a comment view model sends birthday
 * wishes typed into a WishDialog. The observers, the adapter and the click callbacks share the
 * contents list, pageNumber and selectedPosition; each click sets selectedPosition before its
 * result arrives. A local broadcast receiver, registered in initViews and unregistered in
 * onDestroyView, copies like and view state from items changed elsewhere.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dashboard.adapters.BirthdayAdapter;
import dialogs.WishDialog;
import app.dashboard.ContentViewModel2;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import ui.ToolbarViewIds;
import app.content3.CommentViewModel;

import com.cybenex.base.BaseFragment2;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.network.LoadingState;
import com.cybenex.util.Utilities;

import errors.ErrorType;
import errors.GlobalSearchException;

import app.recycler.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import transition.ElementPair;

import app.util.AppExecutors;
import app.util.ClickListenerWrapper;
import app.util.TypefaceProvider;

/**
 * Acts as the adapter's action listener, the swipe-refresh listener and the wish dialog's
 * listener, so every user action on a row comes back to this fragment.
 */
public class BirthdayFragment extends BaseFragment2<ContentViewModel2> implements BirthdayAdapter.ActionListener, SwipeRefreshLayout.OnRefreshListener, WishDialog.Listener {
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * The same list object is given to the adapter in initViews, so clearing or appending here
     * changes what the adapter shows once it is notified.
     */
    public ArrayList<Content> contents;
    public BirthdayAdapter adapter;
    /**
     * Zero-based page index of the last page requested; reset to 0 on refresh or a new search.
     */
    public int pageNumber = 0;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Row index of the last like or comment click; the like result, like error and comment submit
     * all use it.
     */
    public int selectedPosition;
    public app.content3.ContentViewModel2 contentViewModel;
    public CommentViewModel commentViewModel;
    public WishDialog wishDialog;
    /**
     * Query as typed, untrimmed; onRefresh and load-more reuse it in search mode.
     */
    public String searchQuery;
    /**
     * Set by a new search so the next list result replaces the old results instead of being
     * appended.
     */
    public boolean isSearching;
    /**
     * Read from the milestone_type argument, -1 when absent, and passed through to every search
     * request.
     */
    public int milestoneType;
    /**
     * Item whose comment was clicked; the wish success toast reads its first recognized user.
     */
    private Content wishContent;

    /**
     * True when at least one item is listed; handlePageState uses it so a later page load does not
     * cover loaded rows with the full-screen loader.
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
     * The two strings are joined with no separator; the result is the prompt shown in search mode
     * while no valid query exists.
     */
    public final String buildEmptyViewText() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(StringResourceIds.search_for)).append(getString(StringResourceIds.birthday_title));
        return builder.toString();
    }

    /**
     * True when opened from search; it hides the toolbar, skips the initial load and switches
     * paging and refresh to searchContents.
     */
    public boolean isFromSearch;

    public static BirthdayFragment newInstance() {
        return new BirthdayFragment();
    }

    /**
     * The arguments bundle is read in onCreate for IS_FROM_SEARCH and milestone_type.
     */
    public static BirthdayFragment newInstance(Bundle args) {
        BirthdayFragment fragment = new BirthdayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The flags are read before super.onCreate, so they already hold their values while the
        // base class's onCreate runs.
        if (getArguments() != null) {
            isFromSearch = getArguments().getBoolean("IS_FROM_SEARCH", false);
            milestoneType = getArguments().getInt("milestone_type", -1);
        }
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which builds the toolbar menu.
        setHasOptionsMenu(true);
    }

    /**
     * Order matters: the receiver and view models come first, the adapter is built on the fresh
     * contents list, the first page is requested, then all observers are attached.
     */
    public final void initViews() throws Exception {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));
        // Both extra view models are scoped to this fragment, so they survive configuration
        // changes with it and are separate from any other screen's instances.
        contentViewModel = ViewModelProviders.of(this).get(app.content3.ContentViewModel2.class);
        commentViewModel = ViewModelProviders.of(this).get(CommentViewModel.class);
        contents = new ArrayList<>();
        recyclerView = rootView.findViewById(ViewIds.rvBirthday);
        swipeRefreshLayout = rootView.findViewById(ViewIds.swipeRefreshLayout);
        adapter = new BirthdayAdapter(this, contents, true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // In search mode nothing loads until a query of two or more characters arrives; the
        // empty-view prompt is shown through handleError instead.
        if (isFromSearch) {
            handleError(new GlobalSearchException(buildEmptyViewText(), ErrorType.ERROR_VIEW));
        } else {
            viewModel.loadContents(pageNumber);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // The listener asks hasMore before requesting another page, and enables swipe-refresh only
        // while the list sits at the top, so a downward drag in the middle scrolls rather than
        // refreshes.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMore();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request and is rolled back if loading fails,
                // so a failed page is requested again on the next scroll.
                pageNumber++;
                // Search mode pages with the stored query and milestone type, so page 2 of a
                // search continues the same query.
                if (isFromSearch) {
                    viewModel.searchContents(pageNumber, searchQuery, milestoneType);
                } else {
                    viewModel.loadContents(pageNumber);
                }
            }

            @Override
            public void onScrolledAwayFromTop() {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onScrolledToTop() {
                swipeRefreshLayout.setEnabled(true);
            }
        });
        observePageState();
        observeWishState();
        observeContentList();
        observePresenterErrors();
        observeContentUpdates();
        observeContentUpdateErrors();
        observeWishSuccess();
        observeErrorState();
        // Sets the refresh spinner to the birthday colour to match the toolbar.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(ColorIds.birthday));
        }
    }

    /**
     * Ignores the menu passed in and inflates into the toolbar's own menu; it is cleared first so
     * repeated calls, such as from onHiddenChanged, do not duplicate items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(MenuIds.menu_idea);
            Menu menus = toolbar.getMenu();
            if (menus != null) {
                tintMenuIconsDefault(menus);
            }
        }
    }

    /**
     * initViews reads rootView, so it runs after super.onCreateView; any setup exception is logged
     * and the root view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            initViews();
        } catch (Exception e) {
            logError(e);
        }
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_birthday;
    }

    @Override
    public void onThemeUpdated() {

        // These toolbar child views are looked up on every theme update and assumed present in the
        // toolbar layout.
        RelativeLayout rlInteractionDetails = toolbar.findViewById(ToolbarViewIds.rlInteractionDetails);
        TextView tvTitle = toolbar.findViewById(ToolbarViewIds.tvTitle);
        ImageView ivImage = toolbar.findViewById(ToolbarViewIds.ivImage);
        ImageView ivBack = toolbar.findViewById(ToolbarViewIds.ivBack);
        rlInteractionDetails.setVisibility(View.VISIBLE);

        tvTitle.setTypeface(TypefaceProvider.getInstance().getTypeface(getContext()));
        tvTitle.setText(getResources().getString(StringResourceIds.birthday_title));
        toolbar.setBackgroundColor(getResources().getColor(ColorIds.birthday));
        rlInteractionDetails.setBackgroundColor(getResources().getColor(ColorIds.birthday));
        ivImage.setImageResource(DrawableRes.ic_birthday_cake);
        ivBack.setColorFilter(getResources().getColor(ColorIds.black), PorterDuff.Mode.SRC_IN);
        ivBack.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        }));
        // A Handler created without a looper posts to the current thread's looper; the status bar
        // is set again 10 ms later, after the theme update has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The light status bar flag, which darkens status bar icons, exists only from API
                // 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((AppCompatActivity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                applyStatusBarColor2();
            }
        }, 10);
        // Search mode hides this toolbar while the rest of the styling still runs.
        if (isFromSearch) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Also sets the status bar colour at once, without waiting for the delayed post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor2();
        }
    }

    /**
     * Runs once per comment published by the comment view model: shows a success toast with the
     * recipient's name and closes the dialog if one is open.
     */
    public final void observeWishSuccess() {
        commentViewModel.getAddedComment().observe(this, new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                // Reads the name from the item chosen by the last comment click, kept apart from
                // the list so a refresh or clear does not change it.
                Toast.makeText(getContext(), getContext().getResources().getString(StringResourceIds.birthday_wish_success_msg, wishContent.getRecognizedUsers().get(0).getName()), Toast.LENGTH_SHORT).show();
                if (wishDialog != null) {
                    wishDialog.dismiss();
                }
            }
        });
    }

    @Override
    public Class<ContentViewModel2> getViewModelClass() {
        return ContentViewModel2.class;
    }

    /**
     * Starts over from page 0 with an emptied list; in search mode with no query nothing is
     * requested, so the spinner is stopped here or it would keep spinning.
     */
    @Override
    public void onRefresh() {
        try {
            pageNumber = 0;
            contents.clear();
            adapter.notifyDataSetChanged();
            if (isFromSearch) {
                if (!TextUtils.isEmpty(searchQuery))
                    viewModel.searchContents(pageNumber, searchQuery, milestoneType);
                else
                    swipeRefreshLayout.setRefreshing(false);
            } else {
                viewModel.loadContents(pageNumber);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Errors from sending a wish go to the shared error handling, with no paging change.
     */
    public final void observeErrorState() {
        commentViewModel.getErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Rolls back the page advanced by onLoadMore so the same page is requested next time; the
     * floor at 0 keeps a failed first page from going negative. Example: page 3 fails, pageNumber
     * goes from 3 back to 2.
     */
    public final void observePresenterErrors() {
        viewModel.getErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
                if (pageNumber > 0) {
                    pageNumber--;
                }
                shouldShowToast();
            }
        });
    }

    /**
     * Pairs with the registration in initViews, so a rebuilt view registers once and the old
     * receiver does not keep receiving.
     */
    @Override
    public void onDestroyView() {
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        super.onDestroyView();
    }

    /**
     * Tied to the view lifecycle, so results stop arriving once the view is destroyed and a
     * recreated view gets a fresh observer.
     */
    public final void observeContentList() {
        viewModel.getContents().observe(getViewLifecycleOwner(), new Observer<List<Content>>() {
            @Override
            public void onChanged(List<Content> contentList) {
                try {
                    // The first result after a new query replaces the previous results; later
                    // pages of that search append as usual.
                    if (isFromSearch && isSearching) {
                        isSearching = false;
                        if (contents != null)
                            contents.clear();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // The loading row is taken off before the new page is appended and added back
                    // only while more pages remain. Example: page 0 returns 10 items with hasMore
                    // true, so the adapter shows 10 rows plus a loading row.
                    adapter.removeProgress();
                    contents.addAll(contentList);
                    if (viewModel.getHasMore()) {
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
     * Retry from an error view does a full refresh from page 0.
     */
    @Override
    public void retry() {
        onRefresh();
    }

    /**
     * Applies the like result to the row at selectedPosition, which onLikeClick set, copying like
     * state and clearing the pinned flag before redrawing only that row.
     */
    public final void observeContentUpdates() throws Exception {
        contentViewModel.getLikeResult().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    contents.get(selectedPosition).setLiked(content.isLiked());
                    contents.get(selectedPosition).setLikeCount(content.getLikeCount());
                    contents.get(selectedPosition).setLikedUsers(content.getLikedUsers());
                    contents.get(selectedPosition).setPinned(false);
                    contents.get(selectedPosition).refresh();
                    adapter.notifyItemChanged(selectedPosition);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeContentUpdateErrors() throws Exception {
        // Errors from a like request also clear the pinned flag on the clicked row, so the row
        // redraws after a failure as it does after success.
        contentViewModel.getError().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
                // Runs after handleError and uses the same selectedPosition; a position past the
                // end of the list is skipped.
                if (selectedPosition < contents.size()) {
                    contents.get(selectedPosition).setPinned(false);
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
        });
    }

    /**
     * On hide, the default system UI flags and the toolbar's colour are restored for the next
     * screen; on show, the birthday status bar is applied again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ((AppCompatActivity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ((AppCompatActivity) getContext()).getWindow().setStatusBarColor(getToolbarBgColor());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((AppCompatActivity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            applyStatusBarColor2();

            if (getActivity() != null && toolbar != null) {
                // Rebuilds the toolbar menu when it is missing or has no visible items.
                if (toolbar.getMenu() == null || (toolbar.getMenu() != null && !toolbar.getMenu().hasVisibleItems())) {
                    Utilities.e("Notifications Fragment", "Menu was null.. Calling OnCreateOptionsMenu Again");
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
     * Forwards list loading states; any exception from the UI changes is logged instead of thrown
     * out of the observer.
     */
    public final void observePageState() throws NullPointerException {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handlePageState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Opens the comments and likes screen for the tapped item with its id, permissions, like
     * state, title, date and first recognized user in the extras.
     */
    @Override
    public void onItemClick(int position, Content content) {
        try {
            // Tapping does nothing when both the permission and action views are hidden for the
            // item.
            if (content.getPermissionVisibility() == View.GONE && content.getActionVisibility() == View.GONE) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("extra_id", content.getId());
            bundle.putBoolean("extra_is_for_comment", true);
            bundle.putBoolean("extra_can_comment", content.getPermissions().canComment());
            bundle.putBoolean("extra_can_like", content.getPermissions().canLike());
            bundle.putBoolean("extra_can_view_comment", true);
            bundle.putBoolean("extra_is_liked", content.isLiked());
            bundle.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
            bundle.putString("extra_label", content.getTitle());
            bundle.putParcelable("extra_user", content.getRecognizedUsers().get(0));
            bundle.putInt("extra_toolbar_color", getResources().getColor(ColorIds.birthday));
            bundle.putString("extra_recognized_date", content.getRecognizedDate());
            bundle.putInt("CONTENT_TYPE", 1);
            RecognitionCommentsAndLikesActivity.start(getActivity(), bundle);

        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onPermissionDenied(int position) {

    }

    /**
     * Loading states here come from sending a wish and drive the dialog, not the list.
     */
    public final void observeWishState() throws NullPointerException {
        commentViewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleWishState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed while a wish is being sent and becomes cancelable again when
     * it finishes; other states are ignored. If no dialog has been created yet, the resulting
     * exception is caught and logged.
     */
    public final void handleWishState(LoadingState state) throws Exception {
        try {
            switch (state) {
                case LOADING:
                    wishDialog.showLoader();
                    wishDialog.setCancelable(false);
                    break;
                case LOADING_COMPLETED:
                    wishDialog.hideLoader();
                    wishDialog.setCancelable(true);
                    break;
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * LOADING shows the full loader only when the list is empty; the circular loading states
     * change the status bar colour and theme instead.
     */
    public final void handlePageState(LoadingState state) throws Exception {
        switch (state) {
            case LOADING:
                if (!shouldShowToast()) {
                    showLoader();
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            case CIRCULAR_LOADING:
                applyStatusBarColor();
                break;
            case CIRCULAR_LOADING_COMPLETED:
                refreshTheme();
                break;
        }
    }

    /**
     * Stores the row and item before showing the dialog; the dialog returns the typed text to
     * onCommentSubmitted, which reads selectedPosition.
     */
    @Override
    public void onCommentClick(int position, View view, Content content) {
        try {
            selectedPosition = position;
            wishContent = content;
            wishDialog = WishDialog.newInstance(content.getRecognizedUsers().get(0));
            wishDialog.setListener(BirthdayFragment.this);
            wishDialog.show(getActivity().getSupportFragmentManager(), WishDialog.class.getName());
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The result arrives later through observeContentUpdates or observeContentUpdateErrors, which
     * both use this position.
     */
    @Override
    public void onLikeClick(int position, Content content) {
        selectedPosition = position;
        contentViewModel.likeContent(content);
    }

    // Copies the broadcast item's like/view state into the matching list entry on the main thread, then refreshes that row.
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing; only action 9 changes the list, and any
            // other value completes with no list change.
            int action = intent.getIntExtra("extra_content_action", -1);
            // A one-element array lets the action hand the matched index to the callback, since a
            // captured local must be effectively final.
            final int[] position = new int[1];
            // The list scan, field copy and row notification all run on the main thread, where
            // the adapter reads the same list.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        if (action == 9) {
                            if (contents == null || contents.isEmpty()) {
                                return;
                            }
                            // Returns early if the broadcast carries no item, or if the list is
                            // empty.
                            Content updatedContent = intent.getParcelableExtra("extra_content_item");
                            if (updatedContent != null) {
                                // Matches by id and stops at the first match, copying like, like
                                // count, viewed and liked-user state into that entry.
                                for (int counter = 0; counter < contents.size(); counter++) {
                                    if (contents.get(counter) != null && updatedContent.getId() == contents.get(counter).getId()) {
                                        position[0] = counter;
                                    } else {
                                        continue;
                                    }
                                    contents.get(counter).setLiked(updatedContent.isLiked());
                                    contents.get(counter).setLikeCount(updatedContent.getLikeCount());
                                    contents.get(counter).setViewed(updatedContent.isViewed());
                                    contents.get(counter).setLikedUsers(updatedContent.getLikedUsers());
                                    contents.get(counter).refresh();
                                    break;
                                }
                            } else {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(@NonNull Disposable disposable) {

                }

                @Override
                public void onComplete() {
                    try {
                        if (action == 9) {
                            if (position[0] >= 0) {
                                // The item is passed as a payload, so the adapter can rebind only
                                // part of the row.
                                adapter.notifyItemChanged(position[0], contents.get(position[0]));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    logError(throwable);
                }
            });
        }
    };

    /**
     * Sends the wish as a normal user comment on the item at selectedPosition; success and loading
     * states come back through the comment view model's observers.
     */
    @Override
    public void onCommentSubmitted(String comment) throws Exception {
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setPostedAsAdmin(false);
        commentRequest.setComment(comment);
        commentViewModel.addComment(contents.get(selectedPosition).getId(), commentRequest);
    }

    /**
     * In search mode it uses the toolbar background colour unless that is -1, in which case a
     * fallback colour is used; otherwise it always uses the birthday colour.
     */
    public final void applyStatusBarColor2() {
        if (isFromSearch) {
            if (getToolbarBgColor() != -1)
                ((AppCompatActivity) getContext()).getWindow().setStatusBarColor(getToolbarBgColor());
            else
                ((AppCompatActivity) getContext()).getWindow().setStatusBarColor(getResources().getColor(ColorIds.social_feed_username_color));
        } else
            ((AppCompatActivity) getContext()).getWindow().setStatusBarColor(getResources().getColor(ColorIds.birthday));
    }

    /**
     * Supplies no custom factory for the view model.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * The query is trimmed only for the length check; the stored and sent query keeps its spaces.
     * A null query throws inside the try and is logged.
     */
    public void onSearchQueryChanged(String searchQuery) {
        try {
            // Fewer than two characters after trimming clears the results and shows the search
            // prompt. Example: " a " trims to "a", length 1, so the prompt is shown.
            if (TextUtils.isEmpty(searchQuery.trim()) || searchQuery.trim().length() < 2) {
                contents.clear();
                this.searchQuery = searchQuery;
                adapter.notifyDataSetChanged();
                handleError(new GlobalSearchException(buildEmptyViewText(), ErrorType.ERROR_VIEW));
            } else if (searchQuery.trim().length() >= 2) {
                isSearching = true;
                this.searchQuery = searchQuery;
                pageNumber = 0;
                viewModel.searchContents(0, searchQuery, milestoneType);
            }
        }catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The item handling is handed to AppExecutors, and true is returned for every item so no other
     * handler sees the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppExecutors.getInstance().execute(() -> onSearchMenuClicked(item));
        return true;
    }

    private void onSearchMenuClicked(MenuItem item) {
        // The home item is ignored here; the toolbar's back arrow is wired separately in
        // onThemeUpdated.
        if (item.getItemId() == android.R.id.home) {
            return;
        }
        // The search item opens the milestone search screen with the Birthday milestone type and
        // IS_FROM_SEARCH set, the same keys this fragment's onCreate reads.
        if (item.getItemId() == ViewIds.action_search) {
            ArrayList<ElementPair<View, String>> sharedViews = new ArrayList<>();
            Bundle params = new Bundle();
            params.putInt("milestone_type", DeepLinkHelper.MilestoneType.Birthday.getValue());
            params.putBoolean("IS_FROM_SEARCH", true);
            screenNavigator.navigate(MilestoneSearchFragment.newInstance(params), sharedViews);
        }
    }

}
