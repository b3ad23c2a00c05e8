/*
 * Holds one chat message, with its server fields mapped by Gson through the @SerializedName names
 * and a set of public display fields derived from them. refresh() recomputes the display fields by
 * running the update and extract steps in a fixed order; most of those steps read type, roomType
 * or attachment, and two of them also write into the attachment. The whole object, derived fields
 * included, travels between Android components as a Parcel that is written and read field by field
 * in one shared order. equals compares both the mapped and the derived fields, so two copies only
 * match once both have been refreshed the same way.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.network.processapi.Refreshable;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.util.Utilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import files.UriFileResolver;

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Objects;

import app.res.DrawableRes;

import app.util.DateFormatter;

/**
 * Implements Refreshable so callers can recompute every display field through one refresh() call
 * after the mapped fields change.
 */
public class MessageHistory implements Parcelable, Refreshable {

    @Expose
    @SerializedName("id")
    private String messageId;

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("isDeleted")
    private boolean deleted;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("roomType")
    private String roomType;

    @Expose
    @SerializedName("roomName")
    private String roomName;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("sentDate")
    private String sentDate;

    @Expose
    @SerializedName("localMessageId")
    private String localMessageId;

    @Expose
    @SerializedName("notification")
    private boolean notification;

    @Expose
    @SerializedName("attachment")
    private Attachment attachment;

    @Expose
    @SerializedName("from")
    private UserData sender;

    @Expose
    @SerializedName("roomId")
    private String roomId;

    @Expose
    @SerializedName("canSend")
    private boolean canSend;

    @Expose
    @SerializedName("roomImage")
    private String roomImage;


    @Expose
    @SerializedName("thread-id")
    private String threadId;

    @Expose
    @SerializedName("collapseGroupId")
    private int collapseGroupId = -1;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("urlPreview")
    private UrlPreview urlPreview;

    @Expose
    @SerializedName("rawMessage")
    private String rawMessage;

    @Expose
    @SerializedName("rawCaption")
    private String rawCaption;

    @Expose
    @SerializedName("mentionUsers")
    private ArrayList<MentionedUser> mentionUsers;

    /**
     * Not mapped from JSON. It is parcelled behind a presence byte so that null survives the round
     * trip, and it is the first field equals compares.
     */
    public Long messageKey;

    public boolean highlighted;

    /**
     * Layout code set by updateViewType or computeViewType. It is 1 for notifications, 2, 4, 6, 8,
     * 11 or 12 for the user's own messages, and 3, 5, 7, 9, 10 or 13 for others' messages. It
     * stays 0 on a new object and is left unchanged when the type matches no case.
     */
    public int viewType;

    public boolean flagged;

    // Date
    public String formattedTime;
    public String senderName;

    public int groupLabelVisibility;

    /**
     * The public display fields from here on are written by the update methods during refresh()
     * and are carried through the Parcel. Each visibility field holds View.VISIBLE or View.GONE.
     */
    public String fileUrl;
    public String attachmentText;
    public int attachmentVisibility;

    /**
     * Is 0 whenever updatePlayIcon hides the icon, and a DrawableRes id otherwise.
     */
    public int playIconResource;
    public int playIconVisibility;

    public int statusTextResource;
    public int typeIconResource;

    public String attachmentKey;

    public int sendVisibility;

    public int attachmentCount;


    /**
     * Gson can build instances through this constructor, so collapseGroupId keeps its -1 default
     * when the JSON lacks that key. Derived fields stay at their defaults until refresh() runs.
     */
    public MessageHistory() {
    }

    public String getRoomName() {
        return roomName;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setGroupLabelVisibility(int groupLabelVisibility) {
        this.groupLabelVisibility = groupLabelVisibility;
    }

    public String getRoomType() {
        return roomType;
    }

    /**
     * Example: an attachment whose count is 3 gives attachmentCount 3. A null attachment gives 0,
     * never the previous value.
     */
    public void updateAttachmentCount() {
        if(getAttachment() != null)
            this.attachmentCount = getAttachment().getCount();
        else
            this.attachmentCount = 0;
    }

    /**
     * Maps notification, ownership and type to a layout code. The notification check comes first
     * and wins. For text, the four shared-item types, image, audio/document and video, own
     * messages take 2, 11, 4, 6 and 8, and others' messages take 3, 10, 5, 7 and 9. Unlike
     * computeViewType, this ignores the deleted flag and gives audio and document the same code.
     * refresh() calls this method.
     */
    public void updateViewType(){
        if (notification)
            viewType = 1;
        else {
            if (isOwnMessage()){
                // A null type throws NullPointerException here, because a switch on a String calls
                // hashCode on it. Only notifications skip this check.
                switch (getType()) {
                    case "text":
                        viewType = 2;
                        break;

                    case "profile":
                    case "interaction":
                    case "content":
                    case "socialfeed":
                        viewType = 11;
                        break;

                    case "image":
                        viewType = 4;
                        break;

                    case "audio":
                    case "document":
                        viewType = 6;
                        break;

                    case "video":
                        viewType = 8;
                        break;
                    default:
                        break;
                }
            } else {
                switch (getType()) {
                    case "text":
                        viewType = 3;
                        break;

                    case "content":
                    case "interaction":
                    case "profile":
                    case "socialfeed":
                        viewType = 10;
                        break;

                    case "image":
                        viewType = 5;
                        break;

                    case "audio":
                    case "document":
                        viewType = 7;
                        break;

                    case "video":
                        viewType = 9;
                        break;
                    default:
                        break;
                }
            }
        }
        setViewType(viewType);
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public int getStatus() {
        return status;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public void setUrlPreview(UrlPreview urlPreview) {
        this.urlPreview = urlPreview;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The send control is shown only when an attachment exists and reports itself sendable. Both a
     * null attachment and a non-sendable one give View.GONE.
     */
    public void updateSendVisibility(){

        if(getAttachment() != null) {
            if (getAttachment().isSendable())
                sendVisibility = View.VISIBLE;
            else
                sendVisibility = View.GONE;
        }
        else
            sendVisibility = View.GONE;
    }

    public void setMessageKey(Long messageKey) {
        this.messageKey = messageKey;
    }

    public String getTitle() {
        return title;
    }

    public void setSendVisibility(int sendVisibility) {
        this.sendVisibility = sendVisibility;
    }

    public String getType() {
        return type;
    }

    public void setRawCaption(String rawCaption) {
        this.rawCaption = rawCaption;
    }

    public String getAttachmentText() {
        return attachmentText;
    }

    public int getAttachmentVisibility() {
        return attachmentVisibility;
    }

    public void setRawMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public String getAttachmentKey() {
        return attachmentKey;
    }

    public int getTypeIconResource() {
        return typeIconResource;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getStatusTextResource() {
        return statusTextResource;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public int getPlayIconResource() {
        return playIconResource;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public int getPlayIconVisibility() {
        return playIconVisibility;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Converts sentDate from the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' to hh:mm aa through
     * DateFormatter, then upper-cases the result so the AM/PM marker is in capitals. A null or
     * empty sentDate gives "". This does the same work as updateFormattedTime and also returns the
     * value.
     */
    public String formatSentDate(){
        if (!TextUtils.isEmpty(sentDate))
            formattedTime = DateFormatter.convert("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", sentDate).toUpperCase();
        else
            formattedTime = "";
        return formattedTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public int getGroupLabelVisibility() {
        return groupLabelVisibility;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses the same mapping as updateViewType with two differences. A deleted message takes the
     * text code (2 own, 3 others) whatever its type, and documents get their own codes, 12 and 13,
     * instead of sharing audio's 6 and 7. It also returns the code. Example: a deleted own image
     * gives 2 here but 4 from updateViewType. refresh() does not call this method.
     */
    public int computeViewType() {

        if (notification)
            viewType = 1;
        else {
            if (isOwnMessage()){
                // Checked before the type switch, so a deleted message is laid out as text even
                // when its type is null.
                if (deleted) {
                    viewType = 2;
                } else {
                    switch (getType()) {
                        case "text":
                            viewType = 2;
                            break;
                        case "profile":
                        case "interaction":
                        case "content":
                        case "socialfeed":
                            viewType = 11;
                            break;
                        case "image":
                            viewType = 4;
                            break;
                        case "audio":
                            viewType = 6;
                            break;
                        case "document":
                            viewType = 12;
                            break;
                        case "video":
                            viewType = 8;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (deleted) {
                    viewType = 3;
                } else {
                    switch (getType()) {
                        case "text":
                            viewType = 3;
                            break;
                        case "content":
                        case "interaction":
                        case "profile":
                        case "socialfeed":
                            viewType = 10;
                            break;
                        case "image":
                            viewType = 5;
                            break;
                        case "audio":
                            viewType = 7;
                            break;
                        case "video":
                            viewType = 9;
                            break;
                        case "document":
                            viewType = 13;
                            break;
                        default:
                            break;
                    }
                }
            }
        }


        setViewType(viewType);
        return viewType;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public UrlPreview getUrlPreview() {
        return urlPreview;
    }

    /**
     * Recomputes the derived display fields. Both type and roomType must be non-null first:
     * updateFileUrl, updatePlayIcon and updateTypeIcon call methods on type directly, and
     * updateGroupLabelVisibility does the same with roomType. extractFileName and extractExtension
     * write into the attachment rather than into this object. Several steps leave their field
     * untouched when their condition fails, so values from an earlier refresh can remain.
     */
    @Override
    public void refresh() {

        updateFormattedTime();
        updateViewType();
        updateSenderName();
        updateGroupLabelVisibility();
        updateAttachmentInfo();
        extractFileName();
        extractExtension();
        updateFileUrl();
        updatePlayIcon();
        updateStatusText();
        updateTypeIcon();
        updateAttachmentKey();
        updateAttachmentCount();
        updateSendVisibility();
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only applies when the url has both a '.' and a '?'. Example: ".../a/report.pdf?sig=1" gives
     * "pdf". A '.' in the query string or outside the last path segment is ignored.
     */
    public final void extractExtension() {
        // For documents, the extension is the part of the url between the last '.' and the query string

        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("document")) {
            // Without a '?' in the url, nothing is set and the attachment keeps whatever extension
            // it already had.
            if (attachment != null && !TextUtils.isEmpty(attachment.getUrl()) && attachment.getUrl().indexOf('?') != -1) {
                String url = attachment.getUrl();
                // Uses the first '?', while extractFileName cuts at the last one. The two differ
                // only when the url contains more than one '?'.
                int query = url.indexOf('?');
                // Searches backwards from the '?', so dots in the query never match. The result is
                // -1 when no dot comes before it.
                int dot = url.lastIndexOf('.', query);
                // Trace for "a/b.c/file?x": query is 10, dot is 3 and the last slash is 5. Since 3
                // is not greater than 5, no extension is set. With neither a dot nor a slash, -1 >
                // -1 also fails.
                if (dot > url.lastIndexOf('/', query))
                    attachment.setExtension(url.substring(dot + 1, query));
            }
        }
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Missing or empty attachment text hides the label and stores "" rather than null, so equals
     * and the parcel see an empty string.
     */
    public void updateAttachmentInfo() {
        if (attachment != null && !TextUtils.isEmpty(attachment.getText())) {
            attachmentVisibility = View.VISIBLE;
            attachmentText = attachment.getText();
        } else {
            attachmentText = "";
            attachmentVisibility = View.GONE;
        }
    }

    public final void extractFileName() {
        // For documents, the file name is the part of the url between the last '/' and the query string

        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("document")) {
            // Both separators must be present, or the file name is left as it was. Example:
            // ".../files/report.pdf?sig=1" sets the file name "report.pdf".
            if (attachment != null && !TextUtils.isEmpty(attachment.getUrl()) && attachment.getUrl().lastIndexOf('/') != -1 && attachment.getUrl().lastIndexOf('?') != -1) {
                attachment.setFileName(attachment.getUrl().substring(attachment.getUrl().lastIndexOf('/') + 1, attachment.getUrl().lastIndexOf('?')));
            }
        }
    }

    public void setAttachmentText(String attachmentText) {
        this.attachmentText = attachmentText;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public Long getMessageKey() {
        return messageKey;
    }

    public int getCollapseGroupId() {
        return collapseGroupId;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public UserData getSender() {
        return sender;
    }

    public boolean isCanSend() {
        return canSend;
    }

    public void setAttachmentVisibility(int attachmentVisibility) {
        this.attachmentVisibility = attachmentVisibility;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * The key comes from UriFileResolver.keyFromUrl on the attachment url. With no attachment or
     * an empty url, it is "" rather than null.
     */
    public void updateAttachmentKey() {
        if (getAttachment() != null && !TextUtils.isEmpty(getAttachment().getUrl()))
            attachmentKey = UriFileResolver.keyFromUrl(getAttachment().getUrl());
        else
            attachmentKey = "";
    }

    public void setAttachmentKey(String attachmentKey) {
        this.attachmentKey = attachmentKey;
    }

    public boolean isNotification() {
        return notification;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Only the four shared-item types set an icon. For any other type, typeIconResource keeps its
     * previous value, which is 0 on a new object. A null type throws NullPointerException at the
     * switch.
     */
    public void updateTypeIcon() {

        switch (getType()) {
            case "socialfeed":
                typeIconResource = DrawableRes.ic_social_feed_ns;
                break;

            case "profile":
                typeIconResource = DrawableRes.ic_user_feed_ns;
                break;

            case "content":
                typeIconResource = DrawableRes.ic_content_ns;
                break;

            case "interaction":
                typeIconResource = DrawableRes.ic_interaction_ns;
                break;

            default:
                break;
        }
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getLocalMessageId() {
        return localMessageId;
    }

    public void setTypeIconResource(int typeIconResource) {
        this.typeIconResource = typeIconResource;
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public ArrayList<MentionedUser> getMentionUsers() {
        return mentionUsers;
    }

    public void setCollapseGroupId(int collapseGroupId) {
        this.collapseGroupId = collapseGroupId;
    }

    public void updateFileUrl() {
        if ((getType().equalsIgnoreCase("image")
                || getType().equalsIgnoreCase("video")) && (getAttachment() != null && getAttachment().getFilePath() != null)) {
            // check if url
            if (getAttachment().getFilePath().contains("http")
                    || getAttachment().getFilePath().contains("https"))
                fileUrl = getAttachment().getFilePath();
            else
                fileUrl = "file://" + getAttachment().getFilePath();
        }
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Status 0 maps to the sent drawable and 1 to the read drawable. Every other value, negatives
     * included, maps to not sent.
     */
    public void updateStatusText() {

        if (status == 0) {
            statusTextResource = DrawableRes.message_sent;
        } else if (getStatus() == 1) {
            statusTextResource = DrawableRes.message_read;
        } else
            statusTextResource = DrawableRes.message_not_sent;
    }

    public String getMessage() {
        return message;
    }

    public void setStatusTextResource(int statusTextResource) {
        this.statusTextResource = statusTextResource;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public int getSendVisibility() {
        return sendVisibility;
    }

    public void updatePlayIcon() {

        // Holds an extension, not a url. It stays "" when there is no attachment, which leaves
        // only the video check able to show an icon.
        String url = "";

        if (!getType().equalsIgnoreCase("text") && !getType().equalsIgnoreCase("audio")) {

            if (getAttachment() != null) {
                // check if file url
                if (getAttachment().getUrl() != null &&
                        (getAttachment().getUrl().contains("http")
                                || getAttachment().getUrl().contains("https"))) {
                    url = Utilities.getExtentionFromPath(getAttachment().getUrl());
                    getAttachment().getFilePath();
                } else
                    url = Utilities.getExtentionFromPath("file:///" + getAttachment().getFilePath());
            }

            if (getType().equalsIgnoreCase("video") || url.equalsIgnoreCase("gif")) {
                playIconVisibility = View.VISIBLE;

                if (url.equalsIgnoreCase("gif"))
                    playIconResource = DrawableRes.gif_icon;
                else
                    playIconResource = DrawableRes.content_play;
            } else {
                playIconResource = 0;
                playIconVisibility = View.GONE;

            }
        } else {
            playIconResource = 0;
            playIconVisibility = View.GONE;
        }

    }

    public void setSender(UserData sender) {
        this.sender = sender;
    }

    public void setPlayIconResource(int playIconResource) {
        this.playIconResource = playIconResource;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPlayIconVisibility(int playIconVisibility) {
        this.playIconVisibility = playIconVisibility;
    }

    public void setLocalMessageId(String localMessageId) {
        this.localMessageId = localMessageId;
    }

    /**
     * Same conversion as formatSentDate, without a return value. This is the version refresh()
     * calls.
     */
    public void updateFormattedTime() {

        if (!TextUtils.isEmpty(sentDate))
            formattedTime = DateFormatter.convert("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", sentDate).toUpperCase();
        else
            formattedTime = "";

    }

    public String getRawCaption() {
        return rawCaption;
    }

    /**
     * A null sender leaves senderName as it was instead of clearing it.
     */
    public void updateSenderName() {
        if(sender != null)
            senderName = Utilities.getUserName(sender.getFirstName(), sender.getLastName());
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public void setMentionUsers(ArrayList<MentionedUser> mentionUsers) {
        this.mentionUsers = mentionUsers;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * The match on "group" ignores case. A null roomType throws NullPointerException here.
     */
    public void updateGroupLabelVisibility() {
        if (roomType.equalsIgnoreCase("group"))
            groupLabelVisibility = View.VISIBLE;
        else
            groupLabelVisibility = View.GONE;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Android's Parcelable contract needs this static field. It rebuilds each instance through the
     * Parcel constructor.
     */
    public static final Creator<MessageHistory> CREATOR = new Creator<MessageHistory>() {
        @Override
        public MessageHistory createFromParcel(Parcel in) {
            return new MessageHistory(in);
        }

        @Override
        public MessageHistory[] newArray(int size) {
            return new MessageHistory[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on only one side shifts every later read. Derived display fields are restored from the
     * parcel, not recomputed.
     */
    public MessageHistory(Parcel in) {
        // A leading byte says whether a messageKey long follows, with 0 meaning null.
        if (in.readByte() == 0) {
            messageKey = null;
        } else {
            messageKey = in.readLong();
        }
        messageId = in.readString();
        status = in.readInt();
        deleted = in.readByte() != 0;
        type = in.readString();
        roomType = in.readString();
        roomName = in.readString();
        message = in.readString();
        sentDate = in.readString();
        localMessageId = in.readString();
        notification = in.readByte() != 0;
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        sender = in.readParcelable(UserData.class.getClassLoader());
        roomId = in.readString();
        canSend = in.readByte() != 0;
        roomImage = in.readString();
        highlighted = in.readByte() != 0;
        threadId = in.readString();
        collapseGroupId = in.readInt();
        title = in.readString();
        urlPreview = in.readParcelable(UrlPreview.class.getClassLoader());
        rawMessage = in.readString();
        rawCaption = in.readString();
        // Pairs with writeTypedList, so a null list written there comes back as null.
        mentionUsers = in.createTypedArrayList(MentionedUser.CREATOR);
        viewType = in.readInt();
        formattedTime = in.readString();
        senderName = in.readString();
        groupLabelVisibility = in.readInt();
        fileUrl = in.readString();
        attachmentText = in.readString();
        attachmentVisibility = in.readInt();
        playIconResource = in.readInt();
        playIconVisibility = in.readInt();
        statusTextResource = in.readInt();
        typeIconResource = in.readInt();
        attachmentKey = in.readString();
        sendVisibility = in.readInt();
        attachmentCount = in.readInt();
        flagged = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence flag lets a null messageKey round-trip, because writeLong cannot carry
        // null.
        if (messageKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(messageKey);
        }
        dest.writeString(messageId);
        dest.writeInt(status);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(type);
        dest.writeString(roomType);
        dest.writeString(roomName);
        dest.writeString(message);
        dest.writeString(sentDate);
        dest.writeString(localMessageId);
        dest.writeByte((byte) (notification ? 1 : 0));
        dest.writeParcelable(attachment, flags);
        dest.writeParcelable(sender, flags);
        dest.writeString(roomId);
        dest.writeByte((byte) (canSend ? 1 : 0));
        dest.writeString(roomImage);
        dest.writeByte((byte) (highlighted ? 1 : 0));
        dest.writeString(threadId);
        dest.writeInt(collapseGroupId);
        dest.writeString(title);
        dest.writeParcelable(urlPreview, flags);
        dest.writeString(rawMessage);
        dest.writeString(rawCaption);
        dest.writeTypedList(mentionUsers);
        dest.writeInt(viewType);
        dest.writeString(formattedTime);
        dest.writeString(senderName);
        dest.writeInt(groupLabelVisibility);
        dest.writeString(fileUrl);
        dest.writeString(attachmentText);
        dest.writeInt(attachmentVisibility);
        dest.writeInt(playIconResource);
        dest.writeInt(playIconVisibility);
        dest.writeInt(statusTextResource);
        dest.writeInt(typeIconResource);
        dest.writeString(attachmentKey);
        dest.writeInt(sendVisibility);
        dest.writeInt(attachmentCount);
        dest.writeByte((byte) (flagged ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the sender's user id with the id kept in AppPreferences after narrowing it with
     * intValue(). A null sender or null user id counts as someone else's message.
     */
    public boolean isOwnMessage() {
        return sender != null && sender.getUserId() != null && sender.getUserId().intValue() == AppPreferences.getUserId();
    }

    /**
     * Compares identity, state and derived display fields, so two copies differ until both are
     * refreshed. A null messageKey equals only another null messageKey. No hashCode override
     * accompanies it.
     */
    @Override
    public boolean equals(Object obj) {
        // Not compared: roomName, roomId, roomImage, canSend, threadId, collapseGroupId, title,
        // urlPreview, rawMessage, rawCaption and mentionUsers. Copies that differ only in those
        // fields are equal.
        if (this == obj)
            return true;

        if (!(obj instanceof MessageHistory))
            return false;

        MessageHistory other = (MessageHistory) obj;

        if (!Objects.equals(messageKey, other.messageKey))
            return false;

        // Primitive fields are checked first and object fields after them. Any difference returns
        // false at once.
        if (this.status != other.status)
            return false;
        if (this.notification != other.notification)
            return false;
        if (this.highlighted != other.highlighted)
            return false;
        if (this.flagged != other.flagged)
            return false;
        if (this.deleted != other.deleted)
            return false;
        if (this.viewType != other.viewType)
            return false;
        if (this.groupLabelVisibility != other.groupLabelVisibility)
            return false;
        if (this.attachmentVisibility != other.attachmentVisibility)
            return false;
        if (this.playIconResource != other.playIconResource)
            return false;
        if (this.playIconVisibility != other.playIconVisibility)
            return false;
        if (this.statusTextResource != other.statusTextResource)
            return false;
        if (this.typeIconResource != other.typeIconResource)
            return false;
        if (this.sendVisibility != other.sendVisibility)
            return false;
        if (this.attachmentCount != other.attachmentCount)
            return false;

        if (!Objects.equals(this.roomType, other.roomType))
            return false;

        if (!Objects.equals(this.type, other.type))
            return false;

        if (!Objects.equals(this.message, other.message))
            return false;

        if (!Objects.equals(this.sentDate, other.sentDate))
            return false;

        // sender and attachment are compared through their own equals methods.
        if (!Objects.equals(this.sender, other.sender))
            return false;

        if (!Objects.equals(this.messageId, other.messageId))
            return false;

        if (!Objects.equals(this.localMessageId, other.localMessageId))
            return false;

        if (!Objects.equals(this.attachment, other.attachment))
            return false;

        if (!Objects.equals(this.formattedTime, other.formattedTime))
            return false;

        if (!Objects.equals(this.senderName, other.senderName))
            return false;

        if (!Objects.equals(this.fileUrl, other.fileUrl))
            return false;

        if (!Objects.equals(this.attachmentText, other.attachmentText))
            return false;

        return Objects.equals(this.attachmentKey, other.attachmentKey);

    }
}
