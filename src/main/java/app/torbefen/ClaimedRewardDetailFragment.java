/*
 * Shows a single claimed reward: reads the reward id from the fragment arguments, asks the view
 * model to load that claim, and fills the title, date, points, description and image views when
 * the claim arrives. onViewCreated sets the order: read arguments, bind views, style them, request
 * the claim, then register observers for loading state, errors and the claim. Each claim delivered
 * by the view model is stored in rewardClaim, and every update method reads that field rather than
 * taking a parameter. While the image loads, the collapsing app bar shows it blurred; if there is
 * no image or it fails to load, the toolbar takes the solid theme colour instead.
 */
package app.torbefen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseFragment2;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.network.LoadingState;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateUtils;

import errors.ErrorType;
import errors.NoContentException;

import preferences.AppPreferences;

import images.BitmapUtils;
import app.util.ImageLoader;

import app.rewards.RewardClaimViewModel;
import app.rewards.RewardClaimViewModelFactory;

import app.util.ClickListenerWrapper;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import res.PluralResourceIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

public class ClaimedRewardDetailFragment extends BaseFragment2<RewardClaimViewModel> {
    public ListAspectRatioImageViewWithFixedWidth rewardImage;

    public Toolbar toolbar;
    public TextView descriptionText, titleText, dateText, pointsText;

    public Button claimButton;
    public ProgressBar loader;

    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;

    public RelativeLayout claimButtonContainer;

    /**
     * Stays at the int default of 0 when the arguments carry no "EXTRA_REWARD_ID".
     */
    public int rewardId;

    public View rootView;

    /**
     * Set only by the claim observer; null until the first non-null claim arrives, and every
     * update method checks it for null.
     */
    public RewardClaim rewardClaim;

    public boolean hasLoaded = false;

    /**
     * Kept as an empty string here, so the title-switching code below sets an empty title unless
     * another assignment runs first.
     */
    public String toolbarTitle = "";

    /**
     * The three keys written here are the ones readArguments looks for; the list screen passes
     * false for the last flag.
     */
    public static ClaimedRewardDetailFragment newInstance(int id, int position, boolean isFromMenu) {
        ClaimedRewardDetailFragment fragment = new ClaimedRewardDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_REWARD_ID", id);
        bundle.putInt("EXTRA_REWARD_ITEM_POSITION", position);
        bundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", isFromMenu);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes a ready-made bundle as the arguments, so it may carry keys such as the deep-link
     * extras that readArguments also checks.
     */
    public static ClaimedRewardDetailFragment newInstance(Bundle bundle) {
        ClaimedRewardDetailFragment fragment = new ClaimedRewardDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Class<RewardClaimViewModel> getViewModelClass() {
        return RewardClaimViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the fragment arguments on to the factory, so the view model can read the same
        // bundle that readArguments reads.
        return new RewardClaimViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    public final void fetchReward() {
        // Only starts the request; the result comes back through the LiveData watched in
        // observeReward, observeState and observeErrors.
        viewModel.loadClaim(rewardId);
    }

    public final void updateDate() throws Exception {
        // Exceptions are caught and logged here, so the declared throws never reaches callers in
        // practice.
        try {
            if (rewardClaim != null) {
                // The redeemed date wins over the claimed date; the text is hidden only when both
                // are empty. For example, a claim with both dates shows the redeemed_on prefix
                // followed by the redeemed date in the "dd MMM, yyyy" pattern.
                if (TextUtils.isEmpty(rewardClaim.getRedeemedDate())) {
                    if (TextUtils.isEmpty(rewardClaim.getClaimedDate())) {
                        dateText.setVisibility(View.GONE);
                    } else {
                        dateText.setVisibility(View.VISIBLE);
                        dateText.setText(getString(StringResourceIds.claimed_on) + DateUtils.formatPatternDayHighlight(rewardClaim.getClaimedDate(), "dd MMM, yyyy"));
                    }
                } else {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(getString(StringResourceIds.redeemed_on) + DateUtils.formatPatternDayHighlight(rewardClaim.getRedeemedDate(), "dd MMM, yyyy"));
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void updateDescription() throws Exception {
        if (rewardClaim != null && !TextUtils.isEmpty(rewardClaim.getDescription())) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(rewardClaim.getDescription());
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldShowToast() {
        // True once any claim has been delivered, which stops retry from fetching again after the
        // screen has content.
        return rewardClaim != null;
    }

    public final void loadImage() throws Exception {
        try {
            // Only rewards whose type is 0 touch the image; for any other type the image view and
            // toolbar are left as initViews set them.
            if (rewardClaim != null && rewardClaim.getReward() != null && rewardClaim.getReward().getType() == 0) {

                if (!TextUtils.isEmpty(rewardClaim.getReward().getImageUrl())) {
                    rewardImage.setVisibility(View.VISIBLE);
                    double ratioVal = rewardClaim.getReward().getValue();

                    com.bumptech.glide.request.target.CustomTarget<Bitmap> target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                try {
                                    loader.setVisibility(View.GONE);

                                    // The sharp copy is shown first, and Blurry then writes a
                                    // blurred version into the same view asynchronously, so the
                                    // user sees the picture before the blur finishes.
                                    rewardImage.setImageBitmap(BitmapUtils.copyOf(resource));

                                    jp.wasabeef.blurry.Blurry.with(requireActivity())
                                            .async()
                                            .radius(10)
                                            .sampling(8)
                                            .from(BitmapUtils.copyOf(resource))
                                            .into(rewardImage);
                                } catch (Exception e) {
                                    logError(e);
                                }
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // Shows the spinner over the header while the image is fetched;
                            // onResourceReady and onLoadFailed hide it again.
                            loader.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            try {
                                // On failure the header collapses and the toolbar gets the solid
                                // theme colour, because the transparent toolbar was meant to sit
                                // over the image.
                                appBarLayout.setExpanded(false);

                                loader.setVisibility(View.GONE);
                                toolbar.setBackgroundColor(getToolbarBgColor());

                                rewardImage.setVisibility(View.GONE);
                                collapsingToolbar.setTitle(toolbarTitle);
                                toolbar.setTitle(getString(StringResourceIds.reward));
                            } catch (Exception e) {
                                logError(e);
                            }
                        }
                    };

                    ImageLoader.getInstance().load(requireActivity(), rewardClaim.getReward().getImageUrl(), target);
                } else {
                    // No image URL: drop the image and use the coloured toolbar right away,
                    // without starting a load.
                    rewardImage.setVisibility(View.GONE);
                    toolbar.setBackgroundColor(getToolbarBgColor());
                    collapsingToolbar.setTitle(toolbarTitle);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void updatePoints() throws Exception {
        // Zero or negative points hide the text entirely.
        if (rewardClaim != null && rewardClaim.getPoints() > 0) {
            pointsText.setVisibility(View.VISIBLE);

            if (rewardClaim.getPoints() == 1) {
                // getQuantityString picks the plural form from the count and formats that same
                // count into it; with 5 points the "other" form is used with 5 filled in.
                String reward = getResources().getQuantityString(PluralResourceIds.plurals_points, rewardClaim.getPoints(), rewardClaim.getPoints());
                pointsText.setText(reward);
            } else {
                String reward = getResources().getQuantityString(PluralResourceIds.plurals_points, rewardClaim.getPoints(), rewardClaim.getPoints());
                pointsText.setText(reward);
            }
        } else {
            pointsText.setVisibility(View.GONE);
        }
    }

    public final void updateTitle() throws Exception {
        if (rewardClaim != null && !TextUtils.isEmpty(rewardClaim.getTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(rewardClaim.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    public final void readArguments() throws Exception {
        // Only keys present in the bundle are read; a missing reward id leaves rewardId at 0, and
        // fetchReward then asks for claim 0.
        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_REWARD_ID")) {
                rewardId = getArguments().getInt("EXTRA_REWARD_ID");
            }

            if (getArguments().containsKey("EXTRA_REWARD_ITEM_POSITION")) {
                int rewardItemPosition = getArguments().getInt("EXTRA_REWARD_ITEM_POSITION", 0);
            }

            if (getArguments().containsKey("EXTRA_REWARD_IS_FROM_MENU")) {
                boolean isFromMenu = getArguments().getBoolean("EXTRA_REWARD_IS_FROM_MENU", false);
            }

            if (getArguments().containsKey("extra_deep_link_data")) {
                boolean isFromDeepLink = getArguments().getBoolean("is_from_deep_link");
                DeepLinkData deepLinkData = getArguments().getParcelable("extra_deep_link_data");
            }
        }
    }

    public final void initViews() throws Exception {
        // Views are found through rootView, so onViewCreated must assign rootView before calling
        // this method.
        toolbar = rootView.findViewById(ViewIds.app_bar);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireActivity());

        titleText = rootView.findViewById(ViewIds.tvTitle);
        dateText = rootView.findViewById(ViewIds.tvDate);
        pointsText = rootView.findViewById(ViewIds.tvPoint);
        descriptionText = rootView.findViewById(ViewIds.tvDescription);

        claimButton = rootView.findViewById(ViewIds.btnClaim);
        TextView claimText = rootView.findViewById(ViewIds.claimText);

        rewardImage = rootView.findViewById(ViewIds.ivImage);
        loader = rootView.findViewById(ViewIds.loader);
        appBarLayout = rootView.findViewById(ViewIds.appbarLayout);
        collapsingToolbar = rootView.findViewById(ViewIds.toolbar_layout);
        // The collapsed title is drawn in white over the coloured toolbar that appears once the
        // bar is mostly collapsed.
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(ColorIds.white));

        claimButtonContainer = rootView.findViewById(ViewIds.rlClaimButtonContainer);
        // The claim button and its container stay hidden on this screen; populateViews hides them
        // again on each update.
        claimButtonContainer.setVisibility(View.GONE);

        // Must run after toolbar and collapsingToolbar are bound, because setupToolbar uses both.
        setupToolbar();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public int scrollOffset = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Fraction of the header that has scrolled away: a range of 400 with an offset of
                // -300 gives 0.75, which takes the collapsed branch. A range of 0 gives 0f/0f,
                // which is NaN; the comparison with 0.6f is then false, so the expanded branch
                // runs.
                float percent = (float) Math.abs(verticalOffset) / (float) scrollRange;
                // Mostly collapsed: move the title onto the coloured toolbar
                if (percent >= 0.6f) {
                    if (rewardClaim != null) {
                        if (rewardClaim.getReward() != null && !TextUtils.isEmpty(rewardClaim.getReward().getImageUrl())) {
                            // When an image is present, the collapsing title is replaced with a
                            // space so it does not show while the toolbar shows its own title.
                            collapsingToolbar.setTitle(" ");
                        }
                    }

                    toolbar.setTitle(toolbarTitle);
                    toolbar.setBackgroundColor(getToolbarBgColor());
                } else {
                    collapsingToolbar.setTitle(toolbarTitle);
                    // Expanded: the title moves back to the collapsing layout and the toolbar
                    // becomes transparent so the header image shows through.
                    toolbar.setBackgroundColor(Color.TRANSPARENT);

                }
            }
        });

        claimButton.setOnClickListener(new ClickListenerWrapper(v -> onClaimClicked(v)));

        claimButton.setVisibility(View.GONE);

        // Puts the screen into its error or empty state before any data arrives; the claim
        // observer calls hideEmptyState once a claim is delivered.
        handleError(new NoContentException(ErrorType.ERROR_VIEW));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public final void observeErrors() {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    public final void observeReward() {
        viewModel.getClaim().observe(getViewLifecycleOwner(), new Observer<RewardClaim>() {
            @Override
            public void onChanged(RewardClaim claim) {
                // Null claims are ignored, so the screen keeps its current content. The field is
                // assigned before populateViews because every update method reads rewardClaim.
                if (claim != null) {
                    try {
                        hideEmptyState();
                        rewardClaim = claim;
                        populateViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public final void observeState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState state) {
                if (state != null) {
                    // Only LOADING and LOADING_COMPLETED are handled; any other state leaves the
                    // loader and the empty state as they are.
                    switch (state) {
                        case LOADING:
                            hideEmptyState();
                            showLoader();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_claimed_reward_details;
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

    public final void setupToolbar() throws Exception {
        // The cast needs the host activity to be an AppCompatActivity. Any exception here,
        // including a null support action bar, is printed, and the steps after it are skipped.
        try {
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

            ((AppCompatActivity) requireActivity()).getWindow().setStatusBarColor(getToolbarBgColor());

            collapsingToolbar.setContentScrimColor(getToolbarBgColor());
            collapsingToolbar.setStatusBarScrimColor(getToolbarBgColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void populateViews() throws Exception {
        // Re-hides the claim controls on every delivery, then refreshes each section from the
        // rewardClaim field now set by the observer.
        claimButtonContainer.setVisibility(View.GONE);
        claimButton.setVisibility(View.GONE);
        updateTitle();
        loadImage();
        updateDate();
        updatePoints();
        updateDescription();
        bindExtras();
    }

    public final void bindExtras() throws Exception {

    }

    private void onClaimClicked(View view) {

    }

    @Override
    public void onThemeUpdated() {
    }

    public final void applyThemeColors() throws Exception {
        try {
            toolbar.setBackgroundColor(getToolbarBgColor());

            ThemeHelper.setButtonColors(claimButton, ThemeHelper.getButtonBackgroundColor(requireActivity()), ThemeHelper.getButtonForegroundColor(requireActivity()));

            // The points label is given button colours, so it takes the theme's button background
            // and foreground.
            ThemeHelper.setButtonColors(pointsText, ThemeHelper.getButtonBackgroundColor(requireActivity()), ThemeHelper.getButtonForegroundColor(requireActivity()));
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void retry() {
        // Fetches again only when no claim has loaded yet; once content is shown, retry does
        // nothing.
        if (!shouldShowToast()) {
            fetchReward();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // The theme is applied before rootView is assigned and the views are bound; a failure
            // here is logged and setup continues.
            ActionHelper.applyTheme(requireActivity(), AppPreferences.getInstance(requireActivity()));
        } catch (Exception e) {
            logError(e);
        }

        rootView = view;
        try {
            readArguments();
            initViews();
            applyThemeColors();

            // Requested before the observers are registered; LiveData hands its latest value to an
            // observer once it becomes active, so a result set in between still reaches the
            // screen.
            fetchReward();
        } catch (Exception e) {
            e.printStackTrace();
        }

        observeState();
        observeErrors();
        observeReward();
    }
}
