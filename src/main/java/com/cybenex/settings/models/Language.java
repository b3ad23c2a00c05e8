package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

/**
 * A language the hub offers (GET hub-language): its code (as sent back when the user switches
 * language) and display name. selected marks the current one in the language list.
 */
public class Language {

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    /**
     * It has no annotation, but Gson still maps it under the name "selected". When the answer
     * lacks it, it stays false until setSelected.
     */
    private boolean selected;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
