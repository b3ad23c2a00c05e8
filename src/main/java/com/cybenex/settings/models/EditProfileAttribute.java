package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

/**
 * One attribute value in an edit-profile request. A multi-valued attribute is sent as several
 * entries with the same id; a null value clears an optional attribute.
 */
public class EditProfileAttribute {

    @SerializedName("attributeId")
    private int attributeId;

    @SerializedName("attributeName")
    private String attributeName;

    /**
     * Declared as Object so one field can carry whatever type the attribute needs. Gson writes it
     * by its runtime type.
     */
    @SerializedName("value")
    private Object attributeValue;

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setAttributeValue(Object attributeValue) {
        this.attributeValue = attributeValue;
    }
}
