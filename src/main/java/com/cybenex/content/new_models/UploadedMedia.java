/*
 * Gson maps each JSON object of an upload response onto these four fields; only url and mediaId
 * can be read back, while fileType and fileSize can only be set.
 */
package com.cybenex.content.new_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One uploaded file as the server reports it: its url and, for content uploads, its media id. */
public class UploadedMedia {

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * An int, so a response without mediaId leaves it at 0.
     */
    @SerializedName("mediaId")
    @Expose
    private int mediaId;

    @SerializedName("fileType")
    @Expose
    private String fileType;

    @SerializedName("fileSize")
    @Expose
    private int fileSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
