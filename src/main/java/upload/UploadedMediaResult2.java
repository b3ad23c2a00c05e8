package upload;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the media/signed-url reply: the media id and URL created for an uploaded file.
 */
public class UploadedMediaResult2 {

    /**
     * Fields missing from the reply keep Gson's defaults: 0 for the numbers, null for the strings.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("url")
    private String url;
    /** Where to upload the file's bytes, and the path the file gets on the server. */
    @SerializedName("signedUrl")
    private String signedUrl;
    @SerializedName("uploadPath")
    private String uploadPath;
    /**
     * Read from "mediaId", separate from the "id" read into id.
     */
    @SerializedName("mediaId")
    private int mediaId;
    @SerializedName("size")
    private int size;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getSize() {
        return size;
    }
}
