/*
 * Read-only Gson model of the current terms as HTML, with its id, the acceptance flag and the
 * update time string.
 */
package com.cybenex.dashboard.newmodels.appTermsOfServiceModels;

import com.google.gson.annotations.SerializedName;

/**
 * Current terms of service (tos) and whether the user has accepted them.
 */
public class AppTermsOfService {

    @SerializedName("id")
    private int id;

    @SerializedName("html")
    private String html;

    /**
     * A missing accepted key leaves false, and updatedOn stays the raw string the server sent.
     */
    @SerializedName("accepted")
    private boolean accepted;

    @SerializedName("updatedOn")
    private String updatedOn;

    public int getId() {
        return id;
    }

    public String getHtml() {
        return html;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

}
