package com.cybenex.network;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the token refresh call (HubApiService.refreshToken): the refresh token of the session.
 */
public class RefreshTokenRequest {

    @SerializedName("refreshToken")
    private String refreshToken;

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
