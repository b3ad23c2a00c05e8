/*
 * Carries one chat attachment, which Gson fills from JSON and which screens pass on as a
 * Parcelable. Some getters derive values: getImageUrl falls back to url, and getExtension parses a
 * file name when no extension was stored. The transient fields hold screen-side state such as
 * upload, download and selection, which Gson neither reads nor writes. In the parcel, mentionUsers
 * travels as one JSON string, and the parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cybenex.content.new_models.MentionedUser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import api.GsonHolder;

/**
 * File attached to a chat message (image, video, audio or document). Before upload url holds the
 * local path of the picked file; once uploaded it is the server URL, and key names the stored
 * file (messages refer to it as "app:///?type=key").
 */
public class Attachment implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("key")
    private String key;

    @SerializedName("url")
    private String url;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("gifUrl")
    private String gifUrl;

    @SerializedName("isGif")
    private boolean gif;

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("fileSize")
    private long fileSize;

    @SerializedName("extension")
    private String extension;

    @SerializedName("mimeType")
    private String mimeType;

    @SerializedName("caption")
    private String caption;

    @SerializedName("rawCaption")
    private String rawCaption;

    @SerializedName("text")
    private String text;

    @SerializedName("count")
    private int count;

    @SerializedName("mentionUsers")
    private ArrayList<MentionedUser> mentionUsers;

    /**
     * Gson skips these. Only video, selected and attachmentType are parcelled; uploading and
     * downloading come back false from a parcel.
     */
    private transient boolean video;
    private transient boolean selected;
    private transient int attachmentType;
    private transient boolean uploading;
    private transient boolean downloading;

    public Attachment() {
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    /** Path of the file to show or play: the local path before upload, the URL after. */
    public String getFilePath() {
        return url;
    }

    /**
     * Replaces url, which getUrl, getFilePath and the getImageUrl fallback all return.
     */
    public void setFileUrl(String fileUrl) {
        this.url = fileUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImageUrl() {
        // An empty imageUrl falls back to url, which before upload is the local path.
        return !TextUtils.isEmpty(imageUrl) ? imageUrl : url;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public boolean isGif() {
        return gif;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** File extension without the dot: the stored one, else taken from the file name (or the url). */
    public String getExtension() {
        // A stored extension is returned as it is, without lowercasing. Otherwise the text after
        // the last dot of fileName, or of url when fileName is empty, is used.
        if (!TextUtils.isEmpty(extension)) {
            return extension;
        }
        String name = !TextUtils.isEmpty(fileName) ? fileName : url;
        if (TextUtils.isEmpty(name) || name.lastIndexOf('.') < 0) {
            return "";
        }
        // Example: fileName "Report.PDF" gives "pdf". "notes", with no dot, returned "" above, and
        // "a." gives "" here.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getRawCaption() {
        return rawCaption;
    }

    public void setRawCaption(String rawCaption) {
        this.rawCaption = rawCaption;
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<MentionedUser> getMentionUsers() {
        return mentionUsers;
    }

    public void setMentionUsers(ArrayList<MentionedUser> mentionUsers) {
        this.mentionUsers = mentionUsers;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /** A picked file can be sent while it is neither uploaded (no key yet) nor uploading. */
    public boolean isSendable() {
        // Example: a freshly picked file (key null, uploading false) gives true; after
        // setUploading(true) or setKey with a non-empty key it gives false.
        return TextUtils.isEmpty(key) && !uploading;
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order. A field added to only one
     * side shifts every later read.
     */
    protected Attachment(Parcel in) {
        id = in.readString();
        key = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        imageUrl = in.readString();
        gifUrl = in.readString();
        gif = in.readByte() != 0;
        fileName = in.readString();
        fileSize = in.readLong();
        extension = in.readString();
        mimeType = in.readString();
        caption = in.readString();
        rawCaption = in.readString();
        text = in.readString();
        count = in.readInt();
        // The mention list comes back from the JSON string that writeToParcel wrote. A null string
        // means the list was null, and "[]" gives an empty list.
        String mentionsJson = in.readString();
        mentionUsers = mentionsJson == null ? null : GsonHolder.getGson().fromJson(mentionsJson,
                new TypeToken<ArrayList<MentionedUser>>() {
                }.getType());
        video = in.readByte() != 0;
        selected = in.readByte() != 0;
        attachmentType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeString(imageUrl);
        dest.writeString(gifUrl);
        dest.writeByte((byte) (gif ? 1 : 0));
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeString(extension);
        dest.writeString(mimeType);
        dest.writeString(caption);
        dest.writeString(rawCaption);
        dest.writeString(text);
        dest.writeInt(count);
        // Stored as JSON, so MentionedUser does not have to be Parcelable.
        dest.writeString(mentionUsers == null ? null : GsonHolder.getGson().toJson(mentionUsers));
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(attachmentType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
