/*
 * Shows a paged, pull-to-refresh list of claimable rewards whose contents and loading states come
 * from LiveData on a RewardsViewModel. onViewCreated builds the list, asks for page 0 and attaches
 * the observers. Scrolling near the end asks for the next page, and a refresh goes back to page 0.
 * Tapping a reward opens either a one-item confirmation or a quantity stepper; both send a
 * ClaimRewardRequest, and the claim result then updates or removes the matching row and shows a
 * success dialog. A local broadcast receiver, registered and unregistered with the lifecycle,
 * keeps rows in step with changes made elsewhere.
 */
package app.torbefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.rewards.RewardsViewModel;
import app.rewards.RewardsViewModelFactory;

import com.cybenex.base.BaseFragment2;
import com.cybenex.network.LoadingState;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.util.ActionHelper;

import preferences.AppPreferences;

import java.util.ArrayList;

import adapters.RewardAdapter;

import app.util.ClickListenerWrapper;

import app.recycler.EndlessScrollListener;

import transition.ElementPair;

/**
 * Acts as its own pull-to-refresh listener and adapter click listener; viewModel, parentView,
 * toolbar and navigationListener are not declared here, so they come from BaseFragment2.
 */
public class ClaimRewardListFragment extends BaseFragment2<RewardsViewModel> implements SwipeRefreshLayout.OnRefreshListener, RewardAdapter.RewardAdapterListener {

    @Override
    public Class<RewardsViewModel> getViewModelClass() {
        return RewardsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The fragment arguments, including the label set by newInstance, are also handed to the
        // view model factory; getActivity() must be non-null, so this is only valid while
        // attached.
        return new RewardsViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_claim_reward_list;
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RewardAdapter adapter;
    /**
     * The same list instance is given to RewardAdapter, so every change made here must be followed
     * by an adapter notify call to reach the screen; it stays null until setupRecyclerView runs.
     */
    private ArrayList<Reward> rewards;
    private View rootView;
    private ProgressBar progressBar;
    private LocalBroadcastManager broadcastManager;

    /**
     * Index of the last requested page; observeRewards reads page == 0 to decide between replacing
     * and appending rows.
     */
    private int page = 0;
    private String label = "";
    /**
     * Stepper state for showQuantityDialog, kept as fields because its click listeners change it;
     * each opening of the dialog resets all three.
     */
    private int quantity = 1;
    private int maxQuantity = 1;
    private boolean unlimited = false;
    /**
     * Last claim result already handled, compared by reference rather than by content.
     */
    private Reward handledClaimResult;

    /**
     * The label goes under "extra_label", the key onCreate reads back as the toolbar title.
     */
    public static ClaimRewardListFragment newInstance(String label) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", label);
        ClaimRewardListFragment fragment = new ClaimRewardListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private EndlessScrollListener createScrollListener(final LinearLayoutManager layoutManager) {
        return new EndlessScrollListener(layoutManager) {
            @Override
            public boolean hasMore() {
                // Whether another page exists is decided by the view model, not by the list size.
                return viewModel.getHasMore();
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, so the next result arrives with page > 0
                // and is appended.
                if (hasMore()) {
                    page = page + 1;
                    try {
                        viewModel.loadRewards(page);
                    }catch (Exception e){
                        logError(e);
                    }

                }
            }

            @Override
            public void onScrolledToTop() {
                // Pull-to-refresh is re-enabled at the top only when rows exist, since
                // shouldShowToast is true only for a non-empty list.
                if (shouldShowToast() && swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setActivated(true);
                }
            }

            @Override
            public void onScrolledAwayFromTop() {
                // Disabled while scrolled down so a downward drag mid-list cannot start a refresh;
                // any spinner in progress is also stopped.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setActivated(false);
                }
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

        };
    }

    /**
     * Despite the name, it returns true exactly when the list holds at least one reward, and is
     * used that way throughout this class.
     */
    @Override
    public boolean shouldShowToast() {
        return rewards != null && !rewards.isEmpty();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no arguments at all the label stays empty; with arguments but no "extra_label" key
        // it falls back to the claim_rewards string.
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
            }else {
                label = getString(StringResourceIds.claim_rewards);
            }
        }
        setHasOptionsMenu(true);
    }

    private void setupRecyclerView() throws Exception {
        // Each new view starts from an empty list; onViewCreated then sets page back to 0 to
        // match.
        rewards = new ArrayList<>();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The filter's action string is the same text the receiver later uses as the key of its
        // int extra.
        broadcastManager.registerReceiver(rewardReceiver, new IntentFilter("extra_reward_action"));
        swipeRefreshLayout = rootView.findViewById(ViewIds.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setActivated(true);

        // The progress bar is looked up in parentView rather than rootView and may be absent; when
        // present it is hidden and tinted with the toolbar colour, and only claim requests show
        // it.
        progressBar = parentView.findViewById(ViewIds.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    getToolbarBgColor(), PorterDuff.Mode.SRC_IN);
        }

        recyclerView = rootView.findViewById(ViewIds.rvClaimRewards);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));
        adapter = new RewardAdapter(getActivity(), rewards, this, true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onPause() {
        // While paused the receiver is off, so broadcasts sent in that time are not seen.
        try {
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(rewardReceiver);
            }
        }catch (Exception e){
            logError(e);
        }
        super.onPause();
    }

    /**
     * Registers the receiver again after onPause took it off. The registration that
     * setupRecyclerView made is taken off first, so the receiver is never registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(rewardReceiver);
                broadcastManager.registerReceiver(rewardReceiver, new IntentFilter("extra_reward_action"));
            }
        }catch (Exception e){
            logError(e);
        }
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    /**
     * Called from onViewCreated after setupRecyclerView, so swipeRefreshLayout already exists and
     * its spinner takes the toolbar colour.
     */
    @Override
    public  void onThemeUpdated() {
        try {
            if (toolbar != null) {
                toolbar.setBackgroundColor(getToolbarBgColor());
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(getToolbarBgColor());
            }
        }catch (Exception e){
            logError(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters once more when the view goes; any exception is logged so super.onDestroyView
        // still runs.
        try {
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(rewardReceiver);
            }
        }catch (Exception e){
            logError(e);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // The locale is applied before any text is set; a failure is logged and setup still
            // continues.
            ActionHelper.setLocale(getActivity(), AppPreferences.getLanguage(getActivity()));
        }catch (Exception e){
            logError(e);
        }
        try {
            // Order matters: rootView must be set before setupRecyclerView looks up views in it,
            // and the adapter and refresh layout must exist before the observers use them.
            // Observers attached after loadRewards still get the latest LiveData value.
            rootView = view;
            setToolbarTitle(label);
            setupRecyclerView();
            onThemeUpdated();
            page = 0;
            viewModel.loadRewards(page);
            observeRequestState();
            observeLoading();
            observeClaimErrors();
            observeErrors();
            observeRewards();
            observeRewardUpdates();
        }catch (Exception e){
            logError(e);
        }
    }

    @Override
    public void retry() {
        // Restarts from the first page so the result replaces whatever rows are shown.
        hideEmptyState();
        page = 0;
        viewModel.loadRewards(page);
    }

    /**
     * The full-screen loader appears only when the list is empty and no refresh is running. The
     * first load shows it, while a refresh or a next-page load with rows already shown relies on
     * the spinner or footer instead.
     */
    private void observeRequestState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(@Nullable LoadingState loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                if (swipeRefreshLayout != null) {
                                    if (!swipeRefreshLayout.isRefreshing() && !shouldShowToast()) {
                                        showLoader();
                                    }
                                }else {
                                    if (!shouldShowToast()) {
                                        showLoader();
                                    }
                                }
                                break;
                            case LOADING_COMPLETED:
                                hideLoader();
                                break;
                        }
                    }catch (Exception e){
                        logError(e);
                    }
                }
            }
        });
    }

    /**
     * Drives the small progress bar for claim requests only, separate from the list loader above.
     */
    private void observeLoading() {
        viewModel.getClaimLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(@Nullable LoadingState loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                break;
                            case LOADING_COMPLETED:
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }catch (Exception e){
                        logError(e);
                    }
                }
            }
        });
    }

    private void observeRewards() {
        viewModel.getRewards().observe(getViewLifecycleOwner(), new Observer<ArrayList<Reward>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Reward> rewardArrayList) {
                try {
                    // A null result leaves the current list and footer unchanged. An empty one
                    // still ends a refresh, empties a first page and drops the footer unless more
                    // pages remain.
                    if (rewardArrayList != null) {
                        // A page-0 result, or one from pull-to-refresh, replaces the list; a later
                        // page is appended.
                        if (swipeRefreshLayout.isRefreshing() || page == 0) {
                            rewards.clear();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Re-enables pull-to-refresh after every non-null result, undoing the
                        // disable done by the error observer.
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setActivated(true);
                        // The footer is removed before rows are added so that, if re-added, it
                        // stays last. For example, 20 rows plus 10 more from page 1 gives 30 rows
                        // and then the footer when getHasMore is true.
                        adapter.removeLoadingFooter();
                        rewards.addAll(rewardArrayList);
                        adapter.notifyDataSetChanged();
                        if(viewModel.getHasMore()){
                            adapter.addLoadingFooter();
                        }
                    }
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }
    
    private void observeRewardUpdates() {
        viewModel.getReward().observe(getViewLifecycleOwner(), new Observer<Reward>() {
            @Override
            public void onChanged(@Nullable Reward reward) {
                // The same result delivered again to a recreated view is not handled twice.
                if (reward != null && reward != handledClaimResult) {
                    handledClaimResult = reward;
                    try {
                        if (rewards != null && !rewards.isEmpty()) {
                            for (int i = 0; i < rewards.size(); i++) {
                                // A row matches when its getId equals the result's getRewardId;
                                // only the first match is updated because of the break.
                                if (rewards.get(i).getId() == reward.getRewardId()) {
                                    rewards.get(i).setClaimedCount(reward.getClaimedCount());
                                    rewards.get(i).setRemainingClaims(reward.getRemainingClaims());
                                    rewards.get(i).setMultipleClaim(reward.isMultipleClaim());
                                    // A null remaining count keeps the row; zero or below removes
                                    // it. For example, a row with 1 remaining whose result reports
                                    // 0 disappears.
                                    if (rewards.get(i).getRemainingClaims() != null && rewards.get(i).getRemainingClaims() <= 0) {
                                        rewards.remove(i);
                                    }
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                        // The success dialog is shown for every new update, even when no list
                        // entry matched.
                        showClaimSuccessDialog(reward);
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
        });
    }

    /**
     * Errors from getClaimError go straight to handleError without touching the refresh layout or
     * footer.
     */
    private void observeErrors() {
        viewModel.getClaimError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                handleError(throwable);
            }
        });

    }

    /**
     * Errors from getError also disable pull-to-refresh until a later rewards result or a scroll
     * to the top with rows re-enables it. The footer is removed only when rows exist.
     */
    private void observeClaimErrors() {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                try {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setActivated(false);
                    handleError(throwable);
                    if (adapter != null && shouldShowToast()) {
                        adapter.removeLoadingFooter();
                    }
                }catch (Exception e){
                    logError(e);
                }
            }
        });
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRefresh() {
        // Resetting page to 0 makes observeRewards clear the list when the result arrives.
        page = 0;
        viewModel.loadRewards(page);
    }

    @Override
    public void onRewardClick(Reward reward, int position) {
        // Multi-claim rewards get the quantity stepper; all others claim exactly one after
        // confirmation.
        if (reward.isMultipleClaim()) {
            showQuantityDialog(reward);
        }else {
            showClaimConfirmDialog(reward);
        }
    }

    /**
     * Only an OK button is set; the dialog is closed without claiming by cancelling it, since it
     * is cancelable.
     */
    private void showClaimConfirmDialog(Reward reward) {
        if (reward != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setMessage(getString(StringResourceIds.claim_dialog_message));
            alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(StringResourceIds.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                            claimRewardRequest.setRewardId(reward.getId());
                            // The single-claim path always requests a quantity of 1.
                            claimRewardRequest.setQuantity(1);
                            viewModel.claimReward(claimRewardRequest);
                            dialog.dismiss();
                        }
                    });
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    private void showClaimSuccessDialog(Reward reward) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            // A claim message carried on the result takes priority; an empty or null one falls
            // back to the generic success string.
            if (!TextUtils.isEmpty(reward.getClaimMessage())) {
                alertDialog.setMessage(reward.getClaimMessage());
            }else {
                alertDialog.setMessage(getString(StringResourceIds.reward_claim_successful));
            }

            alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(StringResourceIds.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setCancelable(true);
            alertDialog.show();
        }catch (Exception e){
            logError(e);
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through the close icon or the Claim button.
     */
    private void showQuantityDialog(final Reward reward) {
        quantity = 1;
        maxQuantity = 1;
        unlimited = false;

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutIds.layout_stepper_dialog);

        TextView tvTitle = dialog.findViewById(ViewIds.tvTitle);
        tvTitle.setText(getString(StringResourceIds.claim_quintity_message));

        final TextView quantityView = dialog.findViewById(ViewIds.tvQuantity);
        TextView limitView = dialog.findViewById(ViewIds.tvLimit);
        ImageView minusView = dialog.findViewById(ViewIds.ivMinus);
        ImageView plusView = dialog.findViewById(ViewIds.ivPlus);
        ImageView closeView = dialog.findViewById(ViewIds.ivClose);
        Button btnClaim = dialog.findViewById(ViewIds.btnClaim);

        quantityView.setText(String.valueOf(quantity));
        // A null remaining count means no upper bound; otherwise the count becomes the maximum.
        // For example, with 3 remaining, plus stops at 3 and the limit text shows 3.
        if (reward.getRemainingClaims() != null) {
            maxQuantity = reward.getRemainingClaims();
        }else {
            unlimited = true;
        }

        if (!unlimited) {
            limitView.setText(getString(StringResourceIds.reward_max_claim_message, maxQuantity));
            limitView.setVisibility(View.VISIBLE);
        }else {
            limitView.setVisibility(View.GONE);
        }

        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus never takes the quantity below 1.
                if (quantity > 1) {
                    quantity -= 1;
                    quantityView.setText(String.valueOf(quantity));
                }
            }
        });

        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!unlimited) {
                    if (quantity < maxQuantity) {
                        quantity += 1;
                        quantityView.setText(String.valueOf(quantity));
                    }
                }else {
                    quantity+= 1;
                    quantityView.setText(String.valueOf(quantity));
                }
            }
        });

        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 0) {
                    ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                    claimRewardRequest.setRewardId(reward.getId());
                    claimRewardRequest.setQuantity(quantity);
                    viewModel.claimReward(claimRewardRequest);
                }
                // The dialog is dismissed on Claim whether or not a request was sent.
                dialog.dismiss();
            }
        });

        closeView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));

        dialog.show();
        // Sets the window to full screen width with height wrapping its content, after the dialog
        // is shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the detail screen for this reward and its list position with no shared-element
     * transitions, since the pair list is empty.
     */
    @Override
    public void onRewardImageClick(Reward reward, int position) {
        ArrayList<ElementPair<View, String>> navigationPairs = new ArrayList<>();
        navigationListener.navigateTo(ClaimedRewardDetailsFragment.newInstance(reward.getId(), position, true), navigationPairs);
    }

    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing action extra gives -1, which matches no case, so the broadcast is
                // ignored.
                int action = intent.getIntExtra("extra_reward_action", -1);
                intent.getIntExtra("extra_reward_id", -1);

                switch (action) {
                    // 107: a reward changed; sync the list entry at the given position
                    case 107:
                        Reward reward = (Reward) intent.getParcelableExtra("extra_reward");
                        int position = intent.getIntExtra("extra_reward_position", -1);
                        // A position of -1 means none was sent. The position must also be in range
                        // and the row's id must match the reward, so a stale position updates
                        // nothing; for example, position 5 with only 3 rows is ignored.
                        if (position != -1) {
                            if (reward != null && rewards != null && !rewards.isEmpty() && rewards.size() > position) {
                                if (rewards.get(position).getId() == reward.getRewardId()) {
                                    rewards.get(position).setClaimedCount(reward.getClaimedCount());
                                    rewards.get(position).setRemainingClaims(reward.getRemainingClaims());
                                    rewards.get(position).setMultipleClaim(reward.isMultipleClaim());
                                    // As in the claim-result path, a remaining count of zero or
                                    // below removes the row, and null keeps it.
                                    if (rewards.get(position).getRemainingClaims() != null && rewards.get(position).getRemainingClaims() <= 0) {
                                        rewards.remove(position);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    };

}
