package com.cybenex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A new access token (and the refresh token to use next time) from the token refresh call.
 */
public class TokenModel {

    @SerializedName("accessToken")
    private String accessToken;

    /**
     * This is the token to keep for the next refresh call.
     */
    @SerializedName("refreshToken")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
