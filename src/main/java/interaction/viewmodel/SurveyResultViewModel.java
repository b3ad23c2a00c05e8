/*
 * Holds a submitted survey's result and the survey itself from the launch arguments, and counts
 * correct and incorrect answers from the result's questions.
 */
package interaction.viewmodel;

import android.app.Application;
import android.os.Bundle;

import com.cybenex.base.BaseViewModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;

public class SurveyResultViewModel extends BaseViewModel {

    public SurveyResultModel submissionResult;
    public InteractionDetailsModel surveyDetails;
    /**
     * Both counters start at zero, and only countAnswers changes them.
     */
    public int correctCount = 0;
    public int incorrectCount = 0;

    public SurveyResultViewModel(Application application, Bundle arguments) {
        super(application);
        if (arguments != null) {
            this.submissionResult = arguments.getParcelable("submission_result");
            this.surveyDetails = arguments.getParcelable("SURVEY_DATA_RESULT");
        }
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public SurveyResultModel getSubmissionResult() {
        return submissionResult;
    }

    public InteractionDetailsModel getSurveyDetails() {
        return surveyDetails;
    }

    public int getIncorrectCount() {
        return incorrectCount;
    }

    /**
     * Each question adds one to exactly one counter; for example, 5 questions with 3 marked
     * correct give 3 and 2. The counters are not reset, so a second call adds the same questions
     * again. A missing result or an empty question list leaves both unchanged.
     */
    public void countAnswers() {
        if (getSubmissionResult() != null && getSubmissionResult().getResult() != null && getSubmissionResult().getResult().getQuestions() != null && !getSubmissionResult().getResult().getQuestions().isEmpty()) {
            for (int i = 0; i < getSubmissionResult().getResult().getQuestions().size(); i++) {
                if (((QuestionModel) getSubmissionResult().getResult().getQuestions().get(i)).isCorrect()) {
                    correctCount = correctCount + 1;
                } else {
                    incorrectCount = incorrectCount + 1;
                }
            }
        }
    }
}
