/*
 * Holds one campaign action. Gson fills only type and the raw data; the typed payload decoded from
 * data is attached afterwards through the setters, and prepare() then picks the label the action
 * shows. Because Gson skips transient fields, the class writes its own parcel: type, data, each
 * payload and the label travel as separate strings in a fixed order that the Parcel constructor
 * reads back.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cybenex.app.model.AppReferral;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

/**
 * One action of a campaign. type is "app-menu", "scan", "video", "web-link" or "app-referral";
 * data holds the raw payload, which the view model turns into the matching typed field.
 */
public class NotificationCampaignAction implements Parcelable {

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private JsonElement data;

    /**
     * transient keeps Gson from reading or writing these, so a JSON copy of this object carries
     * only type and data; the parcel code writes them explicitly instead.
     */
    private transient AppMenu appMenu;
    private transient ARScan arScan;
    private transient FeedVideoItem video;
    private transient Weblink weblink;
    private transient AppReferral appReferral;

    /**
     * Null until prepare() has set it on this object.
     */
    private transient String label;

    public NotificationCampaignAction() {
    }

    /**
     * Works out the label the action grid shows for action: the title of its payload, or the
     * action type when the payload has none.
     */
    public void prepare(Context context, NotificationCampaignAction action) {
        // Reads and writes the fields of the argument, not the receiver. Payloads are checked in a
        // fixed order and the chain stops at the first non-null one even if its title is empty:
        // with appMenu set but untitled and weblink titled, the label becomes the type, such as
        // "app-menu". A video payload is never consulted.
        String title = null;
        if (action.appMenu != null) {
            title = action.appMenu.getTitle();
        } else if (action.weblink != null) {
            title = action.weblink.getTitle();
        } else if (action.arScan != null) {
            title = action.arScan.getTitle();
        } else if (action.appReferral != null) {
            title = action.appReferral.getTitle();
        }
        // TextUtils.isEmpty treats null and "" alike, so either falls back to type, which can
        // itself be null.
        action.label = !TextUtils.isEmpty(title) ? title : action.type;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public JsonElement getData() {
        return data;
    }

    public AppMenu getAppMenu() {
        return appMenu;
    }

    public void setAppMenu(AppMenu appMenu) {
        this.appMenu = appMenu;
    }

    public ARScan getArScan() {
        return arScan;
    }

    public void setArScan(ARScan arScan) {
        this.arScan = arScan;
    }

    public FeedVideoItem getVideo() {
        return video;
    }

    public void setVideo(FeedVideoItem video) {
        this.video = video;
    }

    public Weblink getWeblink() {
        return weblink;
    }

    public void setWeblink(Weblink weblink) {
        this.weblink = weblink;
    }

    public AppReferral getAppReferral() {
        return appReferral;
    }

    public void setAppReferral(AppReferral appReferral) {
        this.appReferral = appReferral;
    }

    protected NotificationCampaignAction(Parcel in) {
        type = in.readString();
        // data travels as its JSON text; a null string means there was no data, and anything else
        // is parsed back into a JsonElement.
        String raw = in.readString();
        data = raw == null ? null : JsonParser.parseString(raw);
        // Each payload is read in the order writeToParcel wrote it, and
        // NotificationDetails.fromJson turns a null string back into a null payload.
        appMenu = NotificationDetails.fromJson(in.readString(), AppMenu.class);
        arScan = NotificationDetails.fromJson(in.readString(), ARScan.class);
        video = NotificationDetails.fromJson(in.readString(), FeedVideoItem.class);
        weblink = NotificationDetails.fromJson(in.readString(), Weblink.class);
        appReferral = NotificationDetails.fromJson(in.readString(), AppReferral.class);
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // toString yields the element's JSON text, which the constructor parses back.
        dest.writeString(data == null ? null : data.toString());
        // The order here must match the Parcel constructor exactly; moving or adding a field on
        // one side only misaligns every later read.
        dest.writeString(NotificationDetails.toJson(appMenu));
        dest.writeString(NotificationDetails.toJson(arScan));
        dest.writeString(NotificationDetails.toJson(video));
        dest.writeString(NotificationDetails.toJson(weblink));
        dest.writeString(NotificationDetails.toJson(appReferral));
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationCampaignAction> CREATOR = new Creator<NotificationCampaignAction>() {
        @Override
        public NotificationCampaignAction createFromParcel(Parcel in) {
            return new NotificationCampaignAction(in);
        }

        @Override
        public NotificationCampaignAction[] newArray(int size) {
            return new NotificationCampaignAction[size];
        }
    };
}
