/*
 * Runs one survey interaction on screen. The questions come from the view model's interaction and
 * are shown in a NoSwipeViewPager, with a step bar that counts only non-INFO questions and a timer
 * that ticks every 100 ms from creation. When startSubmission is called, the timer stops, the
 * sizes of pending media files are summed, and checkAndUploadMedia uploads media answers one at a
 * time. Each file first gets a signed URL from the API, then FileMediaUploader sends it, and its
 * result returns through LiveData to onUploadResult, which records the media id and runs the check
 * again. Once no file is left, submitSurvey sends every answer through the view model, and a
 * non-null result opens the thank-you screen and closes this one. The submitting flag blocks a
 * second run while work is in flight, and it is cleared when an upload fails, an error arrives or
 * no answer was given.
 */
package com.cybenex.interactions.NewInteraction;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.new_models.UploadedMediaResult;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.customview.NoSwipeViewPager;
import com.cybenex.interactions.NewInteraction.customview.NumberProgressBar;
import com.cybenex.interactions.NewInteraction.fragments.QuestionFragment;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.interactions.views.PieProgress;
import com.cybenex.network.FileMediaUploader;
import com.cybenex.network.LoadingState;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import api.ApiClient;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import app.util.ClickListenerWrapper;

import display.DisplayUtils;

import errors.ErrorEvent;
import errors.ErrorType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import enums.UploadOwnerType;

import navigation.NavigationHelper;

import preferences.AppPreferences;

import survey.QuestionType;
import survey.SurveyPagerAdapter;

import tracking.ApiCallTracker;

import upload.UploadMediaRequest;
import upload.UploadedMediaResult2;

import viewmodel.SurveyViewModel;
import viewmodel.SurveyViewModelFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The overridden page, submission and upload methods below are the entry points that the two
 * implemented interfaces let other components call.
 */
public class SurveyActivity extends BaseActivity<SurveyViewModel> implements QuestionFragment.SurveyPageListener, MediaUploadItemView.UploadCallback {

    private ImageView backButton, takeAgainIcon, leaderboardIcon, resultsIcon;
    /**
     * This field is static, so one count is shared by every instance in the process; it only
     * numbers the debug log lines written when an upload starts.
     */
    private static int uploadAttempts = 1;
    private LinearLayout userDetailsLayout;
    private TextView interactionTitle, timerText, progressTitle, takeAgainText, leaderboardText, summaryText;
    private UserProfileImageView userImage;
    private TextView userName;
    private PieProgress progressRing;

    private LinearLayout leaderboardButton, takeAgainButton, summaryButton;
    private NoSwipeViewPager viewPager;
    private SurveyPagerAdapter pagerAdapter;
    private NavigationHelper navigationHelper = new NavigationHelper(this);
    /**
     * submitting is true from startSubmission until a failure or a result resets it. submitted
     * turns true only once a result arrives, and after that the back arrow leaves without the
     * confirmation dialog.
     */
    private boolean submitting = false;
    private boolean submitted = false;

    /**
     * startTime is set when the timer starts. elapsedTime is refreshed on each tick and stops
     * changing once stopTimer runs, so the submitted value is the time up to the submit tap.
     */
    private long startTime;
    private long elapsedTime;
    /**
     * Handler() binds to the looper of the thread that creates it, so the timer runnable runs on
     * the activity's own thread.
     */
    private Handler handler = new Handler();
    private LinearLayout progressContainer;
    private RelativeLayout interactionDetails, uploadDetails;
    private LinearLayout topLayout;
    private NumberProgressBar stepProgress;
    private TextView questionNumberText;
    /**
     * Number of non-INFO questions, used as the maximum of the step bar and as the denominator of
     * the question counter.
     */
    int answerableCount;
    /**
     * Byte totals for the upload ring: totalUploadSize is summed before any upload starts, and
     * uploadedBytes grows with each increment the uploader reports.
     */
    private long totalUploadSize;
    private long uploadedBytes;
    /**
     * Maps a question id to the local file path of each media answer still waiting for upload;
     * calculateTotalUploadSize fills it.
     */
    HashMap<Integer, String> pendingUploads = new HashMap<>();
    /**
     * Last computed upload percentage, read by updateUploadProgress.
     */
    int uploadPercent;
    /**
     * Scratch fields that updateTimerText overwrites on every tick.
     */
    long seconds;
    long minutes;
    long hours;
    String hoursText;
    String minutesText;
    String secondsText;
    String millisText;
    /**
     * Result of the latest file upload. The uploader callbacks write it and the upload-done
     * observer reads it; null means that upload failed.
     */
    UploadedMediaResult uploadResult;
    /**
     * The upload in progress; onMediaUploaded and onUploadResult use it to find the question the
     * finished file belongs to.
     */
    UploadMediaType currentUploadType;
    /**
     * Each run computes the time since startTime, redraws the timer and posts itself again 100 ms
     * later, so it keeps ticking until stopTimer removes it.
     */
    Runnable timerRunnable = new Runnable() {
        public void run() {
            try {
                elapsedTime = System.currentTimeMillis() - startTime;
                updateTimerText(elapsedTime);
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * progressLiveData carries upload percentages to the observers. uploadDoneLiveData signals
     * that one file finished, successfully or not, and resetUploadLiveData replaces it on each
     * submission.
     */
    private MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> uploadDoneLiveData = new MutableLiveData<>();

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_survey;
    }

    @Override
    public Class<SurveyViewModel> getViewModelClass() {
        return SurveyViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the launch intent's extras to the factory, together with the application and this
        // activity.
        return new SurveyViewModelFactory(getApplication(), this, getIntent().getExtras());
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Called when the signed URL request or a file upload fails. Clearing submitting lets the user
     * tap submit again, and the title and ring switch to the error colour.
     */
    @Override
    public void onUploadFailed() {
        submitting = false;
        progressTitle.setText(getResources().getString(StringResourceIds.something_went_wrong));
        progressTitle.setTextColor(ContextCompat.getColor(this, ColorIds.color_anonymous_bg));
        progressRing.setStrokeColor(ContextCompat.getColor(this, ColorIds.color_anonymous_bg));
        progressRing.setTickColor(ContextCompat.getColor(this, ColorIds.color_anonymous_bg));
    }

    @Override
    public void retryRequest() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews reads viewModel, so it runs after the base onCreate. applyThemeColors in turn
        // needs the views that initViews binds.
        super.onCreate(savedInstanceState);

        initViews();
        applyThemeColors();
        observeSubmissionState();
        observeLoadingState();
        observeSurveyResult();
        // If attaching the error observer throws, submitting is cleared and creation goes on
        // without that observer.
        try {
            observeErrors();

        } catch (Exception e) {
            submitting = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending timer tick so the handler stops running the runnable once the screen
        // is destroyed.
        stopTimer();
    }

    private void initViews() {
        topLayout = findViewById(ViewIds.llTop);
        interactionDetails = findViewById(ViewIds.rlInteractionDetails);
        viewPager = findViewById(ViewIds.viewPager);
        userDetailsLayout = findViewById(ViewIds.rlUserDetails);
        userImage = findViewById(ViewIds.ivImageUser);
        userName = findViewById(ViewIds.tvName);

        progressRing = findViewById(ViewIds.pieProgress);
        LinearLayout surveyMenusCont = findViewById(ViewIds.llMenus);
        progressTitle = findViewById(ViewIds.tvProgressTitle);
        TextView progressDescription = findViewById(ViewIds.tvProgressDescription);
        leaderboardButton = findViewById(ViewIds.llLeaderboard);
        takeAgainButton = findViewById(ViewIds.llTakeAgain);
        summaryButton = findViewById(ViewIds.llSummary);
        takeAgainIcon = findViewById(ViewIds.ivTakeAgain);
        takeAgainText = findViewById(ViewIds.tvTakeAgain);
        leaderboardIcon = findViewById(ViewIds.ivLeaderboard);
        leaderboardText = findViewById(ViewIds.tvLeaderboard);
        resultsIcon = findViewById(ViewIds.ivResults);
        summaryText = findViewById(ViewIds.tvSummary);

        viewPager = findViewById(ViewIds.viewPager);
        timerText = findViewById(ViewIds.mTxtTimer);
        backButton = findViewById(ViewIds.ivBack);
        // Before a result has arrived, the back arrow goes through onBackPressed and its exit
        // dialog; after a result, it leaves the activity directly.
        if (backButton != null)
            backButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (submitted) {
                        exitSurveyActivity();
                    } else
                        onBackPressed();
                }
            }));

        progressContainer = findViewById(ViewIds.llProgressContainer);
        uploadDetails = findViewById(ViewIds.rlUploadDetails);

        interactionTitle = findViewById(ViewIds.tvInteractionTitle);
        stepProgress = findViewById(ViewIds.stepProgressView);
        questionNumberText = findViewById(ViewIds.tvQuestionNumberDetails);
        // The step bar hides its own percentage text. Its reached part is white and its unreached
        // part transparent, both 15 dp high, so only the filled progress shows.
        stepProgress.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        stepProgress.setReachedBarColor(ContextCompat.getColor(this, ColorIds.white));
        stepProgress.setReachedBarHeight(DisplayUtils.dpToPx(this, 15.0F));
        stepProgress.setUnreachedBarHeight(DisplayUtils.dpToPx(this, 15.0F));
        stepProgress.setUnreachedBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        // The built-in action bar is hidden, and the header views in the layout take the toolbar
        // colours instead.
        getSupportActionBar().hide();

        // A colour of 0 counts as not set, so the layout keeps its own background.
        if (getToolbarBackgroundColor() != 0) {
            topLayout.setBackgroundColor(getToolbarBackgroundColor());
            interactionDetails.setBackgroundColor(getToolbarBackgroundColor());
        }

        // When a foreground colour is set, the title, timer, counter, back arrow, reached bar and
        // progress frame all use it.
        if (getToolbarForegroundColor() != 0) {
            interactionTitle.setTextColor(getToolbarForegroundColor());
            timerText.setTextColor(getToolbarForegroundColor());
            interactionTitle.setText(viewModel.getInteraction().getTitle());
            questionNumberText.setTextColor(getToolbarForegroundColor());
            Drawable backDrawable = ContextCompat.getDrawable(this, DrawableRes.ic_nav_back);
            // mutate gives this drawable its own state, so tinting it does not recolour other uses
            // of the same resource.
            backDrawable.mutate();
            DrawableCompat.setTint(backDrawable.mutate(), getToolbarForegroundColor());
            backButton.setImageDrawable(backDrawable);
            stepProgress.setReachedBarColor(getToolbarForegroundColor());

            ThemeHelper.setBackgroundStrokeColor(progressContainer, getToolbarForegroundColor());
        }

        // Only interactions whose type equals 11 show the timer. startTimer still runs for every
        // type, so elapsed time is submitted either way.
        if (viewModel.getInteraction().getType() == 11)
            timerText.setVisibility(View.VISIBLE);
        else
            timerText.setVisibility(View.GONE);
        startTimer();
        setupUserDetails();


        // The adapter is built from the same question list that onPageSelected indexes by page
        // position.
        pagerAdapter = new SurveyPagerAdapter(getSupportFragmentManager(), viewModel.getInteraction().getAllQuestions());
        viewPager.setAdapter(pagerAdapter);
        if (viewModel.getInteraction().getAllQuestions().size() > 0) {
            countAnswerableQuestions();
            // A limit equal to the question count keeps the fragment of every page alive on both
            // sides of the current one, so no page is destroyed while paging back and forth.
            viewPager.setOffscreenPageLimit(viewModel.getInteraction().getAllQuestions().size());
            stepProgress.setVisibility(View.VISIBLE);
            // Example: with five questions whose first is INFO, answerableCount is 4 and the
            // counter shows 0/4. If the first question is answerable, the counter starts at 1/4,
            // because the current item is 0 here.
            if (viewModel.getInteraction().getAllQuestions().get(0).getQuestionType() != QuestionType.INFO) {
                updateQuestionProgress(viewPager.getCurrentItem() + 1);
            } else
                updateQuestionProgress(0);

            stepProgress.setMax(answerableCount);
        } else
            stepProgress.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // INFO pages leave the counter as it was. Other pages show the question's own
                // number rather than the page index.
                if (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() != QuestionType.INFO) {
                    updateQuestionProgress(viewModel.getInteraction().getAllQuestions().get(i).getQuestionNumber());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    /**
     * Media and signature answers are the two kinds that carry a file to upload.
     */
    private boolean isMediaQuestion(QuestionModel questionModel) {
        return questionModel.getQuestionType() == QuestionType.MEDIA || questionModel.getQuestionType() == QuestionType.SIGNATURE;
    }

    private void observeErrors() throws Exception {
        // Any error from the view model ends the survey: the flag is cleared, handleError receives
        // the throwable and the activity finishes.
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                submitting = false;
                handleError(throwable);
                finish();
            }
        });
    }

    private void observeLoadingState() throws NullPointerException {
        // Exceptions thrown while reacting to a loading state are logged and not rethrown, so the
        // observer stays attached.
        viewModel.getLoadingLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingEvent) {
                try {
                    handleLoadingState(loadingEvent);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    private void observeMediaUpload() {
        // A fresh LiveData is taken first. A new observer on a LiveData that already holds a value
        // receives that value at once, which would replay an earlier upload's signal.
        resetUploadLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                Utilities.logDebug("survey_media", "observeMediaUpload" + System.currentTimeMillis());
                // Reads the uploadResult field, which the uploader callback sets before it posts
                // the signal.
                onUploadResult(uploadResult);

            }


        });
    }

    private void observeUploadProgress() {
        // Each posted percentage reveals the upload panel and moves the ring.
        getProgressLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                updateUploadProgress(result);

            }


        });
    }

    private void observeSubmissionState() throws NullPointerException {
        viewModel.getSubmissionLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingEvent) {
                try {
                    handleSubmissionState(loadingEvent);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    private void observeSurveyResult() {
        // Null results are ignored. A non-null result marks the survey as submitted, opens the
        // thank-you screen with the result and the interaction as extras, and finishes this
        // activity.
        viewModel.getResultLiveData().observe(this, new Observer<SurveyResultModel>() {
            @Override
            public void onChanged(SurveyResultModel surveyResultModel) {
                try {

                    if (surveyResultModel != null) {
                        submitted = true;
                        submitting = false;
                        Intent resultIntent = new Intent(SurveyActivity.this, SurveyThankYouActivity.class);
                        resultIntent.putExtra("submission_result", surveyResultModel);
                        resultIntent.putExtra("SURVEY_DATA_RESULT", viewModel.getInteraction());
                        startActivity(resultIntent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only LOADING_STARTED and LOADING_COMPLETED lead to an action; every other state is ignored.
     */
    private void handleLoadingState(LoadingState loadingState) throws Exception {

        switch (loadingState) {
            case LOADING_STARTED:
                startSession();
                break;
            case LOADING_COMPLETED:
                connectSession();
                break;
            default:
                break;
        }
    }

    /**
     * The submission stream signals its start with LOADING rather than LOADING_STARTED; every
     * other state except LOADING_COMPLETED is ignored.
     */
    private void handleSubmissionState(LoadingState loadingState) throws Exception {

        switch (loadingState) {

            case LOADING:
                startSession();
                break;
            case LOADING_COMPLETED:
                connectSession();
                break;
            default:
                break;
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, 62 min and 1 h. After the modulo steps the parts are 5, 2
     * and 1, padded to 01:02:05. Hours are not wrapped, so 100 hours or more print in full.
     */
    private void updateTimerText(float millis) throws Exception {

        seconds = (long) (millis / 1000);
        minutes = (long) ((float) (seconds / 60f));
        hours = (long) ((float) (minutes / 60f));

        seconds = seconds % 60;
        secondsText = String.valueOf(seconds);
        // Zero would print as 0, so it becomes two zeros; values from 1 to 9 get a leading zero
        // below.
        if (seconds == 0) {
            secondsText = "00";
        }
        if (seconds < 10 && seconds > 0) {
            secondsText = "0" + secondsText;
        }
        minutes = minutes % 60;
        minutesText = String.valueOf(minutes);
        if (minutes == 0) {
            minutesText = "00";
        }
        if (minutes < 10 && minutes > 0) {
            minutesText = "0" + minutesText;
        }

        hoursText = String.valueOf(hours);
        if (hours == 0) {
            hoursText = "00";
        }
        if (hours < 10 && hours > 0) {
            hoursText = "0" + hoursText;
        }


        millisText = String.valueOf((long) millis);
        if (millisText.length() == 2) {
            millisText = "0" + millisText;
        }
        if (millisText.length() <= 1) {
            millisText = "000";
        }
        // Keeps the third digit from the end, e.g. "3725400" gives "4".
        millisText = millisText.substring(millisText.length() - 3, millisText.length() - 2);

        timerText.setText(hoursText + ":" + minutesText + ":" + secondsText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes without the exit dialog, and the base handler still runs
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls the base onBackPressed directly, which skips the confirmation dialog in this class's
     * override.
     */
    private void exitSurveyActivity() {
        super.onBackPressed();
    }

    private void startTimer() {
        try {
            startTime = System.currentTimeMillis();
            // Removing the callbacks first means a second start never leaves two tick chains
            // running.
            handler.removeCallbacks(timerRunnable);
            handler.postDelayed(timerRunnable, 0);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void stopTimer() {
        try {
            if (handler != null)
                handler.removeCallbacks(timerRunnable);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void startSubmission() {
        try {

            if (!submitting) {
                submitting = true;
                // Stopping the timer first freezes elapsedTime for the submission. The observers
                // are attached before any upload can post, and the total size is summed before the
                // first progress report divides by it.
                stopTimer();
                observeUploadProgress();
                observeMediaUpload();
                calculateTotalUploadSize();
                checkAndUploadMedia();


            }
        } catch (Exception error) {
            submitting = false;
            error.printStackTrace();
        }
    }

    private void checkAndUploadMedia() {
        // Runs once per submit tap and again after every finished upload. Each pass checks that at
        // least one question holds an answer, starts the first pending file upload it finds, and
        // submits only when no file is left. With a null or empty question list, nothing happens.
        if (viewModel.getInteraction().getAllQuestions() != null && viewModel.getInteraction().getAllQuestions().size() > 0) {
            // hasFileToUpload means an upload was started on this pass, isOpenedQuestionAnswerable
            // means some question has an answer, and onlyOpenedQuestionsSurvey stays true only
            // while every question seen is INFO.
            boolean hasFileToUpload = false;
            boolean isOpenedQuestionAnswerable = false;
            boolean onlyOpenedQuestionsSurvey = true;

            Utilities.logDebug("survey_media", "checkAndUploadMedia before for" + System.currentTimeMillis());

            for (int i = 0; i < viewModel.getInteraction().getAllQuestions().size(); i++) {
                if (viewModel.getInteraction().getAllQuestions().get(i) != null) {

                    // A media answer counts when it has a local file path or a media id other than
                    // 0. A signature answer counts when it has a file path or any non-null media
                    // id.
                    if ((viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.MEDIA && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && (!TextUtils.isEmpty(viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getFilePath()) || (viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getMediaId() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getMediaId() != 0)) && !isOpenedQuestionAnswerable) || (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.SIGNATURE && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && (!TextUtils.isEmpty(viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getFilePath()) || viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getMediaId() != null) && !isOpenedQuestionAnswerable)) {
                        isOpenedQuestionAnswerable = true;
                    } else if ((viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.OPTION_LIST && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getOptionIds() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getOptionIds().size() > 0 && !isOpenedQuestionAnswerable) || (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.ITEM_LIST && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getItemIds() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getItemIds().size() > 0 && !isOpenedQuestionAnswerable) || (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.CHOICE_LIST && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getChoiceIds() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getChoiceIds().size() > 0 && !isOpenedQuestionAnswerable) || (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.SINGLE_CHOICE || viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.MULTIPLE_CHOICE || viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.DROPDOWN) && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getAnswerIds() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getAnswerIds().size() > 0 && !isOpenedQuestionAnswerable || (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.RATING_WITH_COMMENT || viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() == QuestionType.CHOICE_WITH_COMMENT) && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && (viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getAnswerIds() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getAnswerIds().size() > 0 || !TextUtils.isEmpty(viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getComment())) && !isOpenedQuestionAnswerable || viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && !TextUtils.isEmpty(viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getSignature()) && !isOpenedQuestionAnswerable) {
                        // Reached when an option, item, choice or answer id list is non-empty,
                        // when a rating or choice with comment has ids or a comment, or when any
                        // question has signature text.
                        isOpenedQuestionAnswerable = true;
                    }

                    if (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() != QuestionType.INFO && onlyOpenedQuestionsSurvey) {
                        onlyOpenedQuestionsSurvey = false;
                    }
                }

                // A media id of exactly 0 marks a file answer that is not yet uploaded; a null id
                // is skipped here.
                if (isMediaQuestion(viewModel.getInteraction().getAllQuestions().get(i)) && viewModel.getInteraction().getAllQuestions().get(i) != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getMediaId() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getMediaId() == 0) {
                    try {
                        if (!TextUtils.isEmpty(viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getFilePath())) {

                            hasFileToUpload = true;
                            // The owner type depends on the question's kind through
                            // getUploadMediaType, and the path list holds only this answer's file.
                            UploadMediaType mediaObj = new UploadMediaType(UploadOwnerType.SURVEY, getUploadMediaType(viewModel.getInteraction().getAllQuestions().get(i)), getString(StringResourceIds.survey_list));
                            ArrayList<String> filePaths = new ArrayList<>();
                            mediaObj.setQuestionId(viewModel.getInteraction().getAllQuestions().get(i).getId());
                            filePaths.add(viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getFilePath());
                            mediaObj.setFilePaths(filePaths);
                            uploadMediaToServer(mediaObj, mediaObj.getTargetType().getValue());
                            Utilities.logDebug("survey_media", "checkAndUploadMedia started uploading: " + viewModel.getInteraction().getAllQuestions().get(i).getId());

                            // One file at a time; the upload result runs this check again
                            break;
                        } else {
                            // A pending media answer without a file has nothing to upload, so its
                            // uploaded URL is cleared and the loop goes on.
                            viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().setUploadedUrl(null);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);

                    }
                }
            }
            Utilities.logDebug("survey_media", "checkAndUploadMedia after for" + System.currentTimeMillis());
            // If the survey has at least one non-INFO question but none is answered, submission
            // stops with a message and the flag is cleared so the user can try again.
            if (!onlyOpenedQuestionsSurvey) {

                if (!isOpenedQuestionAnswerable) {
                    showSnackbar(getString(StringResourceIds.err_survey_submmission));
                    submitting = false;
                    Utilities.logDebug("survey_media", "checkAndUploadMedia show Error" + System.currentTimeMillis());
                    return;
                }
            }
            // When an upload was started, submission waits for onUploadResult to run this method
            // again.
            if (!hasFileToUpload) {
                submitSurvey();
                Utilities.logDebug("survey_media", "checkAndUploadMedia start submission details" + System.currentTimeMillis());
            }
        }
    }

    /**
     * Builds the request from every question that has an answer object, in question order;
     * questions without one are left out.
     */
    private void submitSurvey() {
        try {
            SurveySubmissionModel submissionModel = new SurveySubmissionModel();

            if (viewModel.getInteraction().getUser() != null) {
                submissionModel.setUserId(viewModel.getInteraction().getUser().getId());
            }

            ArrayList<AnswerSubmissionModel> answersList = new ArrayList<>();

            for (int i = 0; i < viewModel.getInteraction().getAllQuestions().size(); i++) {
                if (viewModel.getInteraction().getAllQuestions().get(i) != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null) {
                    try {
                        AnswerSubmissionModel answerSubmissionModel = viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission();
                        int type = viewModel.getInteraction().getAllQuestions().get(i).getQuestionType();
                        // For media and signature answers, the local fields are cleared, which
                        // leaves the media id and uploaded URL that the upload set.
                        if (type == QuestionType.MEDIA || type == QuestionType.SIGNATURE) {
                            answerSubmissionModel.setTextAnswer(null);
                            answerSubmissionModel.setSelectedOptions(null);
                            answerSubmissionModel.setComment(null);
                            answerSubmissionModel.setSignature(null);
                            answerSubmissionModel.setFilePath(null);
                        }

                        answersList.add(answerSubmissionModel);
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            }


            submissionModel.setAnswers(answersList);
            // The language falls back to en when the preference is empty or null.
            if (!TextUtils.isEmpty(AppPreferences.getLanguage(this))) {
                submissionModel.setLanguage(AppPreferences.getLanguage(this));
            } else
                submissionModel.setLanguage("en");
            // Elapsed time is sent in whole seconds, truncated: 125900 ms is sent as 125. An
            // elapsed time of zero leaves the field unset.
            if (elapsedTime != 0) {
                submissionModel.setElapsedSeconds(elapsedTime / 1000);
            }
            // The outcome arrives through the result, submission-state and error observers.
            viewModel.submitAnswers(viewModel.getInteractionId(), submissionModel);
        } catch (Exception e) {
            Utilities.Log(e);

        }
    }

    /**
     * Sums the file sizes of all media answers whose media id is 0 and records each one in
     * pendingUploads. The sum is added to totalUploadSize rather than assigned. A file whose size
     * lookup throws is logged and left out of both.
     */
    private long calculateTotalUploadSize() throws Exception {

        if (viewModel.getInteraction().getAllQuestions() != null && viewModel.getInteraction().getAllQuestions().size() > 0) {

            for (int i = 0; i < viewModel.getInteraction().getAllQuestions().size(); i++) {

                if (isMediaQuestion(viewModel.getInteraction().getAllQuestions().get(i)) && viewModel.getInteraction().getAllQuestions().get(i) != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getMediaId() != null && viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getMediaId() == 0)

                    try {
                        totalUploadSize += ActionHelper.getFileSize(viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getFilePath());
                        pendingUploads.put(viewModel.getInteraction().getAllQuestions().get(i).getId(), viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission().getFilePath());
                    } catch (Exception e) {
                        Utilities.Log(e);

                    }
            }

            return totalUploadSize;
        }
        return totalUploadSize;
    }

    /**
     * Signatures always use the signature owner type. Other questions map by sub-type, and an
     * unknown sub-type falls back to the submission image type.
     */
    private UploadOwnerType getUploadMediaType(QuestionModel item) {
        UploadOwnerType type = UploadOwnerType.SURVEY_SUBMISSION_IMAGE;
        if (item.getQuestionType() == QuestionType.SIGNATURE) {
            type = UploadOwnerType.SURVEY_SIGNATURE_IMAGE;
        } else if (item.getQuestionSubType() == QuestionType.SUB_TYPE_IMAGE) {
            type = UploadOwnerType.SURVEY_SUBMISSION_IMAGE;
        } else if (item.getQuestionSubType() == QuestionType.SUB_TYPE_VIDEO) {
            type = UploadOwnerType.SURVEY_SUBMISSION_VIDEO;
        } else if (item.getQuestionSubType() == QuestionType.SUB_TYPE_AUDIO) {
            type = UploadOwnerType.SURVEY_SUBMISSION_AUDIO;
        } else if (item.getQuestionSubType() == QuestionType.SUB_TYPE_FILE) {
            type = UploadOwnerType.SURVEY_SUBMISSION_FILE;
        }
        return type;

    }

    /**
     * Only the first file path is used: its last path segment becomes the requested file name, so
     * a path ending in /photos/a.jpg sends a.jpg. The API returns a signed URL and media id, which
     * are stored on m before the file itself is uploaded.
     */
    public void uploadMediaToServer(UploadMediaType m, final String interactID) throws Exception {

        // The array is sized to the path count, though only index 0 is filled.
        String[] filesPath = new String[m.getFilePaths().size()];

        List<String> splitPaths = Arrays.asList(m.getFilePaths().get(0).split("/"));
        if (splitPaths.size() > 0) {
            filesPath[0] = splitPaths.get(splitPaths.size() - 1);
        }

        UploadMediaRequest request = new UploadMediaRequest();
        // The caller passes the target type's value as interactID, and it is sent as the request's
        // target id.
        request.setTargetId(interactID);
        request.setOwnerId(m.getOwnerType().getValue());
        request.setFileNames(Arrays.asList(filesPath));

        // The request runs on the io scheduler and its result is handled on the main thread;
        // onSubscribe registers the subscription with ApiCallTracker.
        ApiClient.getInstance().getSignedMediaUrls(request).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {

            }
        }).onErrorReturn(new Function<Throwable, BaseModel<List<UploadedMediaResult2>>>() {
            @Override
            public BaseModel<List<UploadedMediaResult2>> apply(Throwable throwable) throws Exception {
                new ErrorEvent(throwable, ErrorType.ERROR_TOAST);

                // Returning null from onErrorReturn makes RxJava raise an error to the subscriber
                // instead of an item, so onNext does not run with null. The subscriber's onError
                // then reports the failure.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())


                .subscribe(new io.reactivex.Observer<BaseModel<List<UploadedMediaResult2>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ApiCallTracker.track(d);
                    }

                    @Override
                    public void onNext(BaseModel<List<UploadedMediaResult2>> value) {

                        // Only the first entry of the response is used, which matches the single
                        // file name requested.
                        if (value != null && value.getData() != null) {
                            try {
                                UploadMediaType uploadItem = m;

                                ArrayList<String> urls = new ArrayList<>();

                                ArrayList<Integer> mediaIds = new ArrayList<>();
                                urls.add(value.getData().get(0).getUrl());
                                mediaIds.add(value.getData().get(0).getId());

                                uploadItem.setUrls(urls);
                                uploadItem.setMediaIds(mediaIds);

                                uploadItem.setUrl(value.getData().get(0).getUrl());
                                uploadItem.setUrl(value.getData().get(0).getUrl());
                                uploadItem.setFileSize(value.getData().get(0).getSize());

                                uploadItem.setMediaId(value.getData().get(0).getId());
                                startMediaUpload(uploadItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed URL request ends the submission attempt in the same way as a
                        // failed upload.
                        onUploadFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    private void startMediaUpload(UploadMediaType m) throws Exception {
        // uploadAttempts is post-incremented, so the first log line reads 1.
        Utilities.logDebug("survey_media", "upload media start " + uploadAttempts++);
        // Stored so the result handlers know which question's upload finished.
        currentUploadType = m;
        new FileMediaUploader().upload(UploadOwnerType.SURVEY, m.getOwnerType().getValue(), m.getTargetType().getValue(), "files", m.getFilePaths(), m.getFileNames(), m.getFileSizes(), new FileMediaUploader.ProgressListener() {
            @Override
            public void onProgress(int increament) {
                uploadedBytes += increament;
                Utilities.logDebug("percentage", "Percentage previous :" + uploadPercent + " uploaded size:" + uploadedBytes + " total size:" + totalUploadSize);
                // Example: with totalUploadSize 2048000 and 512000 bytes reported so far,
                // uploadPercent is 25.
                uploadPercent = (int) (((double) uploadedBytes / (double) totalUploadSize) * 100);

                // Values above 99 are not posted, so the ring reaches 100 only in onUploadResult.
                if (uploadPercent <= 99)
                    progressLiveData.postValue(uploadPercent);
                Utilities.logDebug("percentage", "Percentage :" + uploadPercent + " uploaded size:" + uploadedBytes + " total size:" + totalUploadSize);
            }

            @Override
            public void onSuccess(String responseText) {
                new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

                ArrayList<UploadedMedia> uploadedMedia = new ArrayList<>();
                // The result is built from the signed URL, size and media id held in m, not from
                // the response text.
                UploadedMedia uploadedMediaObj = new UploadedMedia();
                uploadedMediaObj.setFileType(m.getFileType());
                uploadedMediaObj.setFileSize(m.getFileSize());
                uploadedMediaObj.setUrl(m.getUrl());
                uploadedMediaObj.setMediaId(m.getMediaId());
                uploadedMedia.add(uploadedMediaObj);
                uploadResult = new UploadedMediaResult();
                uploadResult.setData(uploadedMedia);

                // postValue delivers the signal on the main thread whichever thread calls back.
                // Success and failure post the same value, and the observer tells them apart by
                // uploadResult.
                uploadDoneLiveData.postValue(Boolean.TRUE);
                Utilities.logDebug("survey_media", "media upload success ");
            }

            @Override
            public void onError(Throwable reason) {
                // A null result makes onUploadResult treat this upload as failed.
                uploadResult = null;

                Utilities.logDebug("survey_media", "media upload error ");
                uploadDoneLiveData.postValue(Boolean.TRUE);

            }


        });


    }

    public MutableLiveData<Boolean> resetUploadLiveData() {
        // The old observer stays on the discarded object, which receives no further posts.
        uploadDoneLiveData = null;
        uploadDoneLiveData = new MutableLiveData<>();
        return uploadDoneLiveData;
    }

    public MutableLiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }

    public NavigationHelper getNavigationHelper() {
        return navigationHelper;
    }

    @Override
    public void onMediaUploaded(UploadOwnerType category, List<UploadedMedia> uploadedMediaList) {


        for (int i = 0; i < viewModel.getInteraction().getAllQuestions().size(); i++) {
            if (isMediaQuestion(viewModel.getInteraction().getAllQuestions().get(i))) {
                // Matches the question whose id equals the current upload's id, and the loop ends
                // at the first match.
                if (viewModel.getInteraction().getAllQuestions().get(i).getId() == currentUploadType.getId()) {
                    try {
                        AnswerSubmissionModel answerSubmissionModel = viewModel.getInteraction().getAllQuestions().get(i).getAnswerSubmission();

                        // With several media entries, the URL and id of the last entry win.
                        for (UploadedMedia media : uploadedMediaList) {
                            answerSubmissionModel.setUploadedUrl(media.getUrl());
                            // The uploaded file's id marks the answer uploaded, so the next check moves on.
                            answerSubmissionModel.setMediaId(media.getMediaId());
                        }


                        break;

                    } catch (Exception e) {
                        Utilities.Log(e);

                    }
                }
            }
        }

    }

    /**
     * Runs on the main thread for each finished file. On failure it fills the ring and shows the
     * error state. On success it records the media on its question and calls checkAndUploadMedia,
     * which starts the next pending file or submits.
     */
    public void onUploadResult(UploadedMediaResult result) {
        try {
            if (result == null || !result.isSuccess()) {

                progressRing.setProgress(100);

                onUploadFailed();
            } else {

                long size = totalUploadSize / 1024;

                progressRing.setProgress(100);
                onMediaUploaded(currentUploadType.getTargetType(), result.getData());
                Utilities.logDebug("survey_media", "onPostExecute called checkAndUploadMedia" + System.currentTimeMillis());
                checkAndUploadMedia();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * The upload panel and ring become visible on the first progress value. The ring then shows
     * the uploadPercent field, which is set just before the value is posted.
     */
    public void updateUploadProgress(Integer... values) {
        if (uploadDetails.getVisibility() == View.GONE) {
            uploadDetails.setVisibility(View.VISIBLE);
            progressRing.setVisibility(View.VISIBLE);

        }
        progressRing.setProgress(uploadPercent);

    }


    /**
     * Counts the non-INFO questions; a null or empty list gives 0.
     */
    private void countAnswerableQuestions() {
        ArrayList<QuestionModel> questionsList = viewModel.getInteraction().getAllQuestions();
        int answerable = 0;

        if (questionsList != null && viewModel.getInteraction().getAllQuestions().size() > 0) {
            for (int i = 0; i < viewModel.getInteraction().getAllQuestions().size(); i++) {
                if (viewModel.getInteraction().getAllQuestions().get(i).getQuestionType() != QuestionType.INFO) {
                    answerable++;
                }
            }
        }
        answerableCount = answerable;
    }

    /**
     * Shows the number out of answerableCount, e.g. 3/4, and moves the step bar to the same value,
     * whose maximum is answerableCount.
     */
    private void updateQuestionProgress(int number) {
        questionNumberText.setText(number + "/" + answerableCount);
        stepProgress.setProgress(number);
    }

    @Override
    public void goToPreviousPage() {
        // On the first page this asks for item -1, which ViewPager clamps to 0.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    @Override
    public void goToNextPage() {
        // On the last page this call does nothing.
        if (viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setLoading(boolean isLoading) {
        //Ignored
    }

    @Override
    public void onConnected() {
        //Ignored

    }

    @Override
    public void onReconnecting() {
        //Ignored
    }

    /**
     * Buttons take the theme button colour, and their icons and labels take the toolbar foreground
     * colour. The ring colours sit in their own try, so a failure there does not stop the rest.
     */
    public void applyThemeColors() {

        try {
            takeAgainButton.setBackgroundColor(ThemeHelper.getButtonBackgroundColor(this));
            leaderboardButton.setBackgroundColor(ThemeHelper.getButtonBackgroundColor(this));
            summaryButton.setBackgroundColor(ThemeHelper.getButtonBackgroundColor(this));
            try {

                progressRing.setTickColor(ThemeHelper.getButtonBackgroundColor(this));
                progressRing.setStrokeColor(ThemeHelper.getButtonBackgroundColor(this));
            } catch (Exception e) {
                Utilities.Log(e);
            }

            takeAgainIcon.setColorFilter(getToolbarForegroundColor());
            takeAgainText.setTextColor(getToolbarForegroundColor());

            leaderboardIcon.setColorFilter(getToolbarForegroundColor());
            leaderboardText.setTextColor(getToolbarForegroundColor());

            resultsIcon.setColorFilter(getToolbarForegroundColor());
            summaryText.setTextColor(getToolbarForegroundColor());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation first; only the positive button leaves, through the base back
        // handling.
        ActionHelper.showAlertDialog(this, new ActionHelper.AlertDialogListener() {
            @Override
            public void onPositiveClick() {
                exitSurveyActivity();
            }

            @Override
            public void onNegativeClick() {

            }
        }, getResources().getString(StringResourceIds.confirm_exit), getString(StringResourceIds.confirm_exit_msg), getResources().getString(StringResourceIds.yes), getResources().getString(StringResourceIds.no));
    }

    private void setupUserDetails() {

        // The user block is hidden when the interaction has no user or when filling the views
        // throws.
        if (viewModel.getInteraction() != null && viewModel.getInteraction().getUser() != null) {
            try {
                userDetailsLayout.setVisibility(View.VISIBLE);
                UserData m = viewModel.getInteraction().getUser();
                userName.setText(Utilities.getUserName(m.getFirstName(), m.getLastName()));
                userName.setTextColor(getToolbarForegroundColor());
                userImage.setNameAndImageUrl(Utilities.getName(m.getFirstName(), m.getLastName()), m.getImageUrl());
                userDetailsLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Tapping the user block opens the user details screen for this user's id.
                        bundle.putInt("extra_user_id", m.getId());
                        AppContentActivity.start(SurveyActivity.this, AppContentActivity.ScreenType.USER_DETAILS, bundle);
                    }
                }));
            } catch (Exception e) {
                Utilities.Log(e);
                userDetailsLayout.setVisibility(View.GONE);

            }
        } else {
            userDetailsLayout.setVisibility(View.GONE);
        }
    }

    public void showSnackbar(String s) {

        // Null or empty text shows nothing; the snackbar is anchored on the pager.
        if (!TextUtils.isEmpty(s)) {
            Snackbar snackbar = Snackbar
                    .make(viewPager, s, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    public void onLayoutInflated() {

        super.onLayoutInflated();

    }
}
