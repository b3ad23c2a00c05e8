/*
 * Shows a welcome screen for one interaction before the user starts it. It fills a collapsing
 * header image, title, HTML description, author row and up to three action tiles from the survey
 * details that the view model holds. onCreate registers observers for details, loading state and
 * errors, binds the views once, and then asks the view model for data by deep link, by user or by
 * id alone. Each detail update rebinds the views and reveals the start button, loading state
 * toggles an overlay, and errors either show a message or go to handleUnauthorized. The start
 * button opens SurveyActivity with the survey and closes this screen.
 */
package com.cybenex.interactions.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import jp.wasabeef.blurry.Blurry;

import errors.ErrorEvent;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import images.BitmapUtils;
import app.util.ImageLoader;

import preferences.AppPreferences;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import interaction.viewmodel.SurveyFormViewModel;
import interaction.viewmodel.SurveyFormViewModelFactory;

import java.util.ArrayList;

import app.util.ClickListenerWrapper;

public class ActivityInteractionWelcome extends BaseActivity<SurveyFormViewModel> {

    /**
     * Every view field is assigned in initViews, so each stays null until onCreate calls it;
     * startSession and connectSession guard on progressLoader for that reason.
     */
    public Toolbar toolbar;
    public TextView tvTitle;
    public ProgressBar pbLoader;
    public ListAspectRatioImageViewWithFixedWidth ivImage;
    public RelativeLayout rlLoader;
    public WebView webView;
    public ProgressBar progressLoader;
    public RelativeLayout rlUserDetails;
    public UserProfileImageView ivImageUser;
    public TextView tvName, tvInfoMessage;
    public LinearLayout llActionButtons;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    public LinearLayout llSummary;
    public LinearLayout llSubmission;
    public LinearLayout llLeaderboard;
    public ImageView ivResults;
    public TextView tvSummary;
    public ImageView ivSubmission;
    public TextView tvSubmission;
    public ImageView ivLeaderboard;
    public TextView tvLeaderboard, tvErrorMessage;
    public Button btnStartInteraction;

    /**
     * Each non-null emission reruns initViews, which hides btnStartInteraction, so the button is
     * shown again right afterwards. The start button therefore appears only once details have
     * arrived. initViews reads viewModel.getSurveyDetails() and not the emitted object. Null
     * emissions are ignored.
     */
    private void observeDetails() throws NullPointerException {
        viewModel.getResultLiveData().observe(this, new Observer<InteractionDetailsModel>() {
            @Override
            public void onChanged(InteractionDetailsModel details) {
                if (details != null) {
                    initViews();
                    btnStartInteraction.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on LOADING_COMPLETED and hides the loading overlay. Before initViews has run,
     * progressLoader is null and nothing happens; any exception is logged rather than thrown.
     */
    @Override
    public void connectSession() {
        try {
            if (progressLoader != null) {
                rlLoader.setVisibility(View.GONE);
                progressLoader.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            logException(e1);
        }
    }

    /**
     * The id, title and the whole details parcel go to SurveyActivity. finish() then removes this
     * screen, so pressing back from the survey does not return here.
     */
    public final void openSurvey() {
        Intent in = new Intent(this, SurveyActivity.class);
        in.putExtra("SELECTED_INTERACTION_ID", viewModel.getSurveyDetails().getId());
        in.putExtra("LABEL", viewModel.getSurveyDetails().getTitle());
        in.putExtra("SURVEY_DATA_RESULT", viewModel.getSurveyDetails());
        startActivity(in);
        finish();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Runs from onCreate and again on every details update. Each run looks up the views again,
     * replaces every click listener and starts a new header image load, so repeated calls rebind
     * the views rather than adding to them.
     */
    public final void initViews() {
        collapsingToolbarLayout = findViewById(ViewIds.toolbar_layout);
        webView = findViewById(ViewIds.webview);
        RelativeLayout rlMedia = findViewById(ViewIds.rlMedia);
        toolbar = findViewById(ViewIds.app_bar);
        pbLoader = findViewById(ViewIds.pbLoader);
        rlLoader = findViewById(ViewIds.rlLoader);
        progressLoader = findViewById(ViewIds.progress_loader);
        ivImage = findViewById(ViewIds.ivImage);
        tvTitle = findViewById(ViewIds.tvTitle);
        rlUserDetails = findViewById(ViewIds.rlUserDetails);
        ivImageUser = findViewById(ViewIds.ivImageUser);
        tvName = findViewById(ViewIds.tvName);
        tvInfoMessage = findViewById(ViewIds.tvInfoMessage);

        llActionButtons = findViewById(ViewIds.llActionButtons);
        llLeaderboard = findViewById(ViewIds.llLeaderboard);
        llSummary = findViewById(ViewIds.llSummary);
        ivResults = findViewById(ViewIds.ivResults);
        tvSummary = findViewById(ViewIds.tvSummary);

        ivLeaderboard = findViewById(ViewIds.ivLeaderboard);
        tvLeaderboard = findViewById(ViewIds.tvLeaderboard);

        tvErrorMessage = findViewById(ViewIds.tvErrorMessage);
        llSubmission = findViewById(ViewIds.llSubmission);
        ivSubmission = findViewById(ViewIds.ivSubmission);
        tvSubmission = findViewById(ViewIds.tvSubmission);
        LinearLayout llBottomLayout = findViewById(ViewIds.llBottomLayout);

        // Long presses on the description are turned off, together with their haptic feedback.
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        // If setting up the action bar throws, the exception is only logged so that the rest of
        // the binding still runs.
        try {
            setupActionBar();
        } catch (Exception e1) {
            Utilities.Log(e1);
        }
        // Hidden here on every bind; only observeDetails makes it visible again, after details
        // exist.
        btnStartInteraction = findViewById(ViewIds.btnStartInteraction);
        btnStartInteraction.setTextColor(getToolbarForegroundColor());
        btnStartInteraction.setVisibility(View.GONE);

        // The info message is shown only when it is non-empty; a null or empty message hides the
        // view.
        if (!TextUtils.isEmpty(viewModel.getSurveyDetails().getMessage())) {
            tvInfoMessage.setVisibility(View.VISIBLE);
            tvInfoMessage.setText(viewModel.getSurveyDetails().getMessage());
        } else {
            tvInfoMessage.setVisibility(View.GONE);
        }

        // A visibility flag of 0 shows its tile and any other value hides it. For example,
        // gamification 0 and showResult 1 show the leaderboard tile and hide the summary tile.
        if (viewModel.getSurveyDetails().getGamificationVisibility() == 0)
            llLeaderboard.setVisibility(View.VISIBLE);
        else
            llLeaderboard.setVisibility(View.GONE);

        if (viewModel.getSurveyDetails().getShowResultVisibility() == 0)
            llSummary.setVisibility(View.VISIBLE);
        else
            llSummary.setVisibility(View.GONE);

        if (viewModel.getSurveyDetails().getIndividualResultVisibility() == 0)
            llSubmission.setVisibility(View.VISIBLE);
        else
            llSubmission.setVisibility(View.GONE);

        // Hide the action row only when none of the three actions is available
        if (viewModel.getSurveyDetails().getIndividualResultVisibility() != 0 && viewModel.getSurveyDetails().getShowResultVisibility() != 0 && viewModel.getSurveyDetails().getGamificationVisibility() != 0 ) {
            // For flags 1, 1 and 0, the one flag of 0 alone keeps the row visible; all three
            // non-zero hide it.
            llActionButtons.setVisibility(View.GONE);
        } else {
            llActionButtons.setVisibility(View.VISIBLE);
        }

        // The tile backgrounds, icon tints and labels all take the theme's primary color, so the
        // three tiles look alike whatever the theme.
        ThemeHelper.setBackgroundFillColor(llSummary, ThemeHelper.getPrimaryColor(this));
        ThemeHelper.setBackgroundFillColor(llSubmission, ThemeHelper.getPrimaryColor(this));
        ThemeHelper.setBackgroundFillColor(llLeaderboard, ThemeHelper.getPrimaryColor(this));
        ivResults.setColorFilter(ThemeHelper.getPrimaryColor(this));
        tvSummary.setTextColor(ThemeHelper.getPrimaryColor(this));
        ivSubmission.setColorFilter(ThemeHelper.getPrimaryColor(this));
        tvSubmission.setTextColor(ThemeHelper.getPrimaryColor(this));
        ivLeaderboard.setColorFilter(ThemeHelper.getPrimaryColor(this));
        tvLeaderboard.setTextColor(ThemeHelper.getPrimaryColor(this));


        // The leaderboard screen gets the survey id, the title and a fixed type of 0 through the
        // bundle, not the details parcel.
        llLeaderboard.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("extra_leader_board_survey_id", viewModel.getSurveyDetails().getId());
                mBundle.putString("extra_label", viewModel.getSurveyDetails().getTitle());
                mBundle.putInt("extra_leader_board_type", 0);
                AppContentActivity.start(ActivityInteractionWelcome.this,
                        AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, mBundle);
            }
        }));
        // The summary and submission tiles send the same details parcel and differ only in the
        // screen type they open.
        llSummary.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("survey_details", viewModel.getSurveyDetails());
                AppContentActivity.start(ActivityInteractionWelcome.this,
                        AppContentActivity.ScreenType.SURVEY_SUMMARY, mBundle);
            }
        }));
        llSubmission.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("survey_details", viewModel.getSurveyDetails());
                AppContentActivity.start(ActivityInteractionWelcome.this,
                        AppContentActivity.ScreenType.SURVEY_SUBMISSION, mBundle);
            }
        }));
        // A header image loads only when the image object exists and its URL is non-empty. In both
        // other cases the image is hidden and the toolbar gets a solid background, since no
        // picture sits behind it.
        if (viewModel.getSurveyDetails().getImage() != null) {
            if (!TextUtils.isEmpty(viewModel.getSurveyDetails().getImage().getUrl())) {
                ivImage.setVisibility(View.VISIBLE);
                CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The loader is hidden only when a bitmap actually arrives; a null
                        // resource leaves the loader visible.
                        if (resource != null) {
                            // The transformed bitmap is shown at once. Blurry then blurs a second
                            // transformed copy in the background (radius 10, sampling 8) and
                            // writes it into the same view when done, so the sharp image shows
                            // briefly before the blurred one replaces it.
                            ivImage.setImageBitmap(BitmapUtils.transform(resource));
                            Blurry.with(ActivityInteractionWelcome.this).async().radius(10).sampling(8)
                                    .from(BitmapUtils.transform(resource)).into(ivImage);
                            pbLoader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The superclass is called first, then the loader is hidden so a failed
                        // load doesn't leave it spinning.
                        super.onLoadFailed(errorDrawable);
                        pbLoader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // The loader shows while the bitmap is being fetched and hides on success
                        // or failure.
                        pbLoader.setVisibility(View.VISIBLE);
                    }
                };
                // The load goes through ImageLoader with this target; the callbacks above drive
                // the header image and pbLoader.
                ImageLoader.getInstance().loadBitmap(this, viewModel.getSurveyDetails().getImage().getUrl(), target);
            } else {
                ivImage.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getToolbarBackgroundColor());
            }
        } else {
            ivImage.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getToolbarBackgroundColor());
        }

        // The title and description are set on every bind.
        tvTitle.setText(viewModel.getSurveyDetails().getTitle());
        // The description is rendered as HTML in UTF-8 with a null base URL and no history URL.
        webView.loadDataWithBaseURL(null, viewModel.getSurveyDetails().getDescription(), "text/html", "utf-8", null);

        // The author row appears only when details carry a user. The avatar gets a name from
        // Utilities.getName plus the image URL, and the label gets Utilities.getUserName, both
        // built from the first and last names.
        if (viewModel.getSurveyDetails().getUser() != null) {
            rlUserDetails.setVisibility(View.VISIBLE);
            UserData userData = viewModel.getSurveyDetails().getUser();
            ivImageUser.setNameAndImageUrl(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getImageUrl());
            tvName.setText(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
        } else {
            rlUserDetails.setVisibility(View.GONE);
        }

        // The start button uses the primary and secondary theme colors. Its text color, set from
        // the toolbar foreground color, is applied before these colors.
        ThemeHelper.setButtonColors(btnStartInteraction, ThemeHelper.getPrimaryColor(this), ThemeHelper.getSecondaryColor(this));

        btnStartInteraction.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSurvey();
            }
        }));

        // Tapping the header opens a full-screen viewer holding one MediaData, at position 0, with
        // ivImage passed along. The null and URL checks repeat at tap time because the details may
        // have changed since the listener was set; with no URL the tap does nothing.
        ivImage.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel.getSurveyDetails() != null &&
                        viewModel.getSurveyDetails().getImage() != null && !TextUtils.isEmpty(viewModel.getSurveyDetails().getImage().getUrl())) {
                    ArrayList<MediaData> mediaList = new ArrayList<>();
                    MediaData mediaData = new MediaData();
                    mediaData.setId(viewModel.getSurveyDetails().getId());
                    mediaData.setUrl(viewModel.getSurveyDetails().getImage().getUrl());
                    mediaList.add(mediaData);
                    DragToDismissActivity.start(ActivityInteractionWelcome.this, mediaList,
                            viewModel.getSurveyDetails().getId(), 0, ivImage);
                }
            }
        }));
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * An HttpException with code 401 goes to handleUnauthorized and shows no text. Any other error
     * makes the error text visible and hides the start button. For an ErrorEvent whose cause is an
     * HttpException, the messages come from that cause; if that lookup throws, they come from the
     * ErrorEvent itself. Exceptions raised while handling are logged.
     */
    public final void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                        handleUnauthorized();
                    } else {
                        // === SHOW ERROR MESSAGE ON SCREEN ====================
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        btnStartInteraction.setVisibility(View.GONE);
                        String[] errorMessages = null;
                        if (throwable instanceof ErrorEvent) {
                            try {
                                if (throwable.getCause() instanceof HttpException) {
                                    HttpException httpException = (HttpException) throwable.getCause();
                                    errorMessages = ActionHelper.getErrorMessages(ActivityInteractionWelcome.this,
                                            httpException);
                                } else {
                                    errorMessages = ActionHelper.getErrorMessages(
                                            ActivityInteractionWelcome.this,
                                            throwable);
                                }
                            } catch (Exception e1) {
                                errorMessages = ActionHelper.getErrorMessages(ActivityInteractionWelcome.this, throwable);
                            }
                        } else {
                            errorMessages = ActionHelper.getErrorMessages(ActivityInteractionWelcome.this, throwable);
                        }

                        // The message starts as an empty string, so a null result from
                        // getErrorMessages leaves the view showing empty text.
                        String errorMsg = "";

                        // Index 0 and index 1 are combined. Both non-empty are joined by a
                        // newline, for example "Server error" and "Try later" become "Server
                        // error\nTry later". Only one non-empty is used alone, and neither gives
                        // an empty message. An array shorter than two throws inside this block;
                        // the outer catch logs it and the text is left unchanged.
                        if (errorMessages != null) {
                            String errorMsg1 = errorMessages[0];
                            if (!TextUtils.isEmpty(errorMsg1)) {
                                if (!TextUtils.isEmpty(errorMessages[1])) {
                                    if (!TextUtils.isEmpty(errorMsg1)) {
                                        errorMsg = errorMsg1 + "\n" + errorMessages[1];
                                    } else {
                                        errorMsg = errorMessages[1];
                                    }
                                } else {
                                    errorMsg = errorMsg1;
                                }
                            } else if (!TextUtils.isEmpty(errorMessages[1])) {
                                errorMsg = errorMessages[1];
                            }
                        }
                        tvErrorMessage.setText(errorMsg);
                    }
                } catch (Exception e1) {
                    logException(e1);
                }
            }
        });
    }

    /**
     * LOADING shows the overlay through startSession and LOADING_COMPLETED hides it through
     * connectSession. Other states and null do nothing.
     */
    public final void observeLoadingState() {
        viewModel.getLoadingLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            startSession();
                            break;
                        case LOADING_COMPLETED:
                            connectSession();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void retryRequest() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void onReconnecting() {
    }

    /**
     * An empty title leaves the header area to the collapsing layout's own views. The back arrow
     * is a custom drawable. Both scrim colors use the toolbar background so the collapsed bar and
     * the status bar match it. A missing support action bar throws here, and initViews catches it.
     */
    public final void setupActionBar() throws Exception {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout.setContentScrimColor(getToolbarBackgroundColor());
        collapsingToolbarLayout.setStatusBarScrimColor(getToolbarBackgroundColor());
    }

    /**
     * bringToFront keeps the overlay drawn above the header and the web view while loading. It
     * does nothing before initViews, because progressLoader is still null.
     */
    @Override
    public void startSession() {
        try {
            if (progressLoader != null) {
                rlLoader.setVisibility(View.VISIBLE);
                rlLoader.bringToFront();
                progressLoader.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            logException(e1);
        }
    }

    /**
     * resultPending is cleared for every result, including cancelled ones. A result other than
     * RESULT_OK returns early and skips the superclass call. Only request code 302 is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppPreferences.resultPending = false;
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 302:
                if (data != null) {
                    try {
                        // The first user in the returned list becomes the survey's user, and
                        // details reload for that user; this shows up through observeDetails. A
                        // missing or empty list changes nothing, and exceptions are logged.
                        ArrayList<UserData> mUserDataList = data.getParcelableArrayListExtra("extra_user_list");
                        if (mUserDataList != null) {
                            if (mUserDataList.size() > 0) {
                                viewModel.getSurveyDetails().setUser(mUserDataList.get(0));
                                viewModel.loadDetailsPage(viewModel.getSurveyDetails().getId(), mUserDataList.get(0).getUserId());
                            }
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
                break;
        }

        // Only RESULT_OK results reach the superclass, after this class has handled them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The locale is applied right after super.onCreate, before any text is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionHelper.applyLocale(this, AppPreferences.getLocale(this));
        setNetworkAvailability(false);
        // Observers are registered before initViews and before any request, so the first loading,
        // detail and error emissions are seen.
        observeDetails();
        observeLoadingState();
        observeErrors();
        // The first bind uses the details the view model already has. The start button stays
        // hidden until a load delivers details.
        initViews();
        // The deep link the survey came from takes priority, then the user, then the survey id alone.
        if (viewModel.getSurveyDetails().getDeepLink() != null) {
            // For a deep link, its id and parameters go to submitForm rather than to either load
            // call.
            viewModel.submitForm(viewModel.getSurveyDetails().getDeepLink().getId(), viewModel.getSurveyDetails().getDeepLink().getParameters());
        } else if (viewModel.getSurveyDetails().getUser() != null) {
            viewModel.loadDetailsPage(viewModel.getSurveyDetails().getId(), viewModel.getSurveyDetails().getUser().getUserId());
        } else {
            viewModel.loadDetails(viewModel.getSurveyDetails().getId());
        }
    }

    /**
     * The home arrow closes this screen, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_interaction_welcome;
    }

    @Override
    public Class<SurveyFormViewModel> getViewModelClass() {
        return SurveyFormViewModel.class;
    }

    /**
     * The factory receives the application and the launching intent's extras.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new SurveyFormViewModelFactory(getApplication(), getIntentExtras());
    }

    /**
     * getExtras returns null when the intent carries no extras, so the factory may receive null.
     */
    public final Bundle getIntentExtras() {
        return getIntent().getExtras();
    }
}
