/*
 * Shows the thank-you screen after a survey is submitted and lets the user claim any reward the
 * submission earned. onCreate runs three steps in order: initViews binds views, registers a local
 * broadcast receiver, sets up the toolbar and loads a blurred header image; populateViews sets
 * what is visible from the view model's submission result; applyThemeColors tints the views with
 * the theme colors. Three fields carry the claim state: giftCardOpenPending, rewardClaimed and the
 * view model's reward claim. onClick, onBackPressed, the receiver and onActivityResult all read or
 * update them. A successful redemption can arrive either as an activity result with request code
 * 103 or as a broadcast, and both paths apply the same UI update.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.AspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.interactions.activities.SurveyResultActivity;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import interaction.viewmodel.SurveyResultViewModel;
import interaction.viewmodel.SurveyResultViewModelFactory;

import java.util.ArrayList;

import images.BitmapUtils;
import app.util.ImageLoader;

import app.util.ClickListenerWrapper;

import preferences.AppPreferences;

/**
 * The view model type set here is the one built by getViewModelFactory from the launching intent's
 * extras, and the base class exposes it as viewModel.
 */
public class SurveyThankYouActivity extends BaseActivity<SurveyResultViewModel> {

  public ListAspectRatioImageViewWithFixedWidth mediaImage;
  public TextView titleText;
  public TextView messageText;
  public TextView pointsText;
  public RelativeLayout userDetailsLayout;
  public UserProfileImageView userImage;
  public TextView userNameText;
  public TextView leaderboardText;
  public TextView summaryText;
  public TextView submissionText;
  public ImageView leaderboardIcon;
  public Button nextButton;
  public Button giftCardButton;
  public ImageView navCloseIcon;
  public LinearLayout pointLayout;
  public AspectRatioImageViewWithFixedWidth rewardImage;
  public TextView rewardMessageText;
  public ProgressBar loader;
  public Toolbar appToolbar;
  public LinearLayout leaderboardLayout;
  public LinearLayout summaryLayout;
  public LinearLayout submissionLayout;
  public LinearLayout resultLayout;
  public ImageView resultIcon;
  public TextView resultText;
  public CollapsingToolbarLayout collapsingToolbar;
  public ImageView summaryIcon;
  public ImageView submissionIcon;

  /**
   * True only while the reward is an unredeemed gift card. While it is true, the next button opens
   * the redemption screen instead of going back. The receiver or onActivityResult clears it when a
   * redemption succeeds.
   */
  public boolean giftCardOpenPending = false;
  /**
   * Kept as a field so onDestroy can unregister the same receiver that initViews registered.
   */
  public LocalBroadcastManager localBroadcastManager;
  /**
   * Set when the claim is already redeemed at population time or when a redemption succeeds.
   * onBackPressed checks it so the redeem prompt is skipped.
   */
  public boolean rewardClaimed;


  /**
   * Listens for "reward_redeemed_action", registered in initViews. It makes the same changes as
   * onActivityResult, so the screen updates whichever path reports the redemption.
   */
  public BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // Check if the intent contains the 'tangoSuccess' flag
      if (intent.hasExtra("tangoSuccess")) {
        // Get the 'tangoSuccess' value from the intent
        boolean tangoSuccess = intent.getBooleanExtra("tangoSuccess", false);

        // Only a true flag changes anything. A false or missing flag leaves the pending state and
        // the button text as they were.
        if (tangoSuccess) {
          giftCardOpenPending = false;
          rewardClaimed = true;
          nextButton.setText(getString(StringResourceIds.done));
          messageText.setVisibility(View.VISIBLE);
          messageText.setText(StringResourceIds.msg_survey_tango_claim_success);
        }
      }
    }
  };


  @Override
  public int getLayoutResId() {
    return LayoutIds.activity_survey_thank_you;
  }

  @Override
  public Class<SurveyResultViewModel> getViewModelClass() {
    return SurveyResultViewModel.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // Passes the launching intent's extras to the factory, and those extras may be null if the
    // activity was started without any.
    return new SurveyResultViewModelFactory(this.getApplication(), getIntentExtras());
  }

  @Override
  public boolean hasContent() {
    // Always reports content, whatever the view model holds.
    return true;
  }

  /**
   * These base-class callbacks for retry, reconnecting, connected, loading and permission are
   * no-ops on this screen.
   */
  @Override
  public void retryRequest() {

  }

  @Override
  public void onReconnecting() {

  }

  @Override
  public void onConnected() {

  }

  @Override
  public void setLoading(boolean loading) {

  }

  @Override
  public void onPermissionGranted(int requestCode) {

  }

  private Bundle getIntentExtras() {
    return this.getIntent().getExtras();
  }


  /**
   * Must run before populateViews and applyThemeColors, because both dereference the view fields
   * bound here.
   */
  private void initViews() {
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    // This registration is paired with the unregister in onDestroy. Registering here means a
    // broadcast can update the buttons only after they have been bound below.
    localBroadcastManager.registerReceiver(rewardReceiver, new IntentFilter("reward_redeemed_action"));
    collapsingToolbar = findViewById(ViewIds.toolbar_layout);
    RelativeLayout headerLayout = findViewById(ViewIds.rlMediaSurvey);
    appToolbar = findViewById(ViewIds.app_bar);
    loader = findViewById(ViewIds.pbLoader);
    RelativeLayout loaderLayout = findViewById(ViewIds.rlLoader);
    ProgressBar progressLoader = findViewById(ViewIds.progress_loader);
    mediaImage = findViewById(ViewIds.ivImage);
    titleText = findViewById(ViewIds.tvTitle);
    userDetailsLayout = findViewById(ViewIds.rlUserDetails);
    userImage = findViewById(ViewIds.ivImageUser);
    userNameText = findViewById(ViewIds.tvName);
    navCloseIcon = findViewById(ViewIds.ivNavClose);
    messageText = findViewById(ViewIds.tvMessage);
    rewardMessageText = findViewById(ViewIds.tvRewardMessage);
    pointLayout = findViewById(ViewIds.llPointLayout);
    pointsText = findViewById(ViewIds.tvPoints);
    rewardImage = findViewById(ViewIds.ivRewardImage);
    resultLayout = findViewById(ViewIds.llResult);
    resultIcon = findViewById(ViewIds.ivResults);
    resultText = findViewById(ViewIds.tvResult);
    summaryLayout = findViewById(ViewIds.llSummary);
    summaryIcon = findViewById(ViewIds.ivSummary);
    summaryText = findViewById(ViewIds.tvSummary);
    submissionLayout = findViewById(ViewIds.llSubmission);
    submissionIcon = findViewById(ViewIds.ivSubmission);
    submissionText = findViewById(ViewIds.tvSubmission);
    leaderboardText = findViewById(ViewIds.tvLeaderboard);
    leaderboardIcon = findViewById(ViewIds.ivLeaderboard);
    leaderboardLayout = findViewById(ViewIds.llLeaderboard);
    nextButton = findViewById(ViewIds.btnNext);
    giftCardButton = findViewById(ViewIds.btGiftCard);

    // A failure in toolbar setup is logged, and the rest of the screen is still built.
    try {
      setupToolbar();
    } catch (Exception e) {
      Utilities.Log(e);
    }
    // The header image loads only when the image object exists and its URL is non-empty. Otherwise
    // the image is hidden and the toolbar gets a solid theme color, because nothing sits behind
    // it. getSurveyDetails() is dereferenced here without a null check.
    if (viewModel.getSurveyDetails().getImage() != null) {
      if (!TextUtils.isEmpty(viewModel.getSurveyDetails().getImage().getUrl())) {
        mediaImage.setVisibility(View.VISIBLE);
        // Receives the bitmap directly instead of loading it into the view, so the bitmap can be
        // transformed and blurred before display.
        com.bumptech.glide.request.target.CustomTarget mediaImageTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            if (resource != null) {
              // The sharp transformed bitmap is shown first. Blurry then replaces it
              // asynchronously with a blurred copy, downsampled by a factor of 8 and blurred with
              // radius 10.
              mediaImage.setImageBitmap(BitmapUtils.transform(resource));
              jp.wasabeef.blurry.Blurry.with(SurveyThankYouActivity.this)
                  .async()
                  .radius(10)
                  .sampling(8)
                  .from(BitmapUtils.transform(resource))
                  .into(mediaImage);
              // The loader is hidden here only for a non-null bitmap. A failed load hides it in
              // onLoadFailed.
              loader.setVisibility(View.GONE);
            }
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            loader.setVisibility(View.GONE);
          }

          @Override
          public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            loader.setVisibility(View.VISIBLE);
          }

          // Empty, so the view keeps whatever bitmap it last received when the request is cleared.
          @Override
          public void onLoadCleared(Drawable placeholder) {

          }
        };
        ImageLoader.getInstance().load(this, viewModel.getSurveyDetails().getImage().getUrl(), mediaImageTarget);
      } else {
        mediaImage.setVisibility(View.GONE);
        appToolbar.setBackgroundColor(getToolbarBackgroundColor());
      }
    }
    else {
      mediaImage.setVisibility(View.GONE);
      appToolbar.setBackgroundColor(getToolbarBackgroundColor());
    }

    titleText.setText(viewModel.getSurveyDetails().getTitle());
    // The user block appears only when the survey details carry a user. The avatar and the name
    // label use two different name helpers.
    if (viewModel.getSurveyDetails().getUser() != null) {
      userDetailsLayout.setVisibility(View.VISIBLE);
      UserData user = viewModel.getSurveyDetails().getUser();
      userImage.setNameAndImageUrl(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImageUrl());
      userNameText.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
    } else {
      userDetailsLayout.setVisibility(View.GONE);
    }
    // The URL is checked again on click because this listener is attached even when the image was
    // hidden above. The viewer opens with a single item at index 0 and receives mediaImage as the
    // source view.
    mediaImage.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (viewModel.getSurveyDetails() != null) {
          if (viewModel.getSurveyDetails().getImage() != null) {
            if (!TextUtils.isEmpty(viewModel.getSurveyDetails().getImage().getUrl())) {
              ArrayList<MediaData> mediaData = new ArrayList<>();
              MediaData item = new MediaData();
              item.setName(viewModel.getSurveyDetails().getTitle());
              item.setUrl((viewModel.getSurveyDetails().getImage().getUrl()));
              mediaData.add(item);
              DragToDismissActivity.start(SurveyThankYouActivity.this, mediaData, viewModel.getSurveyDetails().getTitle(), 0, mediaImage);
            }
          }
        }
      }
    }));
  }

  /**
   * Declares Exception because getSupportActionBar() can return null, which would throw a
   * NullPointerException here. The caller catches and logs it.
   */
  private void setupToolbar() throws Exception {
    setSupportActionBar(appToolbar);
    getSupportActionBar().setTitle("");
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The collapsed toolbar and the status bar scrim use the same color the toolbar gets when
    // there is no header image.
    collapsingToolbar.setContentScrimColor(getToolbarBackgroundColor());
    collapsingToolbar.setStatusBarScrimColor(getToolbarBackgroundColor());
  }

  /**
   * An exception part-way through stops the remaining tint calls but is logged instead of
   * crashing. Every tile, icon and label gets the primary color, and both buttons get primary and
   * secondary colors.
   */
  private void applyThemeColors() {
    try {
      navCloseIcon.setColorFilter(getToolbarBackgroundColor());
      ThemeHelper.setButtonColors(nextButton, ThemeHelper.getPrimaryColor(this), ThemeHelper.getSecondaryColor(this));
      ThemeHelper.setBackgroundFillColor(pointsText, ThemeHelper.getPrimaryColor(this));
      ThemeHelper.setButtonColors(giftCardButton, ThemeHelper.getPrimaryColor(this), ThemeHelper.getSecondaryColor(this));
      ThemeHelper.setBackgroundFillColor(resultLayout, ThemeHelper.getPrimaryColor(this));
      ThemeHelper.setBackgroundFillColor(summaryLayout, ThemeHelper.getPrimaryColor(this));
      ThemeHelper.setBackgroundFillColor(submissionLayout, ThemeHelper.getPrimaryColor(this));
      ThemeHelper.setBackgroundFillColor(leaderboardLayout, ThemeHelper.getPrimaryColor(this));
      summaryIcon.setColorFilter(ThemeHelper.getPrimaryColor(this));
      submissionIcon.setColorFilter(ThemeHelper.getPrimaryColor(this));
      resultIcon.setColorFilter(ThemeHelper.getPrimaryColor(this));
      leaderboardIcon.setColorFilter(ThemeHelper.getPrimaryColor(this));
      resultText.setTextColor(ThemeHelper.getPrimaryColor(this));
      submissionText.setTextColor(ThemeHelper.getPrimaryColor(this));
      summaryText.setTextColor(ThemeHelper.getPrimaryColor(this));
      leaderboardText.setTextColor(ThemeHelper.getPrimaryColor(this));
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * If there is no submission result, nothing below runs. That leaves the layout's default
   * visibility and attaches no click listeners, including those for the next button and the close
   * icon.
   */
  private void populateViews() {
    if (viewModel.getSubmissionResult() != null) {
      // Remove message view
      if (!TextUtils.isEmpty(viewModel.getSubmissionResult().getMessage())) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(viewModel.getSubmissionResult().getMessage());
      } else {
        messageText.setVisibility(View.GONE);
      }

      // Remove survey icon if survey result component does not exists
      if (viewModel.getSubmissionResult().getComponents() != null && viewModel.getSubmissionResult().getComponents().getResults() != null && viewModel.getSubmissionResult().getComponents().getResults().size() > 0) {
        resultLayout.setVisibility(View.VISIBLE);
      } else {
        resultLayout.setVisibility(View.GONE);
      }

      // Remove reward component  if no reward is present
      if (viewModel.getSubmissionResult().getReward() != null) {
        if (viewModel.getSubmissionResult().getReward().getPoints() > 0) {
          rewardMessageText.setText(getString(StringResourceIds.you_received));
          rewardMessageText.setVisibility(View.GONE);
          // For example, 50 points displays as "50" with "PTS" on the next line.
          pointsText.setText(viewModel.getSubmissionResult().getReward().getPoints() + "\nPTS");
          pointLayout.setVisibility(View.VISIBLE);
          rewardImage.setVisibility(View.GONE);
        } else if (viewModel.getSubmissionResult().getReward().getRewardClaim() != null && viewModel.getSubmissionResult().getReward().getRewardClaim().isGiftCard()) {
          rewardMessageText.setText(getString(StringResourceIds.you_received_reward));
          rewardMessageText.setVisibility(View.GONE);
          giftCardButton.setVisibility(View.GONE);
          // An unredeemed gift card turns the next button into an open-gift-card action and sets
          // the pending flag. An already redeemed one sets rewardClaimed, so back navigation is
          // not intercepted.
          if (!viewModel.getSubmissionResult().getReward().getRewardClaim().isRedeemed()) {
            nextButton.setText(getString(StringResourceIds.open_giftcard));
            giftCardOpenPending = true;
          } else {
            giftCardOpenPending = false;
            rewardClaimed = true;
          }
          pointLayout.setVisibility(View.GONE);
          rewardImage.setVisibility(View.GONE);
        } else if (viewModel.getSubmissionResult().getReward().getRewardClaim() != null) {
          // With a name, the text becomes the "you received" string, a space, and the name.
          // Without a name, only the string is used.
          if (!TextUtils.isEmpty(viewModel.getSubmissionResult().getReward().getRewardClaim().getName())) {
            rewardMessageText.setText(getString(StringResourceIds.you_received) + " " + viewModel.getSubmissionResult().getReward().getRewardClaim().getName());
          } else {
            rewardMessageText.setText(getString(StringResourceIds.you_received));
          }
          rewardMessageText.setVisibility(View.GONE);
          pointLayout.setVisibility(View.GONE);
          try {
            // A failure while loading the reward image is logged, and the rest of populateViews
            // still runs.
            loadRewardImage();
          } catch (Exception e) {
            Utilities.Log(e);
          }
        } else {
          rewardMessageText.setVisibility(View.GONE);
          pointLayout.setVisibility(View.GONE);
          rewardImage.setVisibility(View.GONE);
        }
      } else {
        rewardMessageText.setVisibility(View.GONE);
        pointLayout.setVisibility(View.GONE);
        rewardImage.setVisibility(View.GONE);
      }

      // Remove Components if those do not exists
      if (viewModel.getSubmissionResult() != null && viewModel.getSubmissionResult().getComponents() != null) {
        // The three component flags each switch one tile. With no components object, all three
        // tiles are hidden.
        if (viewModel.getSubmissionResult().getComponents().isSummaryEnabled()) {
          summaryLayout.setVisibility(View.VISIBLE);
        } else {
          summaryLayout.setVisibility(View.GONE);
        }
        if (viewModel.getSubmissionResult().getComponents().isSubmissionEnabled()) {
          submissionLayout.setVisibility(View.VISIBLE);
        } else {
          submissionLayout.setVisibility(View.GONE);
        }
        if (viewModel.getSubmissionResult().getComponents().isLeaderboardEnabled()) {
          leaderboardLayout.setVisibility(View.VISIBLE);
        } else {
          leaderboardLayout.setVisibility(View.GONE);
        }
      } else {
        leaderboardLayout.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        submissionLayout.setVisibility(View.GONE);
      }

      leaderboardLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          // The leaderboard screen gets the survey id, plus the survey title as its label when a
          // title exists, and a fixed type of 0.
          bundle.putInt("extra_leader_board_survey_id", viewModel.getSubmissionResult().getSurveyId());
          if (viewModel.getSurveyDetails() != null && !TextUtils.isEmpty(viewModel.getSurveyDetails().getTitle())) {
            bundle.putString("extra_label", viewModel.getSurveyDetails().getTitle());
          }
          bundle.putInt("extra_leader_board_type", 0);
          AppContentActivity.start(SurveyThankYouActivity.this, AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, bundle);
        }
      }));

      summaryLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          // The summary and submission screens both receive the whole survey details parcelable
          // and differ only in the screen type.
          bundle.putParcelable("survey_details", viewModel.getSurveyDetails());
          AppContentActivity.start(SurveyThankYouActivity.this, AppContentActivity.ScreenType.SURVEY_SUMMARY, bundle);
        }
      }));


      submissionLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          bundle.putParcelable("survey_details", viewModel.getSurveyDetails());
          AppContentActivity.start(SurveyThankYouActivity.this, AppContentActivity.ScreenType.SURVEY_SUBMISSION, bundle);
        }
      }));

      // These three views share one handler, and onClick tells them apart by comparing the clicked
      // view to each field.
      navCloseIcon.setOnClickListener(new ClickListenerWrapper(SurveyThankYouActivity.this::onClick));
      nextButton.setOnClickListener(new ClickListenerWrapper(SurveyThankYouActivity.this::onClick));
      giftCardButton.setOnClickListener(new ClickListenerWrapper(SurveyThankYouActivity.this::onClick));

      resultLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The results screen receives both the submission result and the survey details.
          SurveyResultActivity.launch(SurveyThankYouActivity.this, viewModel.getSubmissionResult(), viewModel.getSurveyDetails());
        }
      }));
    }
  }

  /**
   * Does nothing unless the reward, its claim and the claim's image all exist, so rewardImage then
   * keeps its layout visibility. An empty URL hides the image.
   */
  private void loadRewardImage() throws Exception {

    if (viewModel.getSubmissionResult().getReward() != null && viewModel.getSubmissionResult().getReward().getRewardClaim() != null && viewModel.getSubmissionResult().getReward().getRewardClaim().getImage() != null) {
      RewardClaim rewardClaim = viewModel.getSubmissionResult().getReward().getRewardClaim();
      if (!TextUtils.isEmpty(rewardClaim.getImage().getUrl())) {
        rewardImage.setVisibility(View.VISIBLE);
        // The aspect ratio is boxed, so the null check must come before the unboxing comparison.
        // Only a positive value, such as 1.5, is applied.
        if (rewardClaim.getImage().getAspectRatio() != null && rewardClaim.getImage().getAspectRatio() > 0) {
          rewardImage.setAspectRatio(rewardClaim.getImage().getAspectRatio());
        }
        com.bumptech.glide.request.target.CustomTarget rewardTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            if (resource != null) {
              rewardImage.setImageBitmap(BitmapUtils.transform(resource));
            }
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // A failed download hides the reward image instead of leaving an empty frame.
            rewardImage.setVisibility(View.GONE);
          }

          @Override
          public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
          }

          // Empty, so a cleared request leaves the last bitmap in place.
          @Override
          public void onLoadCleared(Drawable placeholder) {

          }
        };
        ImageLoader.getInstance().load(this, rewardClaim.getImage().getUrl(), rewardTarget);
      } else {
        rewardImage.setVisibility(View.GONE);
      }
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Applies the same state change as rewardReceiver, but only for request code 103 with
    // RESULT_OK.
    super.onActivityResult(requestCode, resultCode, data);
    // 103 is the request code used when opening the Tango reward screen
    if (requestCode == 103 && resultCode == RESULT_OK) {
      // The result must carry a true success flag. A missing intent or a false flag leaves the
      // screen unchanged.
      if (data != null && data.hasExtra("tangoSuccess") && data.getBooleanExtra("tangoSuccess", false)) {
        giftCardOpenPending = false;
        rewardClaimed = true;
        nextButton.setText(getString(StringResourceIds.done));
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(StringResourceIds.msg_survey_tango_claim_success);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back is intercepted only when the claim has a non-empty redeem URL and has not been claimed
    // in this session or marked redeemed. Every other case leaves normally.
    if (viewModel.getSubmissionResult() != null && viewModel.getSubmissionResult().getReward() != null && viewModel.getSubmissionResult().getReward().getRewardClaim() != null && !TextUtils.isEmpty(viewModel.getSubmissionResult().getReward().getRewardClaim().getRedeemUrl())) {
      if (rewardClaimed || viewModel.getSubmissionResult().getReward().getRewardClaim().isRedeemed()) {
        super.onBackPressed();
      } else {
        String message = "";
        String negative = "";
        // When the survey names a user, the prompt includes that user's first name and the
        // negative label is empty. Otherwise a generic prompt with a "do it later" option is used.
        if (viewModel.getSurveyDetails().getUser() != null) {
          message = getString(StringResourceIds.redeem_msg_reportee_flow, viewModel.getSurveyDetails().getUser().getFirstName());
          negative = "";
        } else {
          message = getString(StringResourceIds.alert_message_reward_claim_on_survey_thank_you);
          negative = getString(StringResourceIds.do_it_later);
        }

        ActionHelper.showAlertDialog(this, new ActionHelper.AlertDialogListener() {
          @Override
          public void onPositiveClick() {
            Bundle bundle = new Bundle();
            bundle.putString("extra_url", viewModel.getSubmissionResult().getReward().getRewardClaim().getRedeemUrl());
            bundle.putInt("extra_id", viewModel.getSubmissionResult().getReward().getRewardClaim().getId());
            // Request code 103 makes the redemption outcome come back through onActivityResult.
            AppContentActivity.startForResult(SurveyThankYouActivity.this, AppContentActivity.ScreenType.TANGO_REWARD, bundle, 103);
          }

          @Override
          public void onNegativeClick() {
            Toast.makeText(SurveyThankYouActivity.this, getString(StringResourceIds.msg_survey_reward_claim_later), Toast.LENGTH_SHORT).show();
            // finish() closes the screen directly instead of calling onBackPressed again, which
            // would show the prompt a second time.
            finish();
          }
        }, "", message, getString(StringResourceIds.redeem), negative, ThemeHelper.getPrimaryColor(this));
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View view) {
    // The next button opens redemption for a result only while a gift card is pending and still
    // unredeemed. In every other case it goes through onBackPressed, which may show the redeem
    // prompt.
    if (view == nextButton) {
      if (giftCardOpenPending && viewModel.getSubmissionResult().getReward() != null && viewModel.getSubmissionResult().getReward().getRewardClaim() != null && !viewModel.getSubmissionResult().getReward().getRewardClaim().isRedeemed()) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", viewModel.getSubmissionResult().getReward().getRewardClaim().getRedeemUrl());
        bundle.putInt("extra_id", viewModel.getSubmissionResult().getReward().getRewardClaim().getId());
        AppContentActivity.startForResult(SurveyThankYouActivity.this, AppContentActivity.ScreenType.TANGO_REWARD, bundle, 103);
      } else {
        onBackPressed();
      }
    } else if (view == navCloseIcon) {
      onBackPressed();
    } else if (view == giftCardButton) {
      // The gift-card button starts redemption without requesting a result. For this path
      // onActivityResult is not called, and only the broadcast receiver can update the screen.
      if (viewModel.getSubmissionResult().getReward() != null && viewModel.getSubmissionResult().getReward().getRewardClaim() != null && !TextUtils.isEmpty(viewModel.getSubmissionResult().getReward().getRewardClaim().getRedeemUrl())) {
        if (!viewModel.getSubmissionResult().getReward().getRewardClaim().isRedeemed()) {
          Bundle bundle = new Bundle();
          bundle.putString("extra_url", viewModel.getSubmissionResult().getReward().getRewardClaim().getRedeemUrl());
          bundle.putInt("extra_id", viewModel.getSubmissionResult().getReward().getRewardClaim().getId());
          AppContentActivity.start(SurveyThankYouActivity.this, AppContentActivity.ScreenType.TANGO_REWARD, bundle);
        } else {
          // An already redeemed claim only shows a toast, and the screen stays open.
          Toast.makeText(SurveyThankYouActivity.this, getResources().getString(StringResourceIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before the three setup steps. Those steps must keep this order, because
    // populateViews and applyThemeColors depend on the fields that initViews binds.
    ActionHelper.applyTheme(this, AppPreferences.getThemeStyle(SurveyThankYouActivity.this));
    initViews();
    populateViews();
    applyThemeColors();
  }

  @Override
  public void onDestroy() {
    // Unregisters the receiver so no broadcast reaches this activity after it is destroyed.
    localBroadcastManager.unregisterReceiver(rewardReceiver);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    // The toolbar's up arrow goes through onBackPressed, so it hits the same redeem prompt as the
    // system back key. The superclass result is still returned.
    if (itemId == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(menuItem);
  }


}
