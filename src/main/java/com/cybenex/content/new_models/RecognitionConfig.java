package com.cybenex.content.new_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recognition setup of the current user (GET recognition/user/config): the recognition types
 * they may give. ContentViewModel publishes it whole; no screen reads a field of it yet.
 */
public class RecognitionConfig {

    /**
     * Null when the response has no recognitionTypes key; Gson then leaves the field unset.
     */
    @SerializedName("recognitionTypes")
    @Expose
    private List<RecognitionTemplet> recognitionTypes;
}
