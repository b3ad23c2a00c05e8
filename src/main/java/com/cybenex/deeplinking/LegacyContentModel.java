package com.cybenex.deeplinking;

import com.google.gson.annotations.SerializedName;

/**
 * What an old-style link (type and id) points to now: the item's current id and type.
 */
public class LegacyContentModel {

    /**
     * Gson fills id and type from the reply. Either one stays 0 when its key is missing.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
