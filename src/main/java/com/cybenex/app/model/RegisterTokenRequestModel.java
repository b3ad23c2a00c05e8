/*
 * Immutable Gson body holding the push token, device id and device type. All three are set once in
 * the constructor and then only read.
 */
package com.cybenex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the device (push token) registration and removal calls.
 */
public class RegisterTokenRequestModel {

    @SerializedName("deviceToken")
    private String deviceToken;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceType")
    private String deviceType;

    /**
     * The arguments come in the order token, id, type; two are Strings of the same type, so
     * swapping them would not be caught at compile time.
     */
    public RegisterTokenRequestModel(String deviceToken, String deviceId, String deviceType) {
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
