/*
 * Holds one document's metadata, its two selection flags, and the caption text and mention list
 * typed for it, and flattens all of it into a Parcel. Name, title, display name and extension are
 * derived from the path when they were never set. The mention list is never left null: the field
 * initializer, the copy constructor, the setter, the getter and the Parcel constructor each supply
 * an empty list in its place. Mentions cross the Parcel as a single Gson JSON string. Equality is
 * by path, and the read and write order of the Parcel must stay in step.
 */
package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.content.new_models.MentionedUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One document found by the document scan or picked through the system picker, with the caption
 * and mentions typed for it on the caption screen.
 */
public class DocFile implements Parcelable {

    private long id;
    private String path;
    private String name;
    private String title;
    private String extension;
    private String mimeType;
    private String thumbnail;
    private int iconRes;
    private long size;
    private long addDate;
    private int index;
    private boolean checked;
    private boolean selected;
    private String caption;
    private String rawCaption;
    private ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();

    public DocFile() {
    }

    public DocFile(DocFile other) {
        id = other.id; path = other.path; name = other.name; title = other.title; extension = other.extension;
        mimeType = other.mimeType; thumbnail = other.thumbnail; iconRes = other.iconRes; size = other.size; addDate = other.addDate;
        index = other.index; checked = other.checked; selected = other.selected; caption = other.caption;
        // The mention list is copied into a new ArrayList, so adding or removing entries on the
        // copy leaves the original's list alone; the MentionedUser objects inside are shared.
        rawCaption = other.rawCaption; mentionedUsers = new ArrayList<>(other.getMentionedUsers());
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() {
        // With no stored name, the text after the last slash of the path is used, as in the audio
        // entry.
        if (name == null && path != null) return path.substring(path.lastIndexOf('/') + 1);
        return name;
    }
    public void setName(String name) { this.name = name; }
    /** The name as stored on disk; the same as getName unless a caller set a display name. */
    public String getFileName() {
        // Reads the path directly and ignores a stored name; with name "Report" and path
        // "/docs/r_01.pdf" this gives "r_01.pdf". It falls back to getName only when there is no
        // path.
        return path != null ? path.substring(path.lastIndexOf('/') + 1) : getName();
    }
    public String getTitle() { return title != null ? title : getName(); }
    /** The name shown for the attachment: its title when set, otherwise its file name. */
    public String getDisplayName() { return getTitle(); }
    public void setTitle(String title) { this.title = title; }
    public String getExtension() {
        if (extension == null) {
            String n = getName();
            // A derived extension is the lowercased text after the last dot, so "Scan.PDF" gives
            // "pdf". A name with no dot leaves extension null. An extension set explicitly is
            // returned exactly as stored, without lowercasing.
            if (n != null && n.lastIndexOf('.') >= 0) return n.substring(n.lastIndexOf('.') + 1).toLowerCase();
        }
        return extension;
    }
    public void setExtension(String extension) { this.extension = extension; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    /** A drawable chosen for the document, or 0 when the icon follows the extension. */
    public int getIconRes() { return iconRes; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    /** Size in a short human form such as "1.2 MB" (1024-based units). */
    public String getSizeLabel() {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Same scaling as the audio entry; 1536 bytes gives 1.5, printed as "1.5 KB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.getDefault(), "%.1f %s", value, units[unit]);
    }
    public long getAddDate() { return addDate; }
    public void setAddDate(long addDate) { this.addDate = addDate; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getRawCaption() { return rawCaption; }
    public void setRawCaption(String rawCaption) { this.rawCaption = rawCaption; }
    public ArrayList<MentionedUser> getMentionedUsers() {
        // Replaces a null list lazily. The live list is returned rather than a copy, so callers
        // can add mentions to it directly.
        if (mentionedUsers == null) mentionedUsers = new ArrayList<>();
        return mentionedUsers;
    }
    public void setMentionedUsers(List<MentionedUser> users) {
        // Stores a copy, so later changes to the caller's list don't reach this document; null
        // clears the mentions.
        this.mentionedUsers = users == null ? new ArrayList<>() : new ArrayList<>(users);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DocFile)) return false;
        String other = ((DocFile) obj).path;
        // Paths decide equality; when both paths are null, only the same instance matches.
        return path != null ? path.equals(other) : other == null && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the path's hash when there is a path, the identity hash
        // otherwise.
        return path != null ? path.hashCode() : super.hashCode();
    }

    protected DocFile(Parcel in) {
        id = in.readLong(); path = in.readString(); name = in.readString(); title = in.readString();
        extension = in.readString(); mimeType = in.readString(); thumbnail = in.readString(); iconRes = in.readInt(); size = in.readLong();
        addDate = in.readLong(); index = in.readInt(); checked = in.readByte() != 0; selected = in.readByte() != 0;
        caption = in.readString(); rawCaption = in.readString();
        // Mentions arrive as the JSON string written by writeToParcel; a null string or a JSON
        // null both end as an empty list.
        String mentions = in.readString();
        ArrayList<MentionedUser> users = mentions == null ? null
                : new Gson().fromJson(mentions, new TypeToken<ArrayList<MentionedUser>>() {}.getType());
        mentionedUsers = users == null ? new ArrayList<>() : users;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id); dest.writeString(path); dest.writeString(name); dest.writeString(title);
        dest.writeString(extension); dest.writeString(mimeType); dest.writeString(thumbnail); dest.writeInt(iconRes); dest.writeLong(size);
        dest.writeLong(addDate); dest.writeInt(index); dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0)); dest.writeString(caption); dest.writeString(rawCaption);
        // Writes through getMentionedUsers, so a document without mentions writes "[]" and never a
        // null string.
        dest.writeString(new Gson().toJson(getMentionedUsers()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocFile> CREATOR = new Creator<DocFile>() {
        @Override
        public DocFile createFromParcel(Parcel in) {
            return new DocFile(in);
        }

        @Override
        public DocFile[] newArray(int size) {
            return new DocFile[size];
        }
    };
}
