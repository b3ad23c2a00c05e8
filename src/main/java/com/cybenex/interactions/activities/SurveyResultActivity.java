/*
 * Shows the result of a submitted survey: launch puts the result and the survey details into
 * intent extras, and the factory passes these to SurveyResultViewModel. onCreate first has the
 * view model count the answers, then binds the views, fills in the title and the correct and wrong
 * counts, and applies the colours. Last, the result is turned into JSON with Gson and parsed by
 * ActionHelper into question and answer lists for the adapter. The back and next buttons both
 * close the screen.
 */
package com.cybenex.interactions.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.BaseActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import interaction.viewmodel.SurveyResultViewModel;
import interaction.viewmodel.SurveyResultViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;

import com.cybenex.interactions.adapters.InteractionResultAdapter;

import app.util.ClickListenerWrapper;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

public class SurveyResultActivity extends BaseActivity<SurveyResultViewModel> {

    public TextView titleView;
    public ImageView backButton;

    public RelativeLayout titleLayout;
    public Button nextButton;
    public RecyclerView resultList;
    public LinearLayout answerLayout;
    public LinearLayout pointsBalanceLayout;

    public TextView correctAnswersCountView;
    public TextView correctAnswersTitleView;

    public View earnedBalanceDivider;
    public TextView pointsBalanceValueView;
    public TextView pointsBalanceTitleView;

    public TextView wrongAnswersCountView;
    public TextView wrongAnswersTitleView;

    /**
     * The two models go in under "submission_result" and "SURVEY_DATA_RESULT", which the view
     * model receives through getSurveyArguments.
     */
    public static void launch(Context context, SurveyResultModel data, InteractionDetailsModel activeSurvey) {
        Intent task = new Intent(context, SurveyResultActivity.class);
        task.putExtra("submission_result", data);
        task.putExtra("SURVEY_DATA_RESULT", activeSurvey);
        context.startActivity(task);
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_survey_result;
    }

    @Override
    public Class<SurveyResultViewModel> getViewModelClass() {
        return SurveyResultViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new SurveyResultViewModelFactory(getApplication(),getSurveyArguments());
    }

    /**
     * Returns every intent extra, so the view model sees exactly what launch stored.
     */
    public final Bundle getSurveyArguments() {
        return getIntent().getExtras();
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void retryRequest() {

    }


    @Override
    public void setLoading(boolean isLoading) {}

    @Override
    public void onConnected() {}
    @Override
    public void onReconnecting() {}

    @Override
    public void onPermissionGranted(int requestCode) {}

    /**
     * Reuses a points layout: the earned slot shows correct answers, the redeemed slot shows wrong
     * answers, and the balance slot and its divider are hidden.
     */
    public final void bindViews(){
        titleView = findViewById(ViewIds.tvInteractionTitle);
        backButton = findViewById(ViewIds.ivNavigationBack);
        titleLayout = findViewById(ViewIds.rlTitle);
        nextButton = findViewById(ViewIds.btnNext);
        resultList = findViewById(ViewIds.rvResult);
        answerLayout = findViewById(ViewIds.llAnswerLayout);

        LinearLayout earnedPointsLayout = findViewById(ViewIds.llPointsEarned);
        pointsBalanceLayout = findViewById(ViewIds.llPointsBalance);
        LinearLayout redeemedLayout = findViewById(ViewIds.llPointsRedemeed);

        correctAnswersCountView = findViewById(ViewIds.tvPointsEarnedValue);
        correctAnswersTitleView = findViewById(ViewIds.tvPointsEarnedTitle);

        earnedBalanceDivider = findViewById(ViewIds.dividerBetweenEarnedAndBalance);
        pointsBalanceValueView = findViewById(ViewIds.tvPointsBalanceValue);
        pointsBalanceTitleView = findViewById(ViewIds.tvPointsBalanceTitle);

        View redeemedBalanceDivider = findViewById(ViewIds.dividerBetweenBalanceAndRedeemed);
        wrongAnswersCountView = findViewById(ViewIds.tvPointsRedeemedValue);
        wrongAnswersTitleView = findViewById(ViewIds.tvPointsRedeemedTitle);

        pointsBalanceLayout.setVisibility(View.GONE);
        earnedBalanceDivider.setVisibility(View.GONE);
        pointsBalanceValueView.setVisibility(View.GONE);
        pointsBalanceTitleView.setVisibility(View.GONE);

        correctAnswersTitleView.setText(getString(StringResourceIds.correct_answers));
        wrongAnswersTitleView.setText(getString(StringResourceIds.wrong_answer));
    }

    public final void setupResultList() {
        HashMap<String, Object> setupData = new HashMap<>();
        // The result is turned into JSON so that ActionHelper.parseResult can split it into
        // question and answer lists.
        String submissionResult = api.GsonHolder.getGson().toJson(viewModel.getSubmissionResult().getResult());
        setupData = ActionHelper.parseResult(submissionResult);
        ArrayList resultQuestionList = new ArrayList<>();
        ArrayList userActionModelArrayList=new ArrayList<>();
        // The lists are read under "RESULT_ARRAY" and "ANS_ARRAY"; since setupData is a HashMap, a
        // missing key gives null here.
        resultQuestionList = (ArrayList) setupData.get("RESULT_ARRAY");
        userActionModelArrayList=(ArrayList)setupData.get("ANS_ARRAY");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        InteractionResultAdapter interactionResultAdapter = new InteractionResultAdapter(resultQuestionList, userActionModelArrayList);
        resultList.setItemAnimator(null);
        resultList.setAdapter(interactionResultAdapter);
    }

    public final void applyStyles() {
        titleLayout.setBackgroundColor(getToolbarBackgroundColor());
        Drawable backArrow = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.ic_nav_back);
        // mutate gives this screen its own drawable state, so the tint does not change other users
        // of the same back-arrow drawable.
        backArrow.mutate();
        androidx.core.graphics.drawable.DrawableCompat.setTint(backArrow.mutate(), getToolbarForegroundColor());
        backButton.setImageDrawable(backArrow);
        backButton.setOnClickListener(new ClickListenerWrapper(v -> onClick(v)));
        nextButton.setOnClickListener(new ClickListenerWrapper(v -> onClick(v)));
        ThemeHelper.setButtonColors(nextButton, ThemeHelper.getButtonBackgroundColor(this), ThemeHelper.getButtonForegroundColor(this));

        // A failure while styling the answer summary is logged, and the rest of onCreate still
        // runs.
        try {
            answerLayout.setBackgroundColor(getToolbarBackgroundColor());
            correctAnswersCountView.setTextAppearance(this, StyleIds.interactionResultCorrectAnsCount);
            wrongAnswersCountView.setTextAppearance(this, StyleIds.interactionResultWrongAnsCount);
            correctAnswersTitleView.setTextAppearance(this, StyleIds.interactionResultCorrectAnsText);
            wrongAnswersTitleView.setTextAppearance(this, StyleIds.interactionResultWrongAnsText);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void populateScores() {
        String result = null;
        if (viewModel.getSurveyDetails() != null) {
            // The title is set only when it is non-empty; otherwise the layout's own text stays.
            if (!TextUtils.isEmpty(viewModel.getSurveyDetails().getTitle()))
            {
                result = viewModel.getSurveyDetails().getTitle();
                titleView.setText(result);
            }
        }

        // These counts come from countAnswers, which onCreate calls before this method.
        correctAnswersCountView.setText(String.valueOf(viewModel.getCorrectCount()));
        wrongAnswersCountView.setText(String.valueOf(viewModel.getIncorrectCount()));
    }

    @Override
    public void onClick(View v) {
        // Back and next both finish the activity; other views do nothing.
        if (v == backButton) {
            finish();
        } else if (v == nextButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counting must come before populateScores, and bindViews must run before every later step
        // because those steps use the bound fields.
        viewModel.countAnswers();
        bindViews();
        populateScores();
        applyStyles();
        setupResultList();
    }

}
