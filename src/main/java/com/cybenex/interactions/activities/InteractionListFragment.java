/*
 * Shows a paged list of interactions backed by InteractionListViewModel, which keeps the page
 * offset and builds the query parameters. onViewCreated binds the views, registers every observer
 * and then loads the first page, unless the view model already holds a survey list. Scrolling to
 * the end raises the offset by one and loads again, and pull-to-refresh resets it to zero. The
 * interactions observer clears the shared list when the offset is zero, then appends each page and
 * refreshes the adapter. Item clicks start a survey, open a leaderboard, show results, or fetch
 * share text through a second view model (ContentViewModel2), whose answer is matched to
 * selectedInteraction.
 */
package com.cybenex.interactions.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.survey.SurveyDialog;
import app.survey.SurveyListener;

import com.cybenex.base.BaseFragment2;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.interactions.NewInteraction.fragments.SurveyFragment;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.network.LoadingState;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import interaction.viewmodel.InteractionListViewModel;
import interaction.viewmodel.InteractionListViewModelFactory;

import app.paging.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

import transition.ElementPair;

import app.content3.ContentViewModel2;

import app.util.AppExecutors;

import anniversary.TabbedSearchFragment;

import callbacks.ContentListProvider;

import android.drawable.ids.DrawableIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.summary.SummaryFragment;

import com.cybenex.interactions.adapters.InteractionListAdapter;

import app.theme.ThemeHelper;

import app.leaderboard2.LeaderboardFragment;

public class InteractionListFragment extends BaseFragment2<InteractionListViewModel> implements SwipeRefreshLayout.OnRefreshListener, ContentListProvider, SurveyListener {

    // List adapter of the interactions
    public InteractionListAdapter interactionsAdapter;

    /**
     * Created in setupViews and handed to the adapter; the observers clear and append to it in
     * place and then call refreshItems, so it is null until setupViews has run.
     */
    public ArrayList<InteractionDetailsModel> interactions;

    public Toolbar appBar;

    public View fragmentView;

    public RecyclerView interactionsList;

    public LinearLayoutManager layoutManager;

    public PaginationScrollListener endlessScrollListener;

    public SwipeRefreshLayout swipeRefreshLayout;

    public ContentViewModel2 interactionViewModel;

    /**
     * Set when a share is requested and cleared by observeShare once the share text arrives, so a
     * share result that comes in while this is null is ignored.
     */
    public InteractionDetailsModel selectedInteraction;

    /**
     * The menu is stored under "app_menu", and getViewModelArguments hands this whole Bundle to
     * the view model factory.
     */
    public static InteractionListFragment newInstance(AppMenu menu) {
        InteractionListFragment loadMoreFragment = new InteractionListFragment();
        Bundle args = new Bundle();
        args.putParcelable("app_menu", menu);
        loadMoreFragment.setArguments(args);
        return loadMoreFragment;
    }

    @Override
    public Class<InteractionListViewModel> getViewModelClass() {
        return InteractionListViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Uses getActivity(), so it needs the fragment to be attached when the view model is first
        // created.
        return new InteractionListViewModelFactory(getActivity().getApplication(), getViewModelArguments());
    }

    @Override
    public void onThemeUpdated() {

    }

    /**
     * Drives the loader from getStateLiveData; any state other than LOADING_STARTED and
     * LOADING_COMPLETED is ignored.
     */
    public final void handleRequestState(LoadingState state) throws Exception {
        switch (state) {
            case LOADING_STARTED:
                showLoader();
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    /**
     * Asks the view model to load interactions for the current query parameters
     */
    public final void loadInteractions() {
         viewModel.loadInteractions(viewModel.buildQueryParams());
    }

    /**
     * Reacts only to the search action and passes the menu type, the global-search flag and the
     * category ids to TabbedSearchFragment, with an empty list of shared-element pairs.
     */
    private void onSearchSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_search) {
            ArrayList<ElementPair<View, String>> viewNamePairs = new ArrayList<>();
            Bundle extras = new Bundle();
            extras.putInt("type_to_open_screen", viewModel.getAppMenu().getType());
            extras.putBoolean("extra_show_global_search", true);
            extras.putSerializable("extra_categories", viewModel.getCategoryIds());
            navigationListener.navigateTo(TabbedSearchFragment.newInstance(extras), viewNamePairs);
        }
    }

    /**
     * True once at least one interaction is loaded; it serves as a "list has content" check for
     * the full-screen loader, for re-enabling swipe refresh and for retry.
     */
    @Override
    public boolean shouldShowToast() {
        return (interactions != null && interactions.size() > 0);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    public final void disableSwipeRefresh() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Swipe refresh comes back only when the list has content, so an empty list stays
     * non-swipeable after a scroll ends.
     */
    public final void enableSwipeRefresh() {
        if (shouldShowToast() && swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(true);
    }

    public final void hideRefreshing(){
        if(swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    public final Bundle getViewModelArguments() {
        return getArguments();
    }

    /**
     * Needs layoutManager to exist, so it is called from setupViews after the manager is created.
     */
    public final void setupScrollListener() {
        endlessScrollListener = new PaginationScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The loading placeholder is added only when more pages exist, while the offset
                // bump and the load below run on every call.
                if(viewModel.hasMore()){
                    // Add a loading item to the adapter while the next page is fetched
                    interactionsAdapter.addLoadingItem();
                }
                // The offset moves by one per load-more call, for example 0 to 1 to 2, and the
                // interactions observer appends rather than clears whenever it is not zero.
                viewModel.setOffset(viewModel.getOffset() + 1);
                loadInteractions();
            }

            @Override
            public void onScrolling() {
                // Swipe refresh is disabled while the list moves, and onScrollIdle turns it back
                // on.
                disableSwipeRefresh();
            }

            @Override
            public void onScrollIdle() {
                enableSwipeRefresh();
            }

            @Override
            public boolean hasMorePages() {
                return viewModel.hasMore();
            }

            @Override
            public void onScrollUp() {}

            @Override
            public void onScrollDown() {}
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and the toolbar menu would not be
        // inflated.
        setHasOptionsMenu(true);
    }

    public final void observeResults() throws NullPointerException {
        // Any exception thrown while handling a state is logged, so it does not escape the
        // observer.
        viewModel.getStateLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState state) {
                try {
                    handleRequestState(state);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (interactionsAdapter != null) {
                        // Removes the loading placeholder so that a failed page does not leave a
                        // spinner at the end of the list.
                        interactionsAdapter.removeLoadingItem();
                    }
                    // An HTTP 401 goes to handleUnauthorized; every other error, HTTP or not, goes
                    // to handleError.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated into the fragment's own toolbar rather than the passed-in menu, and
        // nothing happens while appBar is still null.
        if (appBar != null) {
            if (appBar.getMenu() != null) {
                // Clearing first keeps repeated calls from adding the same items twice.
                appBar.getMenu().clear();
            }
            appBar.inflateMenu(MenuIds.menu_idea);

            Menu m = appBar.getMenu();
            if (m != null) {
                m.findItem(ViewIds.action_post_story).setVisible(false);
                tintMenuIcons(m);
            }
        }
    }

    public final void observeShare(){
        interactionViewModel.getExternalShare().observe(this, new Observer<ExternalShare>() {
            @Override
            public void onChanged(ExternalShare share) {
                try {
                    if (selectedInteraction == null) {
                        return;
                    }
                    // The fetched share text becomes the footer of the chosen interaction before
                    // it is shared, and the selection is then dropped so a later emission is not
                    // shared again.
                    selectedInteraction.setFooterText(share.getShareText());
                    SessionManager.shareInteraction(getActivity(), selectedInteraction);
                    selectedInteraction = null;
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeInteractions() throws NullPointerException{
        viewModel.getInteractionsLiveData().observe(getViewLifecycleOwner(), new Observer<List<InteractionDetailsModel>>() {
            @Override
            public void onChanged(List<InteractionDetailsModel> interactionDetailsModels) {

                // The placeholder is removed before the new items are added, so it never sits
                // between two pages.
                interactionsAdapter.removeLoadingItem();
                // When the offset is zero, i.e we are either loading for the first time or refreshing
                // clear the interactions list from memory
                if ((viewModel.getOffset()== 0)
                        && interactions != null && !interactions.isEmpty())
                    interactions.clear();


                // For example, a refresh over 20 shown items sets the offset to 0 and a response
                // of 10 leaves 10; the next page at offset 1 adds 10 more for 20.
                interactions.addAll(interactionDetailsModels);
                interactionsAdapter.refreshItems();
            }
        });
    }

    public final void observeResponses() throws NullPointerException{
        // Both this and observeShareResponses feed handleFetchState, so list loading and share
        // loading use the same loader handling.
        viewModel.getLoadingLiveData().observe(this,
                new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleFetchState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeShareResponses() throws NullPointerException {
        interactionViewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleFetchState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void setupToolbar(){
        // When the menu title is empty, the survey_list string is used as the toolbar title.
        ThemeHelper.setupActivityToolbar(
                (AppCompatActivity) getActivity(), appBar,
                (!TextUtils.isEmpty(viewModel.getMenuTitle())? viewModel.getMenuTitle() :
                        getResources().getString(StringResourceIds.survey_list)),
                true);
    }

    /**
     * fragmentView must already be set; the list is created before the adapter that receives it,
     * and the layout manager before setupScrollListener.
     */
    public final void setupViews(){

        swipeRefreshLayout = fragmentView.findViewById(ViewIds.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(this);

        // This view model is scoped to this fragment and serves only the share fetch and its
        // loading state.
        interactionViewModel = ViewModelProviders.of(this).get(ContentViewModel2.class);

        appBar = fragmentView.findViewById(ViewIds.app_bar);

        interactionsList = fragmentView.findViewById(ViewIds.lvInteractions);

        layoutManager = new LinearLayoutManager(getActivity());
        interactionsList.setLayoutManager(layoutManager);
        interactions = new ArrayList<>();

        interactionsAdapter = new InteractionListAdapter(this, getActivity(), interactions);
        interactionsList.setAdapter(interactionsAdapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
        interactionsList.addItemDecoration(itemDecorator);
        // Turns off RecyclerView item animations, so the list is redrawn without animated changes
        // on each refresh.
        interactionsList.setItemAnimator(null);
        setupScrollListener();
        interactionsList.addOnScrollListener(endlessScrollListener);
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setColorSchemeColors(getToolbarBgColor());
        }
    }

    /**
     * The full-screen loader appears only when the list is empty, because a refresh over content
     * shows the swipe indicator instead; completion hides both the loader and that indicator.
     */
    public final void handleFetchState(LoadingState state) throws Exception {
        switch (state) {
            case LOADING:
                if(!shouldShowToast()) {
                    showLoader();
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                hideRefreshing();
                break;
            // Survey and circular loading share one loader, and both call refreshTheme when they
            // complete.
            case SURVEY_LOADING:
                showSurveyLoader();
                break;
            case SURVEY_LOADING_COMPLETED:
                refreshTheme();
                break;
            case CIRCULAR_LOADING:
                showSurveyLoader();
                break;
            case CIRCULAR_LOADING_COMPLETED:
                refreshTheme();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.he_activity_interactionlist;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be stored before setupViews, which looks up every view through it.
        fragmentView = view;
        try {
            setupViews();
            setupToolbar();
            // The observers are registered before loadInteractions so that the first page and its
            // loading states are received.
            observeResponses();
            observeShareResponses();
            observeResults();
            observeErrors();
            observeShare();
            observeInteractions();
            // When the view model already has a survey list, nothing is loaded and swipe refresh
            // stays off; otherwise the first page is requested.
            if(viewModel.getSurveyList() != null){
                disableSwipeRefresh();
            }else {
                loadInteractions();
            }
        } catch (Exception e) {
            // An exception at any step is logged and skips the remaining setup steps.
            logError(e);
        }

    }

    @Override
    public void onItemClick(int dest, Object model, int index) {
        // Each destination code maps to one action, and codes not handled below are ignored.
        if (dest == 9) {

            InteractionDetailsModel details = (InteractionDetailsModel)model;
            viewModel.startSurvey(details.getId());
        } else if (dest == 20) {
            InteractionDetailsModel activeSurvey = (InteractionDetailsModel)model;
            ArrayList<ElementPair<View, String>> viewNamePairs = new ArrayList<>();
            navigationListener.navigateTo(LeaderboardFragment.newSurveyInstance(activeSurvey.getId(), activeSurvey.getTitle()), viewNamePairs);
        } else if(dest==21){
            InteractionDetailsModel activeSurvey = (InteractionDetailsModel)model;
            // When both result flags are set, a dialog offers the choice; a single flag opens the
            // summary or the submission directly; with neither set, or no result settings, nothing
            // happens.
            if(activeSurvey != null && activeSurvey.getShowResultToUser() != null && activeSurvey.getShowResultToUser().isConsolidatedSubmissions()
                    && activeSurvey.getShowResultToUser().isIndividualSubmissions()){
                SurveyDialog dialog=new SurveyDialog(getActivity(), this, activeSurvey);
                dialog.show();
            }else if(activeSurvey != null && activeSurvey.getShowResultToUser() != null && activeSurvey.getShowResultToUser().isConsolidatedSubmissions()){
                onSummary(activeSurvey);
            }else if(activeSurvey != null && activeSurvey.getShowResultToUser() != null && activeSurvey.getShowResultToUser().isIndividualSubmissions()){
                onSubmission(activeSurvey);
            }
        }else if(dest == 23 && model instanceof InteractionDetailsModel){
                try {
                    selectedInteraction = (InteractionDetailsModel)model;
                    interactionViewModel.fetchExternalShare(selectedInteraction.getId());
                }catch (Exception e){
                    logError(e);
                }
        }
    }

    @Override
    public void retry() {
        // Retry reloads from offset 0 only while the list is empty.
        if(!this.shouldShowToast()) {
            onRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search handling is handed to AppExecutors, and this method always returns the
        // superclass result.
        AppExecutors.getInstance().execute(() -> onSearchSelected(item));
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the survey fragment for the given interaction.
     *
     * @param activeSurvey       The survey to open
     */
    @Override
    public void onSubmission(InteractionDetailsModel activeSurvey) {
        ArrayList<ElementPair<View, String>> viewNamePairs = new ArrayList<>();
        Bundle extras = new Bundle();
        extras.putParcelable("survey_details", activeSurvey);

        // The whole interaction is passed as a Parcelable under "survey_details", the same key
        // onSummary uses.
        navigationListener.navigateTo(SurveyFragment.newInstance(extras),viewNamePairs);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        try {
            // Resetting the offset to 0 makes the interactions observer clear the list before
            // adding the fresh first page.
            viewModel.setOffset(0);
            loadInteractions();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Opens the summary fragment for the given interaction.
     *
     * @param activeSurvey   the details of the interaction
     */
    @Override
    public void onSummary(InteractionDetailsModel activeSurvey) {
        ArrayList<ElementPair<View, String>> viewNamePairs = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putParcelable("survey_details", activeSurvey);
        navigationListener.navigateTo(SummaryFragment.newInstance(bundle), viewNamePairs);
    }
}
