/*
 * Gson model that maps the boolean "status" field of a JSON response onto status.
 */
package app.util;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName("status")
    private boolean status;

    public void setStatus(boolean flag){
        this.status = flag;
    }

}
