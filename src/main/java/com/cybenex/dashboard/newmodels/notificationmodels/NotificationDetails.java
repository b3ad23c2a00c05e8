package com.cybenex.dashboard.newmodels.notificationmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import api.GsonHolder;

/**
 * A notification campaign (GET notification/{id}/feed): up to a few actions (menu, scan, video, web
 * link, referral) and a paged list of items (content, social post, survey, reward ...). It travels
 * to ActionListFragment in its arguments, so it is Parcelable; the typed payloads that the view
 * model derives from the raw data go along as JSON.
 */
public class NotificationDetails implements Parcelable {

    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("actions")
    private ArrayList<NotificationCampaignAction> actions;

    @SerializedName("items")
    private ArrayList<NotificationCampaignItem> items;

    public NotificationDetails() {
    }

    public ArrayList<NotificationCampaignAction> getActions() {
        return actions;
    }

    public ArrayList<NotificationCampaignItem> getItems() {
        return items;
    }

    /**
     * Null maps to null both ways, so an absent payload survives the parcel as absent. The action
     * and item classes use these helpers too.
     */
    static String toJson(Object value) {
        // Uses the shared GsonHolder instance, so its settings apply to these payloads.
        return value == null ? null : GsonHolder.getGson().toJson(value);
    }

    static <T> T fromJson(String json, Class<T> type) {
        return json == null ? null : GsonHolder.getGson().fromJson(json, type);
    }

    protected NotificationDetails(Parcel in) {
        // Null if the written list was null. The order must match writeToParcel: actions, then
        // items.
        actions = in.createTypedArrayList(NotificationCampaignAction.CREATOR);
        items = in.createTypedArrayList(NotificationCampaignItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(actions);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationDetails> CREATOR = new Creator<NotificationDetails>() {
        @Override
        public NotificationDetails createFromParcel(Parcel in) {
            return new NotificationDetails(in);
        }

        @Override
        public NotificationDetails[] newArray(int size) {
            return new NotificationDetails[size];
        }
    };
}
