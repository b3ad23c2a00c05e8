package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Key the server hands out to encrypt passwords with.
 */
public class EncryptionKeyModel {

    /**
     * Null when the answer carries no key field.
     */
    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }

}
