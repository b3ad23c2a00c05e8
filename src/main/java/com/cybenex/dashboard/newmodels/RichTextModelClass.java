/*
 * Parcelable holder for parsed rich text: the plain text plus lists of link labels, link URLs and
 * mention names. The getters hand out the live lists, so a parser fills them in place, and
 * writeToParcel and the Parcel constructor must keep the same field order for a copy to come out
 * intact.
 */
package com.cybenex.dashboard.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Text parsed from rich-text links ("[label](url)"): the plain text, and the link labels and URLs
 * in the order they appear (see app.links.LinkPatterns2).
 */
public class RichTextModelClass implements Parcelable {

    /**
     * Every field starts non-null, with the text empty and each list empty, so a fresh object can
     * be read and appended to without null checks.
     */
    private String text = "";
    private ArrayList<String> linkTexts = new ArrayList<>();
    private ArrayList<String> linkUrls = new ArrayList<>();
    private ArrayList<String> mentionNames = new ArrayList<>();

    public RichTextModelClass() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<String> getLinkTexts() {
        return linkTexts;
    }

    public ArrayList<String> getLinkUrls() {
        return linkUrls;
    }

    /**
     * Returns the same list object as getLinkUrls, so edits through either getter show in both.
     */
    public ArrayList<String> getLinks() {
        return linkUrls;
    }

    public ArrayList<String> getMentionNames() {
        return mentionNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is text, link labels, link URLs, then mentions, and it must match the
        // reads in the Parcel constructor; reordering one side shifts every later field.
        dest.writeString(text);
        dest.writeStringList(linkTexts);
        dest.writeStringList(linkUrls);
        dest.writeStringList(mentionNames);
    }

    protected RichTextModelClass(Parcel in) {
        text = in.readString();
        linkTexts = in.createStringArrayList();
        linkUrls = in.createStringArrayList();
        mentionNames = in.createStringArrayList();
    }

    public static final Creator<RichTextModelClass> CREATOR = new Creator<RichTextModelClass>() {
        @Override
        public RichTextModelClass createFromParcel(Parcel source) {
            return new RichTextModelClass(source);
        }

        @Override
        public RichTextModelClass[] newArray(int size) {
            return new RichTextModelClass[size];
        }
    };
}
