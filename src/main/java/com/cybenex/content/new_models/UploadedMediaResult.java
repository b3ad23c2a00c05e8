package com.cybenex.content.new_models;

import com.cybenex.socialfeed.models.ErrorDataModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The outcome of one upload job: the uploaded files, or the errors that stopped it. It counts as
 * a success when no error came back.
 */
public class UploadedMediaResult {

    @SerializedName("data")
    @Expose
    private List<UploadedMedia> data;

    @SerializedName("errors")
    @Expose
    private List<ErrorDataModel> errors;

    /**
     * A null and an empty error list both count as success. Success does not promise data: getData
     * can still be null.
     */
    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }

    public List<UploadedMedia> getData() {
        return data;
    }

    public void setData(List<UploadedMedia> data) {
        this.data = data;
    }

    public void setErrors(List<ErrorDataModel> errors) {
        this.errors = errors;
    }

    /** The first error's message, or null when there is none. */
    public String getErrorMessage() {
        // errors.get(0) is reached only when isSuccess is false, so the list is non-empty there.
        return isSuccess() ? null : errors.get(0).getMessage();
    }
}
