/*
 * Shows one reward's details and lets the user claim it. onViewCreated reads the arguments, binds
 * the views, applies the theme and asks the view model to load the reward. From then on LiveData
 * observers drive the screen: a loaded reward is stored in the reward field and bound to the
 * title, image, date, points and description views, loading states toggle the loader, and errors
 * go to handleError. A claim starts at the claim button and passes through a confirmation or
 * quantity dialog into viewModel.claimReward. The returned reward is broadcast locally with the
 * list position before a success dialog appears.
 */
package app.torbefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseFragment2;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateUtils;

import app.rewards.RewardDetailViewModel;
import app.rewards.RewardDetailViewModelFactory;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.PluralIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import errors.ErrorType;
import errors.NoContentException;

import images.BitmapUtils;
import app.util.ImageLoader;

import preferences.AppPreferences;

import app.util.ClickListenerWrapper;

public class ClaimedRewardDetailsFragment extends BaseFragment2<RewardDetailViewModel> {

    /**
     * Set from the arguments. When true, the reward is loaded by rewardId, the date view shows the
     * expiry date instead of a claimed or redeemed date, and the claim button may show.
     */
    private boolean isFromMenu;

    /**
     * Used only when isFromMenu is true and no deep link is present; it is sent to the view model
     * as its decimal string.
     */
    private int rewardId;

    /**
     * Position of the reward in the caller's list, passed back in every reward broadcast; it stays
     * 0 when the argument is absent.
     */
    private int rewardPosition;

    /**
     * Stays true unless the arguments carry EXTRA_SHOW_CLAIM_BUTTON set to false; the claim button
     * needs both this and isFromMenu.
     */
    private boolean showClaimButton = true;

    private ProgressBar loader;

    private ListAspectRatioImageViewWithFixedWidth image;

    private TextView titleView;

    private TextView pointsView;

    private TextView dateView;

    private TextView descriptionView;

    private Button claimButton;

    private RelativeLayout claimButtonContainer;

    private Toolbar toolbar;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    private CollapsingToolbarLayout collapsingToolbar;

    private AppBarLayout appBarLayout;

    private View rootView;

    private DeepLinkData deepLinkData;

    private boolean isFromDeepLink;

    /**
     * Latest reward received from either the load or the claim result. It is null until one
     * arrives, which is what shouldShowToast and retry test.
     */
    private Reward reward;

    private boolean claimInProgress = false;

    /**
     * The last claim result already broadcast and announced, compared by identity so that a
     * redelivered value is not handled twice.
     */
    private Reward handledClaimResult;

    private String title = "";

    /**
     * State of the quantity dialog, shared by its plus, minus and claim handlers and reset each
     * time the dialog opens. hasNoLimit means the reward had no claim limit, so the plus button
     * has no upper bound.
     */
    private int quantity = 1;

    private int quantityLimit = 1;

    private boolean hasNoLimit = false;

    @Override
    public Class<RewardDetailViewModel> getViewModelClass() {
        return RewardDetailViewModel.class;
    }

    /**
     * Hands the application, the host activity and this fragment's arguments to the factory, so
     * the view model sees the same bundle that readArguments reads.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new RewardDetailViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    /**
     * Builds arguments for a reward opened from the menu. EXTRA_SHOW_CLAIM_BUTTON is not set, so
     * showClaimButton keeps its default of true.
     */
    public static ClaimedRewardDetailsFragment newInstance(int rewardId, int position, boolean isFromMenu) {
        ClaimedRewardDetailsFragment claimedRewardDetailsFragment = new ClaimedRewardDetailsFragment();
        Bundle rewardsNearbyBundle = new Bundle();
        rewardsNearbyBundle.putInt("EXTRA_REWARD_ID", rewardId);
        rewardsNearbyBundle.putInt("EXTRA_REWARD_ITEM_POSITION", position);
        rewardsNearbyBundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", isFromMenu);
        claimedRewardDetailsFragment.setArguments(rewardsNearbyBundle);
        return claimedRewardDetailsFragment;
    }

    /**
     * Uses the given bundle unchanged as the arguments; only the keys that readArguments checks
     * have any effect.
     */
    public static ClaimedRewardDetailsFragment newInstance(Bundle bundle) {
        ClaimedRewardDetailsFragment claimedRewardDetailsFragment = new ClaimedRewardDetailsFragment();
        claimedRewardDetailsFragment.setArguments(bundle);
        return claimedRewardDetailsFragment;
    }

    /**
     * Stores the deep link together with the is_from_deep_link flag. readArguments reads that flag
     * only when the deep link key is present, and fetchReward then prefers it over a reward id.
     */
    public static ClaimedRewardDetailsFragment newInstanceFromDeepLink(DeepLinkData deepLinkData) throws Exception {
        ClaimedRewardDetailsFragment claimedRewardDetailsFragment = new ClaimedRewardDetailsFragment();
        Bundle rewardsNearbyBundle = new Bundle();
        rewardsNearbyBundle.putParcelable("extra_deep_link_data", deepLinkData);
        rewardsNearbyBundle.putBoolean("is_from_deep_link", true);
        claimedRewardDetailsFragment.setArguments(rewardsNearbyBundle);
        return claimedRewardDetailsFragment;
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    /**
     * True once a reward has been received; retry reloads only while this is false.
     */
    @Override
    public boolean shouldShowToast() {
        return reward!=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment receive onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    /**
     * A deep link loads by its id and reference id and takes priority over the menu case. If
     * neither flag is set, nothing is requested and the screen keeps the state that bindViews left
     * it in.
     */
    private void fetchReward() {
        if (isFromDeepLink) {
            viewModel.loadReward(deepLinkData.getId(), deepLinkData.getReferenceId());
        } else if (isFromMenu) {
            viewModel.loadReward(String.valueOf(rewardId), null);
        }
    }

    /**
     * Picks one date to show. From the menu it is the expiry date; otherwise a redeemed date wins
     * over a claimed date, and the view is hidden when the chosen date is empty. For example, a
     * non-menu reward with no redeemed date but a claimed date shows the claimed_on text followed
     * by the date in the dd MMM, yyyy pattern. Exceptions are caught and logged, so the bind steps
     * after this one still run.
     */
    private void bindDateText() throws Exception {
        try {
            if (reward == null) return;

            if (isFromMenu) {
                if (TextUtils.isEmpty(reward.getExpiryDate())) {
                    dateView.setVisibility(View.GONE);
                } else {
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(getString(StringResourceIds.expires_on) + DateUtils.formatPatternDayHighlight(reward.getExpiryDate(), "dd MMM, yyyy"));                }

            } else {
                if (TextUtils.isEmpty(reward.getRedeemedDate())) {

                    // For rewards claimed, show the claimed date if available, otherwise hide the view
                    if(TextUtils.isEmpty(reward.getClaimedDate())) {
                        dateView.setVisibility(View.GONE);
                    } else {
                        dateView.setVisibility(View.VISIBLE);
                        dateView.setText(getString(StringResourceIds.claimed_on) + DateUtils.formatPatternDayHighlight(reward.getClaimedDate(), "dd MMM, yyyy"));
                    }
                } else  {

                    // For redeemed rewards, show the redeemed date
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(getString(StringResourceIds.redeemed_on) + DateUtils.formatPatternDayHighlight(reward.getRedeemedDate(), "dd MMM, yyyy"));

                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }


    /**
     * Hides the description when there is no reward or its text is empty.
     */
    private void bindDescription() throws Exception {
        if (reward == null || TextUtils.isEmpty(reward.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(reward.getDescription());
        }
    }

    /**
     * Only media of type 0 that has a URL is loaded; any other media type, or no media, leaves the
     * image view as it was. With an empty URL the image is hidden and the toolbar gets its solid
     * color and the title. The load goes through ImageLoader into a Glide CustomTarget, so the
     * loader and toolbar react to its start, success and failure callbacks.
     */
    private void bindImage() throws Exception {
        try {
            if (reward == null) return;
            if(reward.getMedia() != null && reward.getMedia().getMediaType()==0) {
                if (!TextUtils.isEmpty(reward.getMedia().getUrl())) {
                    image.setVisibility(View.VISIBLE);
                    com.bumptech.glide.request.target.CustomTarget<Bitmap> target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (bitmap != null) {
                                try {
                                    loader.setVisibility(View.GONE);
                                    // Shows the transformed bitmap at once. Blurry then renders a
                                    // blurred copy (radius 10, sampling 8) asynchronously into the
                                    // same view, and that copy replaces the sharp one when done.
                                    image.setImageBitmap(BitmapUtils.transform(bitmap));
                                    jp.wasabeef.blurry.Blurry.with(getActivity()).async().radius(10).sampling(8).from(BitmapUtils.transform(bitmap)).into(image);
                                } catch (Exception e) {
                                    logError(e);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            try {
                                // A failed load collapses the app bar and gives the toolbar the
                                // same look used when the reward has no image URL.
                                appBarLayout.setExpanded(false);
                                loader.setVisibility(View.GONE);
                                toolbar.setBackgroundColor(getToolbarBgColor());
                                image.setVisibility(View.GONE);
                                collapsingToolbar.setTitle(title);
                                toolbar.setTitle(getString(StringResourceIds.reward));

                            } catch (Exception e) {
                                logError(e);
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                            super.onLoadStarted(placeholder);
                            // The loader stays visible until the bitmap arrives or the load fails.
                            loader.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    };
                    ImageLoader.getInstance().loadBitmap(getActivity(), reward.getMedia().getUrl(), target);
                } else {
                    image.setVisibility(View.GONE);
                    toolbar.setBackgroundColor(getToolbarBgColor());
                    collapsingToolbar.setTitle(title);
                }
            }} catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Hides the points when there is no reward or the count is 0 or less. Otherwise the plural
     * resource picks its form from the count and also receives the count as the format argument,
     * so 1 and 5 get their matching singular and plural texts.
     */
    private void bindPoints() throws Exception {
        if (reward == null || reward.getPoints() <= 0) {
            pointsView.setVisibility(View.GONE);
        } else {
            pointsView.setVisibility(View.VISIBLE);
            if (reward.getPoints() == 1) {
                String pointsMessage = getResources().getQuantityString(PluralIds.plurals_points, reward.getPoints(), reward.getPoints());
                pointsView.setText(pointsMessage);
            } else {
                String pointsMessage = getResources().getQuantityString(PluralIds.plurals_points, reward.getPoints(), reward.getPoints());
                pointsView.setText(pointsMessage);
            }
        }
    }

    /**
     * Hides the title when there is no reward or the title is empty.
     */
    private void bindTitle() throws Exception {
        if (reward == null || TextUtils.isEmpty(reward.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(reward.getTitle());
        }
    }


    /**
     * Each field changes only when its key is present, so missing keys leave the defaults:
     * rewardId and rewardPosition 0, isFromMenu and isFromDeepLink false, showClaimButton true.
     * Must run before bindViews and fetchReward, which both read these fields.
     */
    private void readArguments() throws Exception {
        if (getArguments() != null) {

            if (getArguments().containsKey("EXTRA_REWARD_ID"))
                rewardId = getArguments().getInt("EXTRA_REWARD_ID");

            if (getArguments().containsKey("EXTRA_REWARD_ITEM_POSITION"))
                rewardPosition = getArguments().getInt("EXTRA_REWARD_ITEM_POSITION", 0);

            if (getArguments().containsKey("EXTRA_REWARD_IS_FROM_MENU"))
                isFromMenu = getArguments().getBoolean("EXTRA_REWARD_IS_FROM_MENU", false);

            if (getArguments().containsKey("EXTRA_SHOW_CLAIM_BUTTON"))
                showClaimButton = getArguments().getBoolean("EXTRA_SHOW_CLAIM_BUTTON", true);

            if (getArguments().containsKey("extra_deep_link_data")) {
                isFromDeepLink = getArguments().getBoolean("is_from_deep_link");
                deepLinkData = getArguments().getParcelable("extra_deep_link_data");
            }
        }
    }

    /**
     * Looks up the views and wires the app bar and claim button. setupToolbar is called only after
     * toolbar and collapsingToolbar are found, since it uses both. The claim button container
     * starts hidden and is shown by bindRewardViews once a reward arrives.
     */
    private void bindViews() throws Exception {
        toolbar = rootView.findViewById(ViewIds.app_bar);
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        titleView = rootView.findViewById(ViewIds.tvTitle);
        dateView = rootView.findViewById(ViewIds.tvDate);
        pointsView = rootView.findViewById(ViewIds.tvPoint);
        descriptionView = rootView.findViewById(ViewIds.tvDescription);
        claimButton = rootView.findViewById(ViewIds.btnClaim);
        TextView claimCurrency = rootView.findViewById(ViewIds.claimText);
        image = rootView.findViewById(ViewIds.ivImage);
        loader = rootView.findViewById(ViewIds.loader);
        appBarLayout = rootView.findViewById(ViewIds.appbarLayout);

        collapsingToolbar = (CollapsingToolbarLayout)
                rootView.findViewById(ViewIds.toolbar_layout);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(ColorIds.white));

        claimButtonContainer = rootView.findViewById(ViewIds.rlClaimButtonContainer);
        claimButtonContainer.setVisibility(View.GONE);
        setupToolbar();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // The app bar's last offset, kept from each call.
            int scrollOffset = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                scrollOffset = i;
                int maxScroll = appBarLayout.getTotalScrollRange();
                // Fraction collapsed, from 0 (expanded) to 1 (collapsed).
                float percentage = (float) Math.abs(scrollOffset) / (float) maxScroll;
                // Example: with a total range of 400, an offset of -240 gives 0.6 and switches to
                // the collapsed look, with the title in the toolbar on its solid color. An offset
                // of -100 gives 0.25, a transparent toolbar and the title in the collapsing
                // layout. A range of 0 gives 0/0, which is NaN in float division and fails the
                // test, so the expanded branch runs.
                if (percentage >=0.6) {
                    // Blanks the collapsing layout's title only when the reward has an image URL;
                    // without one, that title is left as it was.
                    if (reward != null && reward.getMedia() != null && !TextUtils.isEmpty(reward.getMedia().getUrl())) {
                        // Collapsing toolbar for shrink
                        collapsingToolbar.setTitle(" ");
                    }
                    // non-collapsing toolbar
                    toolbar.setTitle(title);
                    toolbar.setBackgroundColor(getToolbarBgColor());
                } else  {
                    collapsingToolbar.setTitle(title);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        claimButton.setOnClickListener(new ClickListenerWrapper((view) -> this.onClaimClicked(view)));

        // The claim button shows only for menu arguments with showClaimButton, and it is hidden
        // when the claim limit is 0 or less; a null limit keeps it visible. On first creation
        // reward is still null here, so the limit check only applies when a reward is already held
        // from an earlier view.
        if (isFromMenu && showClaimButton) {
            claimButton.setVisibility(View.VISIBLE);
            if (reward != null && reward.getClaimLimit() != null && reward.getClaimLimit() <= 0) {
                claimButton.setVisibility(View.GONE);
            }
        } else {
            claimButton.setVisibility(View.GONE);
        }
        // Starts in the error/empty state through handleError. The reward observer calls
        // hideEmptyState once a reward arrives, and the loading observer does so when a load
        // starts.
        handleError(new NoContentException(ErrorType.ERROR_VIEW));
    }

    @Override
    public void retry() {
        if (!shouldShowToast()){
            fetchReward();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A reward whose quantity is selectable opens the stepper dialog; any other reward opens a
     * confirmation that claims exactly one. Clicks before the reward has loaded do nothing.
     */
    private void onClaimClicked(View view) {
        if (claimInProgress) {
            return;
        }

        if (reward != null) {
            if (reward.isQuantitySelectable()) {
                showQuantityDialog(reward);
            } else {
                showClaimDialog(reward);
            }
        }
    }

    /**
     * A failure while applying the preferences is logged and does not stop setup. readArguments
     * must come first because bindViews and fetchReward depend on the fields it sets. An exception
     * in any of the four steps skips the steps after it, but the observers below are still
     * registered. They use the view's lifecycle owner, so they stop with the view and are added
     * again when it is recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            ActionHelper.applyPreference(getActivity(), AppPreferences.getPreference(getActivity()));
        } catch (Exception e) {
            logError(e);
        }
        rootView = view;
        try {
            readArguments();
            bindViews();
            applyTheme();
            fetchReward();
        } catch (Exception e) {
            e.printStackTrace();
        }
        observeLoadingState();
        observeError();
        observeRewardUpdates();
        observeReward();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_claimed_reward_details;
    }

    @Override
    public void onThemeUpdated() {
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }


    private void observeReward() {
        // A non-null claim result replaces the held reward. A new one also notifies other screens
        // with action 107 and the list position, then shows the success message; the same result
        // delivered again to a recreated view does neither.
        viewModel.getClaimResult().observe(getViewLifecycleOwner(), reward -> {
            if (reward != null) {
                this.reward = reward;
                // Compares by reference, not equals, so a new object with the same content still
                // counts as a new claim.
                if (reward != handledClaimResult) {
                    handledClaimResult = reward;
                    sendRewardBroadcast(reward, 107);
                    showClaimSuccessDialog(reward);
                }
            }
        });
    }

    private void observeError() {
        // Every error value from the view model goes to handleError.
        viewModel.getError().observe(getViewLifecycleOwner(), this::handleError);
    }

    private void observeRewardUpdates() {
        // Null values are ignored, so the last bound reward stays on screen. Each new reward
        // replaces the held one and rebinds all views; an exception there is printed and leaves
        // the rest of that bind undone.
        viewModel.getReward().observe(getViewLifecycleOwner(), reward -> {
            if (reward != null) {
                try {
                    hideEmptyState();
                    this.reward = reward;
                    bindRewardViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void observeLoadingState() {
        // LOADING hides the empty state before showing the loader, and LOADING_COMPLETED only
        // hides the loader. No other state is handled here; errors arrive through observeError.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingState -> {
            if (loadingState != null) {
                switch (loadingState) {

                    case LOADING:
                        hideEmptyState();
                        showLoader();
                        break;

                    case LOADING_COMPLETED:
                        hideLoader();
                        break;
                }
            }
        });
    }

    private void onRewardBindComplete() throws Exception {
    }

    /**
     * Sends a local, in-process broadcast whose intent action is extra_reward_action; the same
     * name is also the key of the integer action code. Receivers get the reward, its id and
     * rewardPosition as well. Failures are logged, so a failed broadcast does not stop the success
     * dialog that follows.
     */
    private void sendRewardBroadcast(Reward reward, int action) {
        try {
            Intent intent = new Intent("extra_reward_action");
            intent.putExtra("extra_reward", reward);
            intent.putExtra("extra_reward_id", reward.getId());
            intent.putExtra("extra_reward_position", rewardPosition);
            intent.putExtra("extra_reward_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Makes the toolbar the activity's action bar with an empty title and a back arrow as the up
     * indicator, leaving later titles to the offset listener and the image callbacks. The status
     * bar and both collapsing scrims use the toolbar color. The host must be an AppCompatActivity;
     * a failed cast or a missing view is caught and printed.
     */
    public void setupToolbar() throws Exception {
        try {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).
                    getWindow().setStatusBarColor(getToolbarBgColor());
            collapsingToolbar.setContentScrimColor(getToolbarBgColor());
            collapsingToolbar.setStatusBarScrimColor(getToolbarBgColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the claim button rule from bindViews and also shows or hides the button's container.
     * For example, a limit of 0 shows the container but hides the button, and a null limit shows
     * both. The bind steps then run in order; an exception from a step without its own catch stops
     * the steps after it.
     */
    private void bindRewardViews() throws Exception {
        if (isFromMenu && showClaimButton) {
            claimButtonContainer.setVisibility(View.VISIBLE);
            claimButton.setVisibility(View.VISIBLE);
            if (reward != null && reward.getClaimLimit() != null && reward.getClaimLimit() <= 0) {
                claimButton.setVisibility(View.GONE);
            }
        } else {
            claimButtonContainer.setVisibility(View.GONE);
            claimButton.setVisibility(View.GONE);
        }
        bindTitle();
        bindImage();
        bindDateText();
        bindPoints();
        bindDescription();
        onRewardBindComplete();
    }

    /**
     * Gives the toolbar its solid color before any image loads and colors the claim button from
     * the theme; errors are logged.
     */
    private void applyTheme() throws Exception {
        try {
            toolbar.setBackgroundColor(getToolbarBgColor());
            ThemeHelper.setButtonColors(claimButton, ThemeHelper.getButtonBackgroundColor(getActivity()), ThemeHelper.getButtonForegroundColor(getActivity()));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Confirms a single-unit claim. Only OK sends the request, with quantity 1. The dialog has no
     * other button and is cancelable, so dismissing it any other way claims nothing. The outcome
     * arrives later through the claim result observer.
     */
    private void showClaimDialog(Reward reward) {
        if (reward == null) return;

        AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
        logoutDialog.setMessage(getString(StringResourceIds.claim_dialog_message));

        logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringResourceIds.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                claimRewardRequest.setRewardId(reward.getId());
                claimRewardRequest.setQuantity(1);
                viewModel.claimReward(claimRewardRequest);
                dialog.dismiss();
            }
        });
        logoutDialog.setCancelable(true);
        logoutDialog.show();
    }

    /**
     * Uses the reward's own claim message when it is non-empty, otherwise the default success
     * text.
     */
    private void showClaimSuccessDialog(Reward reward) {
        try {
            AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
            if (!TextUtils.isEmpty(reward.getClaimMessage())) {
                logoutDialog.setMessage(reward.getClaimMessage());
            } else {
                logoutDialog.setMessage(getString(StringResourceIds.reward_claim_successful));
            }
            logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringResourceIds.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            logoutDialog.setCancelable(true);
            logoutDialog.show();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Resets quantity to 1 and the limit state each time, so a count from an earlier dialog does
     * not carry over. The dialog is not cancelable, so only the close icon or the claim button
     * dismisses it.
     */
    private void showQuantityDialog(Reward stampReward) {
        quantity = 1;
        quantityLimit = 1;
        hasNoLimit = false;

        Dialog stepperDialog = new Dialog(getActivity());
        stepperDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stepperDialog.setCancelable(false);
        stepperDialog.setContentView(LayoutIds.layout_stepper_dialog);

        TextView tvTitle = stepperDialog.findViewById(ViewIds.tvTitle);
        tvTitle.setText(getString(StringResourceIds.claim_quintity_message));

        TextView tvQuantity = stepperDialog.findViewById(ViewIds.tvQuantity);
        TextView tvLimit = stepperDialog.findViewById(ViewIds.tvLimit);

        ImageView ivMinus = stepperDialog.findViewById(ViewIds.ivMinus);
        ImageView ivPlus = stepperDialog.findViewById(ViewIds.ivPlus);
        ImageView ivClose = stepperDialog.findViewById(ViewIds.ivClose);
        Button btnClaim = stepperDialog.findViewById(ViewIds.btnClaim);

        tvQuantity.setText(String.valueOf(quantity));
        // A null claim limit means no upper bound and hides the limit text; otherwise the limit is
        // shown and caps the plus button.
        if(stampReward.getClaimLimit() != null) {
            quantityLimit = stampReward.getClaimLimit();
        } else {
            hasNoLimit = true;
        }

        if(!hasNoLimit) {
            tvLimit.setText(getString(StringResourceIds.reward_max_claim_message, quantityLimit));
            tvLimit.setVisibility(View.VISIBLE);
        } else {
            tvLimit.setVisibility(View.GONE);
        }

        // The count never goes below 1.
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 1) {
                    quantity--;
                    tvQuantity.setText(String.valueOf(quantity));
                }
            }
        });

        // Example: with a limit of 3, three presses starting from 1 give 2, then 3, then stay at
        // 3. With a limit of 1 or less, plus never changes the count. Without a limit, each press
        // adds 1.
        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!hasNoLimit) {
                    if (quantity < quantityLimit) {
                        quantity++;
                        tvQuantity.setText(String.valueOf(quantity));
                    }
                } else {
                    quantity++;
                    tvQuantity.setText(String.valueOf(quantity));
                }
            }
        });

        // Sends the chosen quantity for this reward and dismisses the dialog; the result comes
        // back through the claim result observer.
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 0) {
                    ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                    claimRewardRequest.setRewardId(stampReward.getId());
                    claimRewardRequest.setQuantity(quantity);
                    viewModel.claimReward(claimRewardRequest);
                }
                stepperDialog.dismiss();
            }
        });

        ivClose.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepperDialog.dismiss();
            }
        }));

        stepperDialog.show();
        // Makes the dialog window full width, with its height following the content.
        stepperDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
