package com.cybenex.socialfeed.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of social/posts/{id}/translate: the post text in the app's language.
 */
public class Translation {

    /**
     * Null when the reply has no "translatedText" key, so check it before showing.
     */
    @SerializedName("translatedText")
    private String translatedText;

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
}
