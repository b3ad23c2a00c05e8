/*
 * Holds one picked media file (path, names, size, MIME type, thumbnail and video flag) together
 * with the caption typed for it and the users mentioned in that caption. Every field is set and
 * read through plain getters and setters, with no checks, defaults or links between fields.
 */
package com.cybenex.chat.new_models;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

/**
 * One picked media file on its way to becoming a chat attachment, with the caption typed for it.
 */
public class MediaDataForCaption {

    private String mediaType;
    private String path;
    private String name;
    private String fileName;
    /**
     * Holds whatever size the caller sets. It stays 0 when never set, so 0 can mean either an
     * empty file or no size given.
     */
    private long fileSize;
    private String mimeType;
    private String thumbnail;
    private String thumbnailPath;
    /**
     * False until set. Nothing here keeps it in step with mediaType or mimeType, so the caller has
     * to set them consistently.
     */
    private boolean video;
    private String caption;
    /**
     * Stored next to caption with no link between the two; each is set on its own, and one is
     * never derived from the other.
     */
    private String rawCaption;
    /**
     * Null until setMentionUsers is called. The getter returns this same list rather than a copy,
     * so a caller that edits it changes this object.
     */
    private ArrayList<MentionedUser> mentionUsers;

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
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

    public ArrayList<MentionedUser> getMentionUsers() {
        return mentionUsers;
    }

    public void setMentionUsers(ArrayList<MentionedUser> mentionUsers) {
        this.mentionUsers = mentionUsers;
    }
}
