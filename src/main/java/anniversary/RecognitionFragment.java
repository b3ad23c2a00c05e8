/*
 * Connects a RecyclerView with ContentFeedAdapter to the LiveData of ContentFeedViewModel.
 * loadFirstPage resets the page counter and the scroll listener and then asks for the combined
 * feed. The EndlessScrollListener raises the page and asks for further posts. showContents
 * replaces or appends rows in the shared contents list depending on currentPage. On an empty first
 * page errors go to the full-screen handler, otherwise to an error row at the end. A second view
 * model handles likes, and its results are swapped into the list. Taps from rows, the featured
 * pager and milestone cards navigate through navigationListener.
 */
package anniversary;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.base.BaseFragment2;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.network.LoadingState;

import java.util.ArrayList;
import java.util.List;

import app.content3.ContentViewModel2;
import app.contentlist.ContentDetailFragment;
import app.contentlist.ContentLikesFragment;
import app.contentlist.RecognitionDetailFragment;
import app.dashboard.ContentFeedViewModel;
import app.dashboard.adapters.ContentFeedAdapter;
import app.recycler.EndlessScrollListener;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import callbacks.ContentListProvider;
import contentactions.ContentActionListener;
import errors.ErrorEvent;
import feed.FeaturedClickListener;
import transition.ElementPair;

/**
 * The dashboard's recognition tab (tab type 3): one feed of the featured recognitions (a pager on
 * top), the milestone cards (birthdays, work anniversaries) and the recognition feed, loaded
 * together by ContentFeedViewModel (feed/recognitions/featured, feed/milestones,
 * feed/recognitions) and shown by ContentFeedAdapter. Later pages come from feed/recognitions
 * alone; pull to refresh starts again from page 0.
 */
public class RecognitionFragment extends BaseFragment2<ContentFeedViewModel> implements SwipeRefreshLayout.OnRefreshListener,
        ContentListProvider, ContentActionListener, FeaturedClickListener {

    /**
     * Read from the arguments and passed to the toolbar setup.
     */
    public int tabPosition;
    /**
     * 0 means the next result replaces the list. It is raised before each later page request.
     */
    public int currentPage = 0;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ContentFeedAdapter adapter;
    /**
     * The same list object is given to the adapter, so an edit here followed by a notify call
     * updates the screen.
     */
    public ArrayList<Content> contents = new ArrayList<>();
    public EndlessScrollListener scrollListener;
    public ContentViewModel2 contentViewModel;

    /**
     * The value travels in the arguments Bundle, which the system restores when it recreates the
     * fragment.
     */
    public static RecognitionFragment newInstance(int tabPosition) {
        Bundle args = new Bundle();
        args.putInt("tab_position", tabPosition);
        RecognitionFragment fragment = new RecognitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tabPosition stays 0.
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position");
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_recognition;
    }

    @Override
    public Class<ContentFeedViewModel> getViewModelClass() {
        return ContentFeedViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // ContentFeedViewModel only needs the Application: the default AndroidViewModel factory.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            toolbar = view.findViewById(ViewIds.app_bar);
            ThemeHelper.setupInteractionToolbar(this, toolbar, getString(StringResourceIds.recognitions), tabPosition);
            swipeRefreshLayout = view.findViewById(ViewIds.swipe_container);
            swipeRefreshLayout.setOnRefreshListener(this);
            recyclerView = view.findViewById(ViewIds.rvRecognitions);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // This fragment is passed both as the ContentListProvider and as the
            // ContentActionListener.
            adapter = new ContentFeedAdapter(this, this, contents);
            adapter.setViewPagerClickListener(this);
            recyclerView.setAdapter(adapter);
            scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // Raised before the request so that showContents appends instead of replacing.
                    currentPage++;
                    // The loading row is removed again by showContents or by the error observer.
                    adapter.addLoadingItem();
                    viewModel.loadPosts(currentPage, null, null);
                }

                @Override
                public boolean hasMore() {
                    // Whether another page exists is decided by the view model.
                    return viewModel.isHasMore();
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
            contentViewModel = ViewModelProviders.of(this).get(ContentViewModel2.class);
            observeFeed();
            loadFirstPage();
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void observeFeed() {
        // The observers are tied to the view's lifecycle, so they stop when the view is destroyed
        // and are not added twice when it is recreated.
        viewModel.getContents().observe(getViewLifecycleOwner(), this::showContents);
        viewModel.getError().observe(getViewLifecycleOwner(), throwable -> {
            // Both the swipe spinner and the loading row are cleared on failure too.
            swipeRefreshLayout.setRefreshing(false);
            adapter.removeLoadingItem();
            // A failed later page keeps the loaded rows and shows the error as the last row.
            if (currentPage == 0 && contents.isEmpty()) {
                handleError(throwable);
            } else if (!adapter.hasError()) {
                // Unwraps an ErrorEvent to its cause before handing it to the row.
                adapter.addErrorItem(throwable instanceof ErrorEvent ? ((ErrorEvent) throwable).getCause() : throwable);
            }
        });
        viewModel.getLoading().observe(getViewLifecycleOwner(), state -> {
            // During a pull to refresh, the swipe spinner already shows progress, so the full
            // loader stays hidden.
            if (state == LoadingState.LOADING && !swipeRefreshLayout.isRefreshing()) {
                showLoader();
            } else {
                hideLoader();
            }
        });
        // A like on a milestone card comes back as the updated content: swap it in.
        contentViewModel.getLikeResult().observe(getViewLifecycleOwner(), content -> {
            // Matches rows by id and skips null entries. Each matching row is replaced and
            // notified separately.
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i) != null && content != null && contents.get(i).getId() == content.getId()) {
                    contents.set(i, content);
                    adapter.notifyItemChanged(i);
                }
            }
        });
    }

    /**
     * For example, with 10 rows shown and 8 arriving: on page 0 the list becomes those 8, and on
     * page 2 it grows to 18.
     */
    public final void showContents(List<Content> page) {
        swipeRefreshLayout.setRefreshing(false);
        adapter.removeLoadingItem();
        // A successful load removes the error row left by an earlier failure.
        adapter.removeErrorItem();
        if (currentPage == 0) {
            contents.clear();
            hideEmptyState();
        }
        contents.addAll(page);
        // A full rebind, since the list may have been cleared as well as appended to.
        adapter.notifyDataSetChanged();
    }

    public final void loadFirstPage() {
        currentPage = 0;
        // Resetting the scroll listener lets it trigger load-more again from the top.
        scrollListener.reset();
        // Page 0 uses the combined request, while later pages use loadPosts.
        viewModel.loadCombinedFeed(currentPage, null, null);
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void retry() {
        loadFirstPage();
    }

    @Override
    public void setSwipeRefreshEnabled(boolean enabled) {
        // The null check covers a call made before the view exists.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public void onFeaturedClick(HEFeaturedItem item, int position) {
        ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
        // Type 7 opens RecognitionDetailFragment by id, and any other type opens
        // ContentDetailFragment.
        if (item.getType() == 7) {
            navigationListener.navigateWithTransitions(RecognitionDetailFragment.newInstanceByIds(item.getId(), item.getType()), sharedElements);
        } else {
            navigationListener.navigateWithTransitions(ContentDetailFragment.newInstance(item.getId(), item.getType()), sharedElements);
        }
    }

    /** Actions of the recognition rows (ContentView) and of the error row, as in the other feeds. */
    @Override
    public void onItemClick(int action, Object item, int position) {
        try {
            ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
            // The codes are: 0 opens detail, 1 replaces a row in place, 2 lists the likes, 16
            // opens a profile from an Integer user id, 18 reloads from page 0, and 26 shows an
            // ErrorEvent.
            if (action == 0) {
                Content content = (Content) item;
                if (content.getType() == 7) {
                    navigationListener.navigateWithTransitions(RecognitionDetailFragment.newInstanceWithContent(content), sharedElements);
                } else {
                    navigationListener.navigateWithTransitions(ContentDetailFragment.newInstance(content), sharedElements);
                }
            } else if (action == 1) {
                contents.set(position, (Content) item);
                // Passing the item as a payload lets the adapter do a partial rebind of that row.
                adapter.notifyItemChanged(position, item);
            } else if (action == 2) {
                Content content = (Content) item;
                navigationListener.navigateWithTransitions(ContentLikesFragment.newInstance(content.getTitle(), content.getId()), sharedElements);
            } else if (action == 16) {
                navigationListener.navigateWithTransitions(ProfileFragment.newInstanceForUser(getActivity(), (Integer) item, false), sharedElements);
            } else if (action == 18) {
                retry();
            } else if (action == 26 && item instanceof ErrorEvent) {
                // Error handling is posted to the UI thread.
                getActivity().runOnUiThread(() -> handleError((ErrorEvent) item));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Milestone cards: open shows the list of all birthdays or work anniversaries; comment opens
     * the comments-and-celebrations screen; like celebrates.
     */
    @Override
    public void onMilestoneAction(int action, Content content) {
        try {
            // The updated content comes back through the getLikeResult observer in observeFeed.
            if (action == MILESTONE_LIKE) {
                contentViewModel.likeContent(content);
                return;
            }
            // Compared ignoring case, and any other category is treated as an anniversary.
            boolean birthday = "birthday".equalsIgnoreCase(content.getCategory());
            if (action == MILESTONE_OPEN) {
                navigationListener.navigateWithTransitions(birthday ? BirthdayFragment.newInstance() : AnniversaryFragment.newInstance(), new ArrayList<>());
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("extra_id", content.getId());
            // True only for MILESTONE_COMMENT, since every other non-like, non-open action also
            // reaches this screen.
            bundle.putBoolean("extra_is_for_comment", action == MILESTONE_COMMENT);
            bundle.putBoolean("extra_can_comment", content.getPermissions() != null && content.getPermissions().canComment());
            bundle.putBoolean("extra_can_like", content.getPermissions() != null && content.getPermissions().canLike());
            // Viewing comments is always allowed here, unlike commenting and liking, which follow
            // the permissions.
            bundle.putBoolean("extra_can_view_comment", true);
            bundle.putBoolean("extra_is_liked", content.isLiked());
            bundle.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
            bundle.putString("extra_label", content.getTitle());
            // Uses the first recognized user. An empty list throws, the catch below logs it, and
            // nothing opens.
            bundle.putParcelable("extra_user", content.getRecognizedUsers().get(0));
            bundle.putInt("extra_toolbar_color", getResources().getColor(birthday ? ColorIds.birthday : ColorIds.anniversary));
            bundle.putString("extra_recognized_date", content.getRecognizedDate());
            // 1 for a birthday, 2 for an anniversary, matching the toolbar colour chosen above.
            bundle.putInt("CONTENT_TYPE", birthday ? 1 : 2);
            RecognitionCommentsAndLikesActivity.start(getActivity(), bundle);
        } catch (Exception e) {
            logError(e);
        }
    }
}
