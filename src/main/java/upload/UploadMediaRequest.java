package upload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of media/signed-url: the file names to upload, with the module, source or target (and its
 * path prefix, target id and owner) they belong to.
 */
public class UploadMediaRequest {

    /**
     * Gson leaves out fields that are still null by default, so only the values set here reach the
     * body.
     */
    @SerializedName("source")
    private String source;
    @SerializedName("module")
    private String module;
    /**
     * One name for each file to upload; the reply gives one entry per file.
     */
    @SerializedName("fileNames")
    private List<String> fileNames;
    /**
     * Set together with target and targetId when the upload belongs to a target.
     */
    @SerializedName("pathPrefix")
    private String pathPrefix;
    @SerializedName("target")
    private String target;
    @SerializedName("targetId")
    private String targetId;
    @SerializedName("ownerId")
    private String ownerId;

    public void setSource(String source) {
        this.source = source;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
