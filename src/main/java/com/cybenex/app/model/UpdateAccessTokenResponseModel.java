package com.cybenex.app.model;

import com.cybenex.base.model.UserData;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the access token update: the session token for this device and the signed-in user.
 */
public class UpdateAccessTokenResponseModel {

    /**
     * SplashScreen stores this as the user token and saves the user next to it.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("user")
    private UserData user;

    public String getToken() {
        return token;
    }

    public UserData getUser() {
        return user;
    }
}
