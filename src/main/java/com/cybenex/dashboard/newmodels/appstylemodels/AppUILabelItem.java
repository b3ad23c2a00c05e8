package com.cybenex.dashboard.newmodels.appstylemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Texts the hub overrides for one language: the label of the submit action and the titles of
 * the reward lists.
 */
public class AppUILabelItem {

    /**
     * Held as the raw string from the JSON. No format is checked here.
     */
    @SerializedName("language")
    private String language;

    /**
     * label and rewardLabel are each null when absent, so one language can override either one
     * alone.
     */
    @SerializedName("label")
    private Label label;

    @SerializedName("rewardLabel")
    private AppStyleRewardLabel rewardLabel;

    public String getLanguage() {
        return language;
    }

    public Label getLabel() {
        return label;
    }

    public AppStyleRewardLabel getRewardLabel() {
        return rewardLabel;
    }

    /** One overridden text. */
    public static class Label {
        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }
}
