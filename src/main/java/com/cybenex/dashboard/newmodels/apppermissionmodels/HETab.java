package com.cybenex.dashboard.newmodels.apppermissionmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Bottom tab configuration: the root holds one HETab per feature tab, each with its position
 * and settings.
 */
public class HETab {

    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("position")
    private int position;

    /**
     * The type nests: the root fills these four sub-tabs, and each is a HETab with its own
     * position and settings.
     */
    @SerializedName("content")
    private HETab contentTab;

    @SerializedName("social")
    private HETab socialTab;

    @SerializedName("chat")
    private HETab chatTab;

    @SerializedName("recognition")
    private HETab recognitionTab;

    /**
     * Null when the key is absent, so check it before reading the sort.
     */
    @SerializedName("settings")
    private HETab.Settings settings;

    public int getPosition() {
        return position;
    }

    public HETab getContentTab() {
        return contentTab;
    }

    public HETab getSocialTab() {
        return socialTab;
    }

    public HETab getChatTab() {
        return chatTab;
    }

    public HETab getRecognitionTab() {
        return recognitionTab;
    }

    public HETab.Settings getSettings() {
        return settings;
    }

    /** Settings of one tab; the social tab lists which feed sorts it offers. */
    public static class Settings {
        @SerializedName("sort")
        private HETabSort sort;

        public HETabSort getSort() {
            return sort;
        }
    }

}
