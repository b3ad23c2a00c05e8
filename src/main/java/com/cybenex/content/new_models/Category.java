package com.cybenex.content.new_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A content category for the category picker; selected is the picker's own state. */
public class Category {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Starts false for every category; the picker toggles it with setSelected.
     */
    private boolean selected;

    public int getId() {
        return id;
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
