/*
 * Holds the server's reply to a survey submission as Gson parses it, and passes it between screens
 * as a Parcelable. Besides its own fields, the top-level object nests a ResultModel and two
 * Parcelable classes of its own, Components and SubmissionReward. Each is written with
 * writeParcelable, so a part missing from the reply stays null on the other side. Each class here
 * reads its parcel in the same order its writeToParcel writes, and any new field must go at the
 * same place in both.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.rewards.new_models.RewardClaim;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of a survey submission (POST forms/{surveyId}): a thank-you message, which result
 * components the user may open next, what the submission earned, and the scored result (quiz
 * questions marked correct or not).
 */
public class SurveyResultModel implements Parcelable {

    @SerializedName("surveyId")
    private int surveyId;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply has no components; readParcelable and writeParcelable keep that null
     * through a parcel.
     */
    @SerializedName("components")
    private Components components;

    @SerializedName("reward")
    private SubmissionReward reward;

    @SerializedName("result")
    private ResultModel result;

    protected SurveyResultModel(Parcel in) {
        surveyId = in.readInt();
        message = in.readString();
        // Each nested object is read with its own class's loader, so the parcel can create that
        // concrete type.
        components = in.readParcelable(Components.class.getClassLoader());
        reward = in.readParcelable(SubmissionReward.class.getClassLoader());
        result = in.readParcelable(ResultModel.class.getClassLoader());
    }

    public static final Creator<SurveyResultModel> CREATOR = new Creator<SurveyResultModel>() {
        @Override
        public SurveyResultModel createFromParcel(Parcel in) {
            return new SurveyResultModel(in);
        }

        @Override
        public SurveyResultModel[] newArray(int size) {
            return new SurveyResultModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the parcel constructor reads them: id, message, then the three
        // nested objects.
        dest.writeInt(surveyId);
        dest.writeString(message);
        dest.writeParcelable(components, flags);
        dest.writeParcelable(reward, flags);
        dest.writeParcelable(result, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public String getMessage() {
        return message;
    }

    public Components getComponents() {
        return components;
    }

    public SubmissionReward getReward() {
        return reward;
    }

    public ResultModel getResult() {
        return result;
    }

    /** Result pages offered after submitting: scored results, summary, submissions, leaderboard. */
    public static class Components implements Parcelable {

        /**
         * Each question of the scored result; as a typed list it is rebuilt through
         * QuestionModel.CREATOR.
         */
        @SerializedName("results")
        private ArrayList<QuestionModel> results;

        @SerializedName("summary")
        private boolean summaryEnabled;

        @SerializedName("submission")
        private boolean submissionEnabled;

        @SerializedName("leaderboard")
        private boolean leaderboardEnabled;

        protected Components(Parcel in) {
            // createTypedArrayList returns null when writeTypedList was given null, so an absent
            // results list stays null.
            results = in.createTypedArrayList(QuestionModel.CREATOR);
            // Each flag travels as one byte: true is written as 1, and any non-zero byte reads
            // back as true.
            summaryEnabled = in.readByte() != 0;
            submissionEnabled = in.readByte() != 0;
            leaderboardEnabled = in.readByte() != 0;
        }

        public static final Creator<Components> CREATOR = new Creator<Components>() {
            @Override
            public Components createFromParcel(Parcel in) {
                return new Components(in);
            }

            @Override
            public Components[] newArray(int size) {
                return new Components[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The list goes first, then the three flags, matching the read order above.
            dest.writeTypedList(results);
            dest.writeByte((byte) (summaryEnabled ? 1 : 0));
            dest.writeByte((byte) (submissionEnabled ? 1 : 0));
            dest.writeByte((byte) (leaderboardEnabled ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public ArrayList<QuestionModel> getResults() {
            return results;
        }

        public boolean isSummaryEnabled() {
            return summaryEnabled;
        }

        public boolean isSubmissionEnabled() {
            return submissionEnabled;
        }

        public boolean isLeaderboardEnabled() {
            return leaderboardEnabled;
        }
    }

    /** What a submission earned: points, or a reward claim (e.g. a gift card). */
    public static class SubmissionReward implements Parcelable {

        /**
         * A primitive int, so it reads 0 when the reply gives no points.
         */
        @SerializedName("points")
        private int points;

        @SerializedName("rewardClaim")
        private RewardClaim rewardClaim;

        protected SubmissionReward(Parcel in) {
            points = in.readInt();
            // The claim is read with RewardClaim's own loader and comes back null when none was
            // written.
            rewardClaim = in.readParcelable(RewardClaim.class.getClassLoader());
        }

        public static final Creator<SubmissionReward> CREATOR = new Creator<SubmissionReward>() {
            @Override
            public SubmissionReward createFromParcel(Parcel in) {
                return new SubmissionReward(in);
            }

            @Override
            public SubmissionReward[] newArray(int size) {
                return new SubmissionReward[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Points first, then the claim, matching the constructor's read order.
            dest.writeInt(points);
            dest.writeParcelable(rewardClaim, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getPoints() {
            return points;
        }

        public RewardClaim getRewardClaim() {
            return rewardClaim;
        }
    }
}
