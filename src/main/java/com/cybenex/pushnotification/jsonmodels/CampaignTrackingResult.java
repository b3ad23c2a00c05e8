package com.cybenex.pushnotification.jsonmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Campaign data a push notification carries to the dashboard (intent extra
 * "CAMPAIGN_TRACKING_RESULT"): the action the campaign leads to, with its deep link.
 */
public class CampaignTrackingResult implements Parcelable {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("action")
        private Action action;

        public Action getAction() {
            return action;
        }
    }

    public static class Action {
        @SerializedName("deepLink")
        private String deepLink;

        public String getDeepLink() {
            return deepLink;
        }
    }

    // Parcelled as its JSON form.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CampaignTrackingResult> CREATOR = new Creator<CampaignTrackingResult>() {
        @Override
        public CampaignTrackingResult createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), CampaignTrackingResult.class);
        }

        @Override
        public CampaignTrackingResult[] newArray(int size) {
            return new CampaignTrackingResult[size];
        }
    };
}
