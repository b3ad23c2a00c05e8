/*
 * Models a picked media item as a plain bean passed between picker screens through a Parcel.
 * Several getters derive fallbacks instead of returning the raw field: the video, playback and
 * file-name getters fall back along chains ending at path, and the mention list is never null.
 * Identity in equals and hashCode follows the file path, while compareTo orders by date added. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.content.new_models.MentionedUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * One image, video or GIF picked in the album (media type 1 image, 2 video, 3 gif). It carries the
 * picker state (checked, order, disabled) and the caption the user typed for it. Mentions travel
 * between screens as JSON because MentionedUser is not Parcelable.
 */
public class AlbumFile implements Parcelable, Comparable<AlbumFile> {

    /**
     * Values stored in mediaType.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GIF = 3;

    private long id;
    private String path;
    private String thumbPath;
    /**
     * Edited copy of the file; getVideoPath prefers it over the original path when no explicit
     * videoPath is set.
     */
    private String editedPath;
    private String videoPath;
    private String playbackPath;
    private String fileName;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private long size;
    private long duration;
    private long editedDuration;
    private int mediaType;
    private int position;
    private int index;
    private int checkedOrder;
    private boolean checked;
    private boolean disabled;
    private boolean selected;
    private boolean edited;
    private String caption;
    private String rawCaption;
    /**
     * Starts empty and is replaced, not shared, by setMentionedUsers and the copy constructor.
     */
    private ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();

    public AlbumFile() {
    }

    public AlbumFile(AlbumFile other) {
        id = other.id; path = other.path; thumbPath = other.thumbPath; editedPath = other.editedPath;
        videoPath = other.videoPath; playbackPath = other.playbackPath; fileName = other.fileName;
        bucketName = other.bucketName; mimeType = other.mimeType; addDate = other.addDate; size = other.size;
        duration = other.duration; editedDuration = other.editedDuration; mediaType = other.mediaType;
        position = other.position; index = other.index; checkedOrder = other.checkedOrder;
        checked = other.checked; disabled = other.disabled; selected = other.selected; edited = other.edited;
        caption = other.caption; rawCaption = other.rawCaption;
        // The mention list is copied into a new list, so changing the copy's mentions leaves the
        // original's list alone; the user objects in it are shared.
        mentionedUsers = new ArrayList<>(other.getMentionedUsers());
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    /** Videos show a generated thumbnail; images and GIFs fall back to their own path. */
    public String getThumbPath() { return thumbPath != null ? thumbPath : path; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public String getEditedPath() { return editedPath; }
    public void setEditedPath(String editedPath) { this.editedPath = editedPath; }
    /** The file a video is uploaded or trimmed from: the edited copy when there is one. */
    public String getVideoPath() { return videoPath != null ? videoPath : (editedPath != null ? editedPath : path); }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    /**
     * The chain is playbackPath, else videoPath, else editedPath, else path. For example, with
     * only path and an edited copy set, it returns the edited copy.
     */
    public String getPlaybackPath() { return playbackPath != null ? playbackPath : getVideoPath(); }
    public void setPlaybackPath(String playbackPath) { this.playbackPath = playbackPath; }
    public String getFileName() {
        // Without a stored name, the part after the last '/' of path is used: "/sdcard/DCIM/a.jpg"
        // gives "a.jpg". A path with no slash is returned whole because lastIndexOf gives -1.
        if (fileName == null && path != null) return path.substring(path.lastIndexOf('/') + 1);
        return fileName;
    }
    public void setFileName(String fileName) { this.fileName = fileName; }
    /** Lower-case extension of the file name without the dot, or null when it has none. */
    public String getExtension() {
        String name = getFileName();
        if (name == null || name.lastIndexOf('.') < 0) return null;
        // Example: "clip.MP4" gives "mp4", "photo" gives null, and "photo." gives an empty string.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public long getAddDate() { return addDate; }
    public void setAddDate(long addDate) { this.addDate = addDate; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getEditedDuration() { return editedDuration; }
    public void setEditedDuration(long editedDuration) { this.editedDuration = editedDuration; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getCheckedOrder() { return checkedOrder; }
    public void setCheckedOrder(int checkedOrder) { this.checkedOrder = checkedOrder; }
    /** The number shown on a checked grid cell; the same order the GIF picker keeps. */
    public int getSelectionOrder() { return checkedOrder; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isEdited() { return edited; }
    public void setEdited(boolean edited) { this.edited = edited; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getRawCaption() { return rawCaption; }
    public void setRawCaption(String rawCaption) { this.rawCaption = rawCaption; }
    public ArrayList<MentionedUser> getMentionedUsers() {
        // Recreated when null, so callers and writeToParcel always get a list.
        if (mentionedUsers == null) mentionedUsers = new ArrayList<>();
        return mentionedUsers;
    }
    public void setMentionedUsers(java.util.List<MentionedUser> users) {
        // Copies the given list, so later changes to the caller's list do not show here; null
        // becomes an empty list.
        this.mentionedUsers = users == null ? new ArrayList<>() : new ArrayList<>(users);
    }

    /**
     * The arguments are swapped: for files added at 200 and 100, compare(100, 200) is negative, so
     * the file added at 200 sorts first. Files with equal dates compare as 0 even when their paths
     * differ.
     */
    @Override
    public int compareTo(AlbumFile o) {
        // Newest first, as the album lists them.
        return Long.compare(o.addDate, addDate);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AlbumFile)) return false;
        String other = ((AlbumFile) obj).path;
        // Two files are equal when their paths match. When this path is null, another object
        // equals it only if its path is also null and Object.equals holds, that is, only the same
        // instance.
        return path != null ? path.equals(other) : other == null && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the path to stay consistent with equals; a null path falls back to the identity
        // hash.
        return path != null ? path.hashCode() : super.hashCode();
    }

    protected AlbumFile(Parcel in) {
        // Reads fields in the exact order writeToParcel writes them, with booleans as single
        // bytes; changing one side requires the same change on the other.
        id = in.readLong(); path = in.readString(); thumbPath = in.readString(); editedPath = in.readString();
        videoPath = in.readString(); playbackPath = in.readString(); fileName = in.readString();
        bucketName = in.readString(); mimeType = in.readString(); addDate = in.readLong(); size = in.readLong();
        duration = in.readLong(); editedDuration = in.readLong(); mediaType = in.readInt(); position = in.readInt();
        index = in.readInt(); checkedOrder = in.readInt(); checked = in.readByte() != 0; disabled = in.readByte() != 0;
        selected = in.readByte() != 0; edited = in.readByte() != 0; caption = in.readString(); rawCaption = in.readString();
        // Mentions arrive as a JSON array string; a null string or a null parse result becomes an
        // empty list.
        String mentions = in.readString();
        ArrayList<MentionedUser> users = mentions == null ? null
                : new Gson().fromJson(mentions, new TypeToken<ArrayList<MentionedUser>>() {}.getType());
        mentionedUsers = users == null ? new ArrayList<>() : users;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id); dest.writeString(path); dest.writeString(thumbPath); dest.writeString(editedPath);
        dest.writeString(videoPath); dest.writeString(playbackPath); dest.writeString(fileName);
        dest.writeString(bucketName); dest.writeString(mimeType); dest.writeLong(addDate); dest.writeLong(size);
        dest.writeLong(duration); dest.writeLong(editedDuration); dest.writeInt(mediaType); dest.writeInt(position);
        dest.writeInt(index); dest.writeInt(checkedOrder); dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0)); dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (edited ? 1 : 0)); dest.writeString(caption); dest.writeString(rawCaption);
        // Mention lists go through Gson as a JSON string; because getMentionedUsers never returns
        // null, at least an empty JSON array is written.
        dest.writeString(new Gson().toJson(getMentionedUsers()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
