package com.cybenex.interactions.NewInteraction.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of POST forms/{surveyId}: the answers, for whom they are given (userId, when the survey is
 * about another user), the language answered in and the time taken in whole seconds.
 */
public class SurveySubmissionModel {

    /**
     * Boxed, so leaving it null omits userId from the body when the survey is not about another
     * user.
     */
    @SerializedName("userId")
    private Integer userId;

    @SerializedName("answers")
    private ArrayList<AnswerSubmissionModel> answers;

    @SerializedName("language")
    private String language;

    /**
     * Boxed and null until setElapsedSeconds is called, so an unset time is left out of the body.
     */
    @SerializedName("elapsedSeconds")
    private Long elapsedSeconds;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setAnswers(ArrayList<AnswerSubmissionModel> answers) {
        this.answers = answers;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setElapsedSeconds(long elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }
}
