/*
 * Gson body for the change-password call; each field is sent under the JSON key named in its
 * annotation.
 */
package com.cybenex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the change-password call; encrypted tells the server the passwords are encrypted.
 */
public class ChangePasswordRequestModel {

    @SerializedName("oldPassword")
    private String oldPassword;

    @SerializedName("newPassword")
    private String newPassword;

    @SerializedName("confirmPassword")
    private String confirmPassword;

    /**
     * A primitive boolean, so it is false until setEncrypted is called. No getter exists for it.
     */
    @SerializedName("encrypted")
    private boolean encrypted;

    public String getOldPassword() {
        return oldPassword;
    }

    /**
     * The value is stored exactly as given, with no trimming or checks here.
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

}
