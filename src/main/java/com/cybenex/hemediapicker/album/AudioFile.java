/*
 * Carries one audio entry's metadata and checked state through the picker, and flattens itself
 * into a Parcel so it can travel in intents. Name and title are derived from the path when they
 * were never set. Two entries are equal when their paths match, so lists treat the same file from
 * different scans as one item. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so a new field must be added to both at the same position.
 */
package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One audio file found by the audio scan or made by the recorder.
 */
public class AudioFile implements Parcelable {

    private long id;
    private String path;
    private String name;
    private String title;
    private String mimeType;
    private long size;
    private long duration;
    private long addDate;
    private boolean checked;

    public AudioFile() {
    }

    /**
     * Copies every field, including checked, so the copy starts in the same selection state as the
     * original.
     */
    public AudioFile(AudioFile other) {
        id = other.id; path = other.path; name = other.name; title = other.title; mimeType = other.mimeType;
        size = other.size; duration = other.duration; addDate = other.addDate; checked = other.checked;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() {
        // With no stored name, the text after the last slash is returned; "/sdcard/Music/song.mp3"
        // gives "song.mp3", and a path with no slash gives the whole path because lastIndexOf
        // returns -1.
        if (name == null && path != null) return path.substring(path.lastIndexOf('/') + 1);
        return name;
    }
    public void setName(String name) { this.name = name; }
    /**
     * Falls back to getName, so this is null only when title, name and path are all null.
     */
    public String getTitle() { return title != null ? title : getName(); }
    public void setTitle(String title) { this.title = title; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    /** Seconds since the epoch, as MediaStore's DATE_ADDED holds it. */
    public long getAddDate() { return addDate; }
    public void setAddDate(long addDate) { this.addDate = addDate; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    /** Size in a short human form such as "1.2 MB" (1024-based units). */
    public String getSizeLabel() {
        // Sizes under one kilobyte print as whole bytes, such as "512 B".
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value drops below 1024 or the unit reaches TB; 5,242,880 bytes
        // gives 5120.0 KB, then 5.0, printed as "5.0 MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The default locale sets the decimal separator, so some locales print "5,0 MB".
        return String.format(java.util.Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** The day the file was added, such as "14 Dec 2026". */
    public String getDetailLabel() {
        // addDate holds seconds, so it is scaled by 1000 to the milliseconds Date expects.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(addDate * 1000L));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AudioFile)) return false;
        String other = ((AudioFile) obj).path;
        // The path decides equality; when this path is null, another entry matches only if its
        // path is also null and it is this same instance.
        return path != null ? path.equals(other) : other == null && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the path's hash when there is a path, the identity hash
        // otherwise.
        return path != null ? path.hashCode() : super.hashCode();
    }

    protected AudioFile(Parcel in) {
        id = in.readLong(); path = in.readString(); name = in.readString(); title = in.readString();
        mimeType = in.readString(); size = in.readLong(); duration = in.readLong(); addDate = in.readLong();
        // The boolean travels as one byte, 1 for checked and 0 otherwise.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id); dest.writeString(path); dest.writeString(name); dest.writeString(title);
        dest.writeString(mimeType); dest.writeLong(size); dest.writeLong(duration); dest.writeLong(addDate);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
