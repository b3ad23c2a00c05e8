/*
 * Lists the user's claimed rewards in a paged RecyclerView, with pull-to-refresh and loading of
 * further pages as the user scrolls. The page field is shared by the scroll listener, refresh,
 * retry and the claims observer: page 0 means the next result replaces the list, and a higher page
 * means it is appended. The view model returns each page through LiveData, and observeClaims
 * merges it into the claims list held by the adapter. Tapping a claim opens either the Tango
 * reward screen or the claimed-reward detail screen.
 */
package app.torbefen;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.base.BaseFragment2;
import com.cybenex.network.LoadingState;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.util.ActionHelper;

import app.recycler.EndlessScrollListener;

import preferences.AppPreferences;

import java.util.ArrayList;

import adapters.ClaimsAdapter;

import transition.ElementPair;

import app.rewards.RewardClaimsViewModel;
import app.rewards.RewardClaimsViewModelFactory;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

public class TorbeFenListFragment extends BaseFragment2<RewardClaimsViewModel>
        implements SwipeRefreshLayout.OnRefreshListener,
        ClaimsAdapter.OnClaimClickListener {

    public Toolbar toolbar;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * Index of the last page requested; onLoadMore increments it, while onRefresh, retry and
     * onViewCreated reset it to 0.
     */
    public int page = 0;

    /**
     * The same list object is handed to the adapter, so it must be changed in place (clear and
     * addAll) and then followed by notifyDataSetChanged.
     */
    public ArrayList<RewardClaim> claims;
    public ClaimsAdapter adapter;

    public View rootView;

    public static TorbeFenListFragment newInstance() {
        return new TorbeFenListFragment();
    }

    public EndlessScrollListener createScrollListener(LinearLayoutManager layoutManager) {
        return new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (hasMore()) {
                    // The page is incremented before the request, so page already names the page
                    // in flight when its result reaches observeClaims.
                    page++;
                    try {
                        viewModel.loadClaims(page);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasMore();
            }

            public void onLoadStarted() {

            }

            public void onLoadFinished() {

            }

            @Override
            public void onScrolledAwayFromTop() {
                if (refreshLayout != null) {
                    // Pull-to-refresh works only at the top of the list, so it is disabled and any
                    // spinner stopped as soon as the list scrolls away.
                    refreshLayout.setEnabled(false);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setActivated(false);
                }
            }

            @Override
            public void onScrolledToTop() {
                // Turned back on at the top only when the list has items; an empty list keeps
                // refresh off.
                if (shouldShowToast() && refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                    refreshLayout.setActivated(true);
                }
            }
        };
    }

    @Override
    public Class getViewModelClass() {
        return RewardClaimsViewModel.class;
    }

    public final void setupList() throws Exception {
        claims = new ArrayList<>();

        toolbar = rootView.findViewById(ViewIds.app_bar);
        // The toolbar and refresh layout are bound here, and onThemeUpdated relies on them being
        // bound before it runs.
        ThemeHelper.setupColoredToolbar(requireActivity(), toolbar, getString(StringResourceIds.claimed_rewards));

        refreshLayout = rootView.findViewById(ViewIds.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(true);
        refreshLayout.setActivated(true);

        recyclerView = rootView.findViewById(ViewIds.rvTorbeFen);

        layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        // The adapter gets the same claims list and this fragment as its click listener.
        adapter = new ClaimsAdapter(requireActivity(), claims, this, false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new RewardClaimsViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    public final void observeErrors() {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    // An error turns off pull-to-refresh. The footer is hidden only when items are
                    // already shown, so an empty list is left to handleError's state.
                    refreshLayout.setEnabled(false);
                    refreshLayout.setActivated(false);

                    handleError(throwable);

                    if (adapter != null)
                        if (shouldShowToast())
                            adapter.hideFooter();
                } catch (Exception ex) {
                    logError(ex);
                }
            }
        });
    }

    public final void observeClaims() {
        viewModel.getClaims().observe(getViewLifecycleOwner(), new Observer<ArrayList<RewardClaim>>() {
            @Override
            public void onChanged(ArrayList<RewardClaim> rewardClaims) {
                try {
                    // Null or empty results are ignored, so an empty page never clears what is
                    // already shown.
                    if (rewardClaims != null && !rewardClaims.isEmpty()) {
                        adapter.hideFooter();

                        // A refresh or a first page replaces the list; later pages are appended.
                        // For example, results for page 2 are added after pages 0 and 1, while a
                        // pull-to-refresh sets page to 0 and clears the list first.
                        if (refreshLayout.isRefreshing() || page == 0) {
                            refreshLayout.setRefreshing(false);
                            claims.clear();
                        }

                        refreshLayout.setEnabled(true);
                        refreshLayout.setActivated(true);

                        claims.addAll(rewardClaims);
                        adapter.notifyDataSetChanged();

                        // The footer, hidden at the top of this branch, is shown again only while
                        // the view model reports more pages.
                        if (viewModel.getHasMore()) {
                            adapter.showFooter();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void observeState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState state) {
                if (state != null) {
                    try {
                        switch (state) {
                            case LOADING:
                                if (refreshLayout != null) {
                                    // The full-screen loader is shown only when the refresh
                                    // spinner is not already showing and the list is empty, so two
                                    // indicators never appear together.
                                    if (!refreshLayout.isRefreshing()) {
                                        if (!shouldShowToast()) {
                                            showLoader();
                                        }
                                    }
                                } else {
                                    if (!shouldShowToast())
                                        showLoader();
                                }
                                break;
                            case LOADING_COMPLETED:
                                hideLoader();
                                break;
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_claimed_rewards_list;
    }

    @Override
    public void onSocketConnected() throws Exception {
    }

    @Override
    public void onSocketDisconnected() throws Exception {
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public boolean shouldShowToast() {
        // In this screen, true means the list holds at least one claim; the scroll listener and
        // the error and loading observers branch on it.
        return claims != null && !claims.isEmpty();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public void onRefresh() {
        // Resetting page to 0 makes observeClaims clear the list before adding the fresh result.
        page = 0;
        viewModel.loadClaims(page);
    }

    @Override
    public void onClaimClicked(RewardClaim claim, int position) {
        // Passed empty, so navigation runs without shared-element pairs.
        ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();

        // A Tango claim opens its own screen only while it is not yet redeemed; a redeemed one
        // shows a short toast and stays on the list. Any other claim opens the detail screen with
        // its id and position, and false for the menu flag.
        if (claim.isTango()) {
            if (!claim.isRedeemed()) {
                navigationListener.navigateTo(TangoRewardFragment.newClaimInstance(claim.getId(),claim.getLabel()), sharedElements);
            } else {
                String errMsg = requireContext().getResources().getString(StringResourceIds.error_redeemed_tango_reward);
                Toast.makeText(requireContext(), errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            navigationListener.navigateTo(ClaimedRewardDetailFragment.newInstance(claim.getId(), position, false), sharedElements);
        }

    }

    @Override
    public void onClaimLongClicked(RewardClaim claim, int position) {

    }

    @Override public void retry() {
        hideEmptyState();
        // Clears the empty state and reloads from the first page, which replaces the list
        // contents.
        page = 0;
        viewModel.loadClaims(page);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeUpdated() {
        try {
            if (toolbar != null) {
                // Both views are null-checked, since this can run before setupList has bound them.
                toolbar.setBackgroundColor(getToolbarBgColor());
            }

            if (refreshLayout != null) {
                refreshLayout.setColorSchemeColors(getToolbarBgColor());
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            ActionHelper.applyTheme(requireActivity(), AppPreferences.getInstance(requireActivity()));
        } catch (Exception e) {
            logError(e);
        }

        try {
            rootView = view;

            // Must run before onThemeUpdated and before the first load, since both use the views
            // and the list it creates.
            setupList();

            onThemeUpdated();

            page = 0;
            // The first page is requested before the observers are registered; LiveData still
            // delivers its latest value once they are attached.
            viewModel.loadClaims(page);
            observeState();
            observeErrors();
            observeClaims();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
