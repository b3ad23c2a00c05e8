/*
 * Shows a paged leaderboard screen: it reads its mode from fragment arguments, asks
 * LeaderboardViewModel for pages, and turns each UserLeaderboard it observes into rows of a
 * RecyclerView backed by the shared leaderboardItems list. Pull-to-refresh, retry, the endless
 * scroll listener and the period dialog all set page and then call loadLeaderboard or the view
 * model directly, and the page observer replaces or appends rows depending on page. A pinned row
 * for the signed-in user, found by comparing user ids with AppPreferences, is shown only when that
 * user's row sits below the visible part of the list. Tapping the title or icon asks for periods,
 * whose observer opens a dialog, and picking a period reloads from page 0. Errors and loading
 * states arrive through separate LiveData observers that stop spinners and show or hide the
 * loader.
 */
package app.leaderboard2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recycler.EndlessScrollListener;

import anniversary.ProfileFragment;

import app.feed.adapters.LeaderboardAdapter;
import app.feed.adapters.LeaderboardFooterAdapter;
import app.leaderboard.LeaderboardViewModel;
import app.leaderboard.LeaderboardViewModelFactory;
import android.drawable.ids.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.base.BaseFragment2;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.network.LoadingState;
import com.cybenex.users.newmodels.LeadeboardPeroidModel;
import com.cybenex.users.newmodels.LeaderBoardUserModel;
import com.cybenex.users.newmodels.LeaderboardPeroid;
import com.cybenex.users.newmodels.UserLeaderboard;
import com.cybenex.users.newmodels.UserLeaderboardItem;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;

import item.ItemState;
import item.TourOverlayHelper;

import java.util.ArrayList;

import transition.ElementPair;

import listeners.RecyclerItemClickListener;

import app.util.AppExecutors;
import app.util.ClickListenerWrapper;

import callbacks.ContentListProvider;

import score.LeaderboardScoreActivity;

/**
 * The view model comes from getViewModelClass and getViewModelFactory; the fragment is its own
 * pull-to-refresh listener and passes itself to LeaderboardAdapter when the adapter is built.
 */
public class LeaderboardFragment extends BaseFragment2<LeaderboardViewModel> implements SwipeRefreshLayout.OnRefreshListener, ContentListProvider {
    /**
     * 0 selects the rank flow in loadLeaderboard and in the period dialog, and is the only type
     * whose row taps open a profile; newSurveyInstance always sets 0.
     */
    public int leaderboardType;
    /**
     * Read only from the extra_leaderboard_name argument, which none of this class's factories
     * write, so it can only arrive through newInstanceFromBundle; used as toolbar title and passed
     * to the score screen.
     */
    public String leaderboardName;
    /**
     * Controls whether the current-leaderboard strip and separator are shown and whether the
     * period tour step is added.
     */
    public boolean showPrevious;
    /**
     * Backing list handed to LeaderboardAdapter in initViews5; the observers mutate it in place
     * and then notify the adapter, so it must not be replaced after the adapter is built.
     */
    public ArrayList<UserLeaderboardItem> leaderboardItems;
    public Toolbar appBar;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayoutManager layoutManager;
    public TextView surveyTitle;
    public ImageView infoIcon;
    public RecyclerView leaderboardRecycler;
    public EndlessScrollListener scrollListener;
    public LeaderboardAdapter adapter;
    public LeaderboardFooterAdapter footerAdapter;
    /**
     * The signed-in user's entry from the loaded pages, or null; bindSelfUser fills the pinned row
     * from it.
     */
    public LeaderBoardUserModel selfUser;
    public UserProfileImageView selfProfileImage;
    public TextView selfName;
    public ImageView selfRankIndicator;
    public ImageView titleIcon;
    public TextView selfRank;
    public RelativeLayout selfUserContainer;
    public LeaderboardPeriodAdapter periodAdapter;
    /**
     * Dialog rows: a synthetic current-period entry at index 0 followed by the periods the server
     * returned.
     */
    public ArrayList<LeaderboardPeroid> periods;
    public RecyclerView dialogRecycler;
    public RelativeLayout currentLeaderboardContainer;
    public View separator;
    /**
     * Rebuilt by every showPeriodDialog call, so it refers to the most recently opened dialog.
     */
    public Dialog periodDialog;
    public TextView dialogTitle;
    /**
     * Last period chosen in the dialog; null until the first choice, and used to mark the selected
     * row when periods arrive again.
     */
    public LeaderboardPeroid selectedPeriod;

    /**
     * Zero-based page index. onRefresh and retry reset it to 0, and the scroll listener raises it
     * only while the view model reports more pages. The list observer uses page == 0 to decide
     * between replacing and appending.
     */
    public int page = 0;

    /**
     * Toolbar title candidate from extra_label; empty when the argument is absent.
     */
    public String label = "";
    /**
     * 0 means no leaderboard: loadLeaderboard stops for it unless a survey id is set, and the
     * score menu, info icon and tours are only used when it is above 0.
     */
    public int leaderboardId = 0;
    /**
     * 0 requests the current leaderboard through loadUserRank or loadUserLeaderboard; any other id
     * goes through loadRankedUsers.
     */
    public int selectedPeriodId = 0;
    /**
     * -1 means no survey; any other value makes loadLeaderboard call loadUserRank, whatever the
     * leaderboard type or period.
     */
    public int surveyId = -1;
    /**
     * Index in leaderboardItems of the signed-in user's row, compared by bindSelfUser against the
     * last visible row.
     */
    public int selfPosition = 0;
    /**
     * Set once bindSelfUser has seen a self user; updateSelfUserContainer does nothing before
     * that.
     */
    public boolean selfUserLoaded = false;
    /**
     * Latched true by the scroll listener once the user's own row has been seen while scrolling
     * down.
     */
    public boolean selfVisible = false;
    /**
     * Adapter position of the user's own row as last seen while scrolling down; scrolling up shows
     * the pinned row again once the last fully visible row is above it.
     */
    public int selfItemPosition = 0;
    /**
     * Id given to the synthetic current-period row; at its default 0 it matches the
     * selectedPeriodId value that loadLeaderboard treats as the current leaderboard.
     */
    public int currentPeriodId = 0;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all setup has to
     * come from the arguments bundle read in onCreate.
     */
    public LeaderboardFragment() {
    }

    /**
     * Survey mode sets type 0 and no leaderboard id, so leaderboardId stays 0; for surveyId 7,
     * loadLeaderboard calls loadUserRank(7, 0, page) and onCreateOptionsMenu adds no score item.
     */
    public static LeaderboardFragment newSurveyInstance(int surveyId, String label) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", label);
        bundle.putInt("extra_leader_board_survey_id", surveyId);
        bundle.putInt("extra_leader_board_type", 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses the given bundle as it is, so onCreate reads whichever extra_ keys it holds; this is
     * the only factory here that can carry extra_leaderboard_name.
     */
    public static LeaderboardFragment newInstanceFromBundle(Bundle arguments) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    /**
     * Launches LeaderboardScoreActivity only for the score menu item, passing the leaderboard id
     * and name as extras.
     */
    private void openScoreActivity(MenuItem item) {
        if (item.getItemId() == ViewIds.action_leaderboard_score) {
            ArrayList<LeaderBoardUserModel> leaderboardDto = new ArrayList<>();

            Intent intent = new Intent(getContext(), LeaderboardScoreActivity.class);
            intent.putExtra("leaderboardId", leaderboardId);
            intent.putExtra("leaderboardName", leaderboardName);
            startActivity(intent);

        }
    }


    /**
     * Leaderboard mode stores no survey id, so surveyId stays -1 and loadLeaderboard routes by
     * leaderboardId, type and the selected period.
     */
    public static LeaderboardFragment newLeaderboardInstance(int leaderboardId, int leaderboardType, String label, boolean showPrevious) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", label);
        bundle.putInt("extra_leader_board_id", leaderboardId);
        bundle.putInt("extra_leader_board_type", leaderboardType);
        bundle.putBoolean("extra_showprevious_leaderboard", showPrevious);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Class<LeaderboardViewModel> getViewModelClass() {
        return LeaderboardViewModel.class;
    }

    /**
     * Builds the factory from the host activity and the fragment arguments, so it needs the
     * fragment to be attached to an activity when called.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new LeaderboardViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    /**
     * Registers a view-lifecycle error observer that ends any refresh spinner, removes the
     * trailing loading row, rebuilds the toolbar menu and tours, and then hands the throwable to
     * handleError.
     */
    public final void observeErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    if (adapter != null) {
                        adapter.removeLoadingItem();
                    }

                    // Kept in its own try so a menu or tour failure still lets handleError run
                    // afterwards.
                    try {
                        getActivity().invalidateOptionsMenu();
                        onCreateOptionsMenu(appBar.getMenu(), getActivity().getMenuInflater());
                        showTours();
                    } catch (Exception e) {
                        logError(e);
                    }
                    handleError(throwable);
                } catch (Exception e) {
                    logError(e);
                }

            }
        });

    }

    /**
     * Listens for the period list requested by a title or icon tap and opens the period dialog
     * when it has entries, or dismisses the dialog when the response is null or empty; failures go
     * to handleError rather than the log.
     */
    public final void observePeriods() throws Exception {
        viewModel.getPeriodLeaderboard().observe(getViewLifecycleOwner(), new Observer<LeadeboardPeroidModel>() {
            @Override
            public void onChanged(LeadeboardPeroidModel periodModel) {
                try {
                    if (periodModel != null && periodModel.getPeriods() != null && !periodModel.getPeriods().isEmpty()) {
                        periods.clear();
                        if (periods.size() == 0) {
                            // The synthetic current period goes first, so a dialog tap at position
                            // 0 selects it; with server periods A and B the rows read current, A,
                            // B.
                            LeaderboardPeroid currentPeriod = new LeaderboardPeroid();
                            currentPeriod.setId(currentPeriodId);
                            currentPeriod.setName(getString(StringResourceIds.current_leaderboard));
                            periods.add(0, currentPeriod);
                            periods.addAll(periodModel.getPeriods());
                            // Selection flags are set only once a period has been picked; before
                            // that the flags are left as they are.
                            for (int i = 0; i < periods.size(); i++) {
                                if (selectedPeriod != null) {
                                    if (periods.get(i).getId() == selectedPeriod.getId()) {
                                        periods.get(i).setSelected(true);
                                    } else {
                                        periods.get(i).setSelected(false);
                                    }
                                }
                            }
                        }
                        // The dialog is built before its title is set because showPeriodDialog is
                        // what assigns dialogTitle.
                        showPeriodDialog(getActivity());
                        // The period type is turned into a title through getPeriodName, so type 1
                        // gives the weekly string.
                        String periodName = getPeriodName(periodModel.getPeriodType());
                        dialogTitle.setText(periodName);
                    } else {
                        periodDialog.dismiss();
                    }
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });

    }

    /**
     * Forwards each loading state to dispatchNetworkStatus, logging any failure so it does not
     * escape the LiveData dispatch.
     */
    public final void observeNetworkStatus() throws NullPointerException {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    dispatchNetworkStatus(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * The one observer of getUserLeaderboard() that the screen registers: page 0 or a refresh
     * replaces the list, later pages are appended.
     */
    public final void observeLeaderboardPages() throws Exception {
        // The observer is tied to the view lifecycle, so it is removed with the view and
        // registered again by the next onViewCreated.
        viewModel.getUserLeaderboard().observe(getViewLifecycleOwner(), new Observer<UserLeaderboard>() {
            @Override
            public void onChanged(UserLeaderboard leaderBoardDto) {
                try {
                    // A null or user-less response skips row building and falls through to the
                    // else-if branch below.
                    if (leaderBoardDto != null && leaderBoardDto.getUsers() != null && !leaderBoardDto.getUsers().isEmpty()) {
                        // The loading row is removed before rows are added, and put back below
                        // only while the view model reports more pages.
                        adapter.removeLoadingItem();
                        // A first page or a pull-to-refresh clears the existing rows, so the fresh
                        // first page replaces the list instead of being appended to it.
                        if (page == 0 || (swipeRefresh != null && swipeRefresh.isRefreshing())) {
                            leaderboardItems.clear();
                            selfUser = null;
                            selfPosition = 0;
                        }
                        // After the reset, isEmpty is true for a first page or refresh and false
                        // for a later page; both branches add the same rows, but only the first
                        // also stops the refresh spinner.
                        boolean isEmpty = leaderboardItems.isEmpty();
                        if (isEmpty) {
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            leaderboardItems.clear();
                            if (leaderBoardDto.getUsers().size() > 0) {
                                for (int i = 0; i < leaderBoardDto.getUsers().size(); i++) {
                                    UserLeaderboardItem item = new UserLeaderboardItem();
                                    item.setType(2);
                                    item.setUser(leaderBoardDto.getUsers().get(i));
                                    leaderboardItems.add(item);
                                    // selfPosition is the row's index within leaderboardItems,
                                    // which the pinned row compares with the visible rows.
                                    if (leaderBoardDto.getUsers().get(i).getUserId() == AppPreferences.getUserId(getActivity())) {
                                        selfUser = leaderBoardDto.getUsers().get(i);
                                        // Size minus one is the index of the row just added: with
                                        // 20 rows from page 0, if the user is the fifth entry of
                                        // page 1 the list then holds 25 rows and selfPosition
                                        // becomes 24.
                                        selfPosition = leaderboardItems.size() - 1;
                                    }

                                }

                            }
                        } else {
                            // Later pages are appended after the rows already present, so
                            // selfPosition keeps counting across pages.
                            for (int i = 0; i < leaderBoardDto.getUsers().size(); i++) {
                                UserLeaderboardItem item = new UserLeaderboardItem();
                                item.setType(2);
                                item.setUser(leaderBoardDto.getUsers().get(i));
                                leaderboardItems.add(item);
                                if (leaderBoardDto.getUsers().get(i).getUserId() == AppPreferences.getUserId(getActivity())) {
                                    selfUser = leaderBoardDto.getUsers().get(i);
                                    selfPosition = leaderboardItems.size() - 1;
                                }
                            }
                        }

                        if (adapter != null) {
                            // notifyDataSetChanged is used because both replacing and appending
                            // change the shared list in place.
                            adapter.notifyDataSetChanged();
                        }
                        // Rebinding after every page lets the pinned row pick up a self user found
                        // only on a later page.
                        bindSelfUser();

                        // The loading row returns only while isHasMore is true, the same check
                        // that lets the scroll listener's onLoadMore fetch another page.
                        if (((LeaderboardViewModel)viewModel).isHasMore()) {
                            adapter.addLoadingItem();
                        }
                    } else if (page == 0 || (swipeRefresh != null && swipeRefresh.isRefreshing())) {
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        adapter.removeLoadingItem();
                        leaderboardItems.clear();
                        selfUser = null;
                        selfPosition = 0;
                        adapter.notifyDataSetChanged();
                        bindSelfUser();
                    }

                    // The menu is rebuilt after each result, while tours are offered only after
                    // the first page so paging does not reopen them.
                    try {
                        getActivity().invalidateOptionsMenu();
                        onCreateOptionsMenu(appBar.getMenu(), getActivity().getMenuInflater());
                        if (page == 0) {
                            showTours();
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                } catch (Exception e) {
                    logError(e);
                }

            }
        });


    }

    public final void observeLeaderboardAppend() throws Exception {
        viewModel.getUserLeaderboard().observe(getViewLifecycleOwner(), new Observer<UserLeaderboard>() {
            @Override
            public void onChanged(UserLeaderboard leaderBoardDto) {
                try {
                    if (leaderBoardDto != null && leaderBoardDto.getUsers() != null && !leaderBoardDto.getUsers().isEmpty()) {
                        if (page == 0) {
                            leaderboardItems.clear();
                        }
                        adapter.removeLoadingItem();
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            leaderboardItems.clear();
                        }
                        boolean isEmpty = leaderboardItems.isEmpty();
                        if (isEmpty) {
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            leaderboardItems.clear();
                            if (leaderBoardDto.getUsers().size() > 0) {
                                for (int i = 0; i < leaderBoardDto.getUsers().size(); i++) {
                                    UserLeaderboardItem item = new UserLeaderboardItem();
                                    item.setType(2);
                                    item.setUser(leaderBoardDto.getUsers().get(i));
                                    leaderboardItems.add(item);
                                    if (leaderBoardDto.getUsers().get(i).getUserId() == AppPreferences.getUserId(getActivity())) {
                                        selfUser = leaderBoardDto.getUsers().get(i);
                                        selfPosition = i;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < leaderBoardDto.getUsers().size(); i++) {
                                UserLeaderboardItem item = new UserLeaderboardItem();
                                item.setType(2);
                                item.setUser(leaderBoardDto.getUsers().get(i));
                                leaderboardItems.add(item);
                                if (leaderBoardDto.getUsers().get(i).getUserId() == AppPreferences.getUserId(getActivity())) {
                                    selfUser = leaderBoardDto.getUsers().get(i);
                                    selfPosition = i;
                                }
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        bindSelfUser();

                        if (((LeaderboardViewModel)viewModel).isHasMore()) {
                            adapter.addLoadingItem();
                        }
                    } else {
                        leaderboardItems.clear();
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });

    }


    /**
     * Maps period type codes 0 to 3 to string resources; any other code yields an empty title.
     */
    public final String getPeriodName(int id) {
        if (id == 0) {
            return getString(StringResourceIds.daily);
        } else if (id == 1) {
            return getString(StringResourceIds.weekly);
        } else if (id == 2) {
            return getString(StringResourceIds.montly);
        } else if (id == 3) {
            return getString(StringResourceIds.custom);
        }
        return "";
    }

    /**
     * Fills the pinned self row from selfUser and decides its visibility after layout; with no
     * self user it just hides the container. Failures are printed and swallowed so the list update
     * that called it still completes.
     */
    public final void bindSelfUser() {
        try {
            if (selfUser != null) {
                selfUserLoaded = true;
                if (!TextUtils.isEmpty(selfUser.getProfileImage())) {
                    selfProfileImage.setNameAndImageUrl(selfUser.getProfileName(), selfUser.getProfileImage());
                } else {
                    selfProfileImage.setNameAndImageUrl(selfUser.getProfileName(), "");
                }
                if (selfUser.getUserId() == AppPreferences.getUserId(getActivity())) {
                    selfRankIndicator.setVisibility(selfUser.getRankIndicatorVisibility());
                    selfRankIndicator.setImageResource(selfUser.getRankIndicatorResource());
                } else {
                    selfRankIndicator.setVisibility(View.GONE);
                }

                selfName.setText(selfUser.getDisplayName());

                selfRank.setText(selfUser.getRank());

                // Posted so the check runs after the RecyclerView has laid out the rows just
                // notified; reading positions right away could see the previous layout.
                leaderboardRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shown only when the own row is more than two rows past the last visible
                        // one: with last visible 9, selfPosition 12 shows it and 11 hides it.
                        // NO_POSITION, as with an empty or unlaid list, hides it.
                        if (((LinearLayoutManager) leaderboardRecycler.getLayoutManager()).findLastVisibleItemPosition() != RecyclerView.NO_POSITION && selfPosition > ((LinearLayoutManager) leaderboardRecycler.getLayoutManager()).findLastVisibleItemPosition() + 2) {
                            selfUserContainer.setVisibility(View.VISIBLE);
                        } else {
                            selfUserContainer.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                selfUserContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldShowToast() {
        return leaderboardItems != null && !leaderboardItems.isEmpty();
    }

    /**
     * LOADING shows the loader only for an empty screen with no refresh spinner running;
     * LOADING_COMPLETED hides it; other states are ignored.
     */
    public final void dispatchNetworkStatus(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                if (!swipeRefresh.isRefreshing()) {
                    if (!shouldShowToast()) {
                        showLoader();
                    }
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
        }
    }

    /**
     * Creates a new cancelable dialog on each call and binds its adapter to the shared periods
     * list, so periods must be filled before calling.
     */
    public void showPeriodDialog(Activity activity) {
        periodDialog = new Dialog(activity);

        periodDialog.setCancelable(true);
        periodDialog.setContentView(LayoutIds.dialogue_leaderboard);
        dialogRecycler = periodDialog.findViewById(ViewIds.recycler);
        dialogTitle = periodDialog.findViewById(ViewIds.txtTilel);

        periodAdapter = new LeaderboardPeriodAdapter(getActivity(), periods);
        dialogRecycler.setAdapter(periodAdapter);
        dialogRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        dialogRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), dialogRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes periods directly, matching the order in which the adapter was
                // given the list.
                LeaderboardPeroid period = periods.get(position);
                selectedPeriodId = period.getId();
                selectedPeriod = period;
                surveyTitle.setText(period.getName());
                // The new period is loaded from its first page, which replaces the old entries.
                page = 0;
                // The posted empty UserLeaderboard reaches the page observer with page at 0; when
                // it carries no users, the observer clears the rows and the pinned row so old
                // entries do not linger before the new period's page arrives.
                viewModel.getUserLeaderboard().postValue(new UserLeaderboard());
                // The synthetic current row is routed like loadLeaderboard's selectedPeriodId 0
                // case, by leaderboard type; any other period goes through loadRankedUsers.
                if (selectedPeriodId == currentPeriodId) {
                    if (leaderboardType == 0) {
                        viewModel.loadUserRank(surveyId, leaderboardId, page);
                    } else {
                        viewModel.loadUserLeaderboard(leaderboardId, page);
                    }
                } else {
                    viewModel.loadRankedUsers(leaderboardId, selectedPeriodId, page);
                }

                periodDialog.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        periodDialog.show();
        // The window layout is set after show; its width is the value from Utilities.getWidth
        // minus 100 and its height wraps the content.
        periodDialog.getWindow().setLayout(Utilities.getWidth(activity) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the fragment to receive the onCreateOptionsMenu and onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_leader_board_id")) {
                leaderboardId = getArguments().getInt("extra_leader_board_id");
            }
            if (getArguments().containsKey("extra_leader_board_type")) {
                leaderboardType = getArguments().getInt("extra_leader_board_type");
            }
            if (getArguments().containsKey("extra_leader_board_survey_id")) {
                surveyId = getArguments().getInt("extra_leader_board_survey_id");
            }
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
            }

            if (getArguments().containsKey("extra_leaderboard_name")) {
                leaderboardName = getArguments().getString("extra_leaderboard_name");
                setToolbarTitle(leaderboardName);
            }
            if (getArguments().containsKey("extra_showprevious_leaderboard")) {
                showPrevious = getArguments().getBoolean("extra_showprevious_leaderboard", false);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (leaderboardId > 0) {
            try {
                if (appBar != null) {

                    if (appBar.getMenu() != null) {
                        appBar.getMenu().clear();
                    }

                    appBar.inflateMenu(DrawableIds.score_icon);
                    if (appBar.getMenu() != null) {
                        tintMenuIcons(appBar.getMenu());
                    }


                }

            } catch (Exception e) {
                logError(e);
            }

        }
    }

    @Override
    public void onRefresh() {
        try {
            page = 0;
            loadLeaderboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(int viewId, Object data, int position) {
        try {
            if (leaderboardType == 0) {
                ArrayList<ElementPair<View, String>> animationPairs = new ArrayList<>();
                navigationListener.navigateTo(ProfileFragment.newInstanceForUser(getActivity(), (Integer) data, false), animationPairs);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void retry() {
        try {
            hideEmptyState();
            page = 0;
            loadLeaderboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppExecutors.getInstance().execute(() -> {
            openScoreActivity(item);
        });


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeUpdated() {
        if (surveyId > 0) {
            if (surveyTitle != null) {
                surveyTitle.setVisibility(View.VISIBLE);
                surveyTitle.setBackgroundColor(getToolbarBgColor());
                surveyTitle.setTextColor(getToolbarFgColor());
            }
        } else {
            if (surveyTitle != null) {
                surveyTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ActionHelper.applyTheme(getActivity(),AppPreferences.getAppTheme(getActivity()));
        } catch (Exception e) {
            logError(e);
        }
        try {


            // Views, lists and the adapter must exist before the observers are registered, since
            // every observer touches adapter, swipeRefresh or the lists.
            initViews5(view);
            observeNetworkStatus();
            observeErrors();
            observePeriods();
            // Registered before the first load so the first page reaches the list; everything sits
            // in one try, so a failure here skips the remaining observers and the load.
            observeLeaderboardPages();
            page = 0;
            loadLeaderboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the request from the mode fields in fixed order: a survey id wins, then a missing
     * leaderboard id stops, then the selected period decides. Example: surveyId -1, leaderboardId
     * 5, type 1 and no period chosen give loadUserLeaderboard(5, page).
     */
    public final void loadLeaderboard() {
        if (surveyId != -1) {
            viewModel.loadUserRank(surveyId, leaderboardId, page);
            return;
        }

        if (leaderboardId == 0)
            return;

        if (selectedPeriodId == 0) {
            if (leaderboardType == 0) {
                viewModel.loadUserRank(surveyId, leaderboardId, page);
            } else {
                viewModel.loadUserLeaderboard(leaderboardId, page);
            }
        } else {
            viewModel.loadRankedUsers(leaderboardId, selectedPeriodId, page);
        }
    }

public final void showTours() {
    // Tours need the visible info icon, which initViews5 hides when leaderboardId is 0.
    if (infoIcon == null || infoIcon.getVisibility() != View.VISIBLE) return;

    ArrayList<ItemState> itemStates = new ArrayList<>();

    // The score step is always requested, the duration step only when previous leaderboards are
    // shown.
    itemStates.add(buildScoreTour());

    if (showPrevious){
        itemStates.add(buildDurationTour());
    }

    if (!itemStates.isEmpty()) {
        TourOverlayHelper.show(getActivity(), itemStates, ViewIds.targetLeaderboardLayout, ViewIds.btnLeaderboardSkip, new TourOverlayHelper.OnTourDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }
}
    /**
     * Returns a tour step anchored on the score menu item while the overlay_leaderboard_activities
     * key is not yet marked as shown, and null otherwise; the same key is used as the step title.
     */
    public final ItemState buildScoreTour() {
        if (!AppPreferences.isOverlayShown(getActivity(), "overlay_leaderboard_activities")) {
            ItemState itemState = new ItemState();
            itemState.setKey("");
            itemState.setSubtitle(getResources().getString(StringResourceIds.see_which_activities_contribute_to_this_Leaderboard));
            itemState.setTitle("overlay_leaderboard_activities");
            itemState.setSelected(AppPreferences.isOverlayShown(getActivity(), "overlay_leaderboard_activities"));
            // Looked up inside the toolbar, so the score item must already have been inflated by
            // onCreateOptionsMenu.
            View view = appBar.findViewById(ViewIds.action_leaderboard_score);
            itemState.setView(view);

            return itemState;
        }
        return null;

    }

    /**
     * Works like buildScoreTour for the overlay_leaderboard_duration key, anchored on the info
     * icon instead of the score item.
     */
    public final ItemState buildDurationTour() {
        if (!AppPreferences.isOverlayShown(getActivity(), "overlay_leaderboard_duration")) {
            ItemState itemState = new ItemState();
            itemState.setKey("");
            itemState.setSubtitle(getResources().getString(StringResourceIds.see_leaderboards_for_various_periods));
            itemState.setTitle("overlay_leaderboard_duration");
            itemState.setSelected(AppPreferences.isOverlayShown(getActivity(), "overlay_leaderboard_duration"));
            itemState.setView(infoIcon);

            return itemState;
        }
        return null;

    }

    /**
     * Does nothing until bindSelfUser has seen a self user, so scrolling alone cannot show an
     * empty pinned row.
     */
    public final void updateSelfUserContainer(boolean hide) {
        if (selfUserLoaded) {
            if (hide) {
                selfUserContainer.setVisibility(View.GONE);
            } else {
                selfUserContainer.setVisibility(View.VISIBLE);
                selfUserContainer.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Creates the backing lists, looks up views and wires listeners; creating the lists here gives
     * each new view empty rows and periods.
     */
    public final void initViews5(View view) throws Exception {
        leaderboardItems = new ArrayList<>();
        periods = new ArrayList<>();
        appBar = view.findViewById(ViewIds.app_bar);

        if (!TextUtils.isEmpty(label)) {
            setToolbarTitle(label);
        }
        // The final toolbar title is leaderboardName when present, else the default leaderboard
        // string.
        if (!TextUtils.isEmpty(leaderboardName)) {
            setToolbarTitle(leaderboardName);
        } else setToolbarTitle(getResources().getString(StringResourceIds.leaderboard));
        leaderboardRecycler = view.findViewById(ViewIds.rvLeaderBoard);
        surveyTitle = view.findViewById(ViewIds.tvSurveyTitle);
        infoIcon = view.findViewById(ViewIds.ivIcon);
        currentLeaderboardContainer = view.findViewById(ViewIds.llContainerCurrentLeaderboard);
        separator = view.findViewById(ViewIds.seperator);
        if (showPrevious) {
            currentLeaderboardContainer.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        } else {
            currentLeaderboardContainer.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
        infoIcon.setColorFilter(getToolbarFgColor(), PorterDuff.Mode.SRC_IN);

        // With a leaderboard id the title strip and info icon show in toolbar colors; without one
        // the title gets fixed text and the icon is hidden, which also turns tours off.
        if (leaderboardId > 0) {
            surveyTitle.setVisibility(View.VISIBLE);
            infoIcon.setVisibility(View.VISIBLE);
            surveyTitle.setBackgroundColor(getToolbarBgColor());
            surveyTitle.setTextColor(getToolbarFgColor());
            currentLeaderboardContainer.setBackgroundColor(getToolbarBgColor());
        } else {
            surveyTitle.setText("Leaderboard");
            infoIcon.setVisibility(View.GONE);
        }

        surveyTitle.setBackgroundColor(getToolbarBgColor());
        surveyTitle.setTextColor(getToolbarFgColor());
        currentLeaderboardContainer.setBackgroundColor(getToolbarBgColor());
        selfUserContainer = view.findViewById(ViewIds.rlSelfUser);
        selfName = view.findViewById(ViewIds.tvName);
        selfRank = view.findViewById(ViewIds.tvRank);
        selfProfileImage = view.findViewById(ViewIds.ivUserProfile);
        selfRankIndicator = view.findViewById(ViewIds.ivRankIndicator);
        LinearLayout llTitle = view.findViewById(ViewIds.llRank);
        // Uses the same view id as infoIcon, so both fields refer to one view, and tapping it
        // requests periods just like tapping the title.
        titleIcon = view.findViewById(ViewIds.ivIcon);

        // Tapping the pinned row opens the user's own profile through onItemClick when a self user
        // is loaded.
        selfUserContainer.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selfUser != null) {
                        onItemClick(16, selfUser.getUserId(), 0);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        }));
        surveyTitle.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Requests periods with the current page; the result reaches observePeriods,
                    // which opens the dialog.
                    viewModel.loadPeriodLeaderboard(leaderboardId, page);
                } catch (Exception e) {
                    logError(e);
                }
            }
        }));
        titleIcon.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    viewModel.loadPeriodLeaderboard(leaderboardId, page);
                } catch (Exception e) {
                    logError(e);
                }
            }
        }));
        layoutManager = new LinearLayoutManager(getContext());
        leaderboardRecycler.setLayoutManager(layoutManager);
        // The adapter receives the same leaderboardItems list that the observers mutate, plus this
        // fragment.
        adapter = new LeaderboardAdapter(getContext(), leaderboardItems, this);
        leaderboardRecycler.setAdapter(adapter);
        leaderboardRecycler.setLayoutManager(layoutManager);
        // No item animator, so the full notifyDataSetChanged updates are applied without
        // animation.
        leaderboardRecycler.setItemAnimator(null);
        swipeRefresh = view.findViewById(ViewIds.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setActivated(true);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getToolbarBgColor());
        }
        // The scroll listener is built from layoutManager, so it has to be created after the
        // manager.
        initScrollListener();
        leaderboardRecycler.addOnScrollListener(scrollListener);

    }


    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_leader_board;
    }

    /**
     * Endless paging: onLoadMore raises page and loads only while the view model reports more
     * pages, and the other callbacks manage the pinned row and pull-to-refresh.
     */
    public final void initScrollListener() {
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (hasMore()) {
                    // page rises before the call, so loadLeaderboard asks for the next page and
                    // the observer, seeing page above 0, appends.
                    page++;
                    loadLeaderboard();
                }
            }


            @Override
            public boolean hasMore() {
                return ((LeaderboardViewModel)viewModel).isHasMore();
            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onVerticalScroll(int dy) {
                // Hide the pinned self row while the user's own entry is visible in the list
                if (dy > 0) {
                    try {
                        for (int i = 0; i < layoutManager.getChildCount() - 1; i++) {
                            View view = layoutManager.getChildAt(i);
                            if (view != null) {
                                if (leaderboardRecycler.getChildAdapterPosition(view) < leaderboardItems.size()) {
                                    if (leaderboardItems.get(leaderboardRecycler.getChildAdapterPosition(view)).getUser() != null) {
                                        if (leaderboardItems.get(leaderboardRecycler.getChildAdapterPosition(view)).getUser().getUserId() == AppPreferences.getUserId(getActivity())) {

                                            // Latching selfVisible keeps the pinned row hidden for
                                            // the remaining child views in this pass and for later
                                            // downward scrolls.
                                            selfVisible = true;
                                            selfItemPosition = leaderboardRecycler.getChildAdapterPosition(view);
                                            updateSelfUserContainer(true);
                                        }
                                        if (!selfVisible) {
                                            updateSelfUserContainer(false);
                                        }
                                    }


                                }

                            }
                        }
                    } catch (Exception e) {
                        logError(e);
                    }

                } else {
                    // Scrolling up brings the pinned row back once the recorded own row has
                    // dropped below the bottom: with selfItemPosition 30 and last fully visible 25
                    // it shows again.
                    if (selfVisible) {
                        if (layoutManager.findLastCompletelyVisibleItemPosition() < selfItemPosition) {
                            updateSelfUserContainer(false);
                        }
                    }
                }


            }

            @Override
            public void onScrolledToTop() {
                // Pull-to-refresh is only re-enabled at the top when rows exist.
                if (shouldShowToast()) {
                    if (swipeRefresh != null) {
                        swipeRefresh.setEnabled(true);
                        swipeRefresh.setActivated(true);
                    }

                }
            }

            @Override
            public void onScrolledAwayFromTop() {
                // Pull-to-refresh is turned off while the list is scrolled away from the top,
                // unless a refresh is already running.
                if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setEnabled(false);
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setActivated(false);
                }
            }
        };
    }
}
